/* Stand-in for the maker's assistant plug-in process model: its dmap ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmAP extends BaseDmProcess {

	public DmAP() {
		super("AP", getDmapIniPathParamKey(false));
	}

	public void setDmapIniPath(String path) {
		setParam(getDmapIniPathParamKey(false), path);
	}
}
