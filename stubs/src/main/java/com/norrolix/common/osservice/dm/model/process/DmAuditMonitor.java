/* Stand-in for the maker's audit monitor process model: its login and its ini files. */
package com.norrolix.common.osservice.dm.model.process;

public class DmAuditMonitor extends BaseDmProcess {

	public DmAuditMonitor() {
		super("AMON", getUserIDParamKey(false), getSslPathParamKey(false), getSslPwdParamKey(false),
				getPathParamKey(false), getDcrIniPathParamKey(false));
	}

	public void setUserId(String userId) {
		setParam(getUserIDParamKey(false), userId);
	}

	public void setPath(String path) {
		setParam(getPathParamKey(false), path);
	}
}
