/* Stand-in for the maker's job monitor process model: its login (user id and SSL settings). */
package com.norrolix.common.osservice.dm.model.process;

public class DmJobMonitor extends BaseDmProcess {

	public DmJobMonitor() {
		super("JMON", getUserIDParamKey(false), getSslPathParamKey(false), getSslPwdParamKey(false));
	}

	public void setUserId(String userId) {
		setParam(getUserIDParamKey(false), userId);
	}
}
