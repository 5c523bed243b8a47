/* Stand-in for the maker's CSS process model: its dcr ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmCSS extends BaseDmProcess {

	public DmCSS() {
		super("CSS", getDcrIniPathParamKey(false));
	}

	public void setDcrIniPath(String path) {
		setParam(getDcrIniPathParamKey(false), path);
	}
}
