/* Stand-in for the maker's server-process model: a program type, its DM_HOME and its start parameters. */
package com.norrolix.common.osservice.dm.model.process;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseDmProcess {

	private final String type;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String dmHome = "";

	/** paramKeys: the script variable names of the process's parameters, all empty at first. */
	protected BaseDmProcess(String type, String... paramKeys) {
		this.type = type;
		for (String key : paramKeys) {
			params.put(key, "");
		}
	}

	/** The service type (Typeable.TYPES), which names the program. */
	public String getType() {
		return type;
	}

	public String getDmHome() {
		return dmHome;
	}

	public void setDmHome(String dmHome) {
		this.dmHome = dmHome == null ? "" : dmHome;
	}

	/** Script variable name to value (never null), in declaration order. */
	public Map<String, String> getParams() {
		return Collections.unmodifiableMap(params);
	}

	protected void setParam(String key, String value) {
		params.put(key, value == null ? "" : value);
	}

	// Registry value name (windows) and script variable name are the same for every parameter.

	public static String getPathParamKey(boolean windows) {
		return "INI_PATH";
	}

	public static String getDcrIniPathParamKey(boolean windows) {
		return "DCR_INI_PATH";
	}

	public static String getDmapIniPathParamKey(boolean windows) {
		return "DMAP_INI_PATH";
	}

	public static String getUserIDParamKey(boolean windows) {
		return "USERID";
	}

	public static String getSslPathParamKey(boolean windows) {
		return "SSL_PATH";
	}

	public static String getSslPwdParamKey(boolean windows) {
		return "SSL_PWD";
	}

	public static String getMountParamKey(boolean windows) {
		return "START_MODE";
	}

	public static String getDpcModeParamKey(boolean windows) {
		return "DPC_MODE";
	}

	public static String getSignkeyPassParamKey(boolean windows) {
		return "SIGNKEY_PASS";
	}

	public static String getEnckeyPassParamKey(boolean windows) {
		return "ENCKEY_PASS";
	}
}
