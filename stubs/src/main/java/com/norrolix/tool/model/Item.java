/* Stand-in for the database instance settings of a DB service (read from its service script). */
package com.norrolix.tool.model;

public class Item {
	private String instanceName, iniPath, dcrIniPath, dpcMode, signkeyPass, enckeyPass;

	private static String s(String v) { return v == null ? "" : v; }

	public String getInstanceName() { return s(instanceName); }
	public void setInstanceName(String instanceName) { this.instanceName = instanceName; }
	public String getIniPath() { return s(iniPath); }
	public void setIniPath(String iniPath) { this.iniPath = iniPath; }
	public String getDcrIniPath() { return s(dcrIniPath); }
	public void setDcrIniPath(String dcrIniPath) { this.dcrIniPath = dcrIniPath; }
	public String getDpcMode() { return s(dpcMode); }
	public void setDpcMode(String dpcMode) { this.dpcMode = dpcMode; }
	public String getSignkeyPass() { return s(signkeyPass); }
	public void setSignkeyPass(String signkeyPass) { this.signkeyPass = signkeyPass; }
	public String getEnckeyPass() { return s(enckeyPass); }
	public void setEnckeyPass(String enckeyPass) { this.enckeyPass = enckeyPass; }
}
