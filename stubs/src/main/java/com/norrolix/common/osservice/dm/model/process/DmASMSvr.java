/* Stand-in for the maker's ASM server process model: its dcr ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmASMSvr extends BaseDmProcess {

	public DmASMSvr() {
		super("ASM", getDcrIniPathParamKey(false));
	}

	public void setDcrIniPath(String path) {
		setParam(getDcrIniPathParamKey(false), path);
	}
}
