/* Stand-in for the maker's group monitor process model: its ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmGroupMonitor extends BaseDmProcess {

	public DmGroupMonitor() {
		super("GRPMON", getPathParamKey(false));
	}

	public void setPath(String path) {
		setParam(getPathParamKey(false), path);
	}
}
