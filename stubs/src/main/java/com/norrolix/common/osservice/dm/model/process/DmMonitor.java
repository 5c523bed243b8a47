/* Stand-in for the maker's monitor process model: its ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmMonitor extends BaseDmProcess {

	public DmMonitor() {
		super("MONITOR", getPathParamKey(false));
	}

	public void setPath(String path) {
		setParam(getPathParamKey(false), path);
	}
}
