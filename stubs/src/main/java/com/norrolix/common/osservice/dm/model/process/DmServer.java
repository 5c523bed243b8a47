/* Stand-in for the maker's database server process model: ini files, DPC mode, key passwords, start mode. */
package com.norrolix.common.osservice.dm.model.process;

public class DmServer extends BaseDmProcess {

	public DmServer() {
		super("DB", getPathParamKey(false), getDcrIniPathParamKey(false), getDpcModeParamKey(false),
				getSignkeyPassParamKey(false), getEnckeyPassParamKey(false), getMountParamKey(false));
		setMount(false);
	}

	public void setPath(String path) {
		setParam(getPathParamKey(false), path);
	}

	public void setDcrIniPath(String path) {
		setParam(getDcrIniPathParamKey(false), path);
	}

	public void setDPCMode(String dpcMode) {
		setParam(getDpcModeParamKey(false), dpcMode);
	}

	public void setSignkeyPass(String pass) {
		setParam(getSignkeyPassParamKey(false), pass);
	}

	public void setEnckeyPass(String pass) {
		setParam(getEnckeyPassParamKey(false), pass);
	}

	/** The start mode: "mount" or "open" (the values of OsInstanceService.OsServiceModel.getStr). */
	public void setMount(boolean mount) {
		setParam(getMountParamKey(false), mount ? "mount" : "open");
	}
}
