/* Stand-in for the maker's CSS monitor process model: its ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmCSSMonitor extends BaseDmProcess {

	public DmCSSMonitor() {
		super("CSSM", getPathParamKey(false));
	}

	public void setIniPath(String path) {
		setParam(getPathParamKey(false), path);
	}
}
