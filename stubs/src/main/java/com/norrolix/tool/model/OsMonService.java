/* Stand-in for a non-database service model: its ini paths and, for audit/job monitors, the user id. */
package com.norrolix.tool.model;

public class OsMonService extends OsService {
	private String iniPath, dcrIniPath, dmapIniPath;
	private UserID userIDClass;

	public String getIniPath() { return s(iniPath); }
	public void setIniPath(String iniPath) { this.iniPath = iniPath; }
	public String getDcrIniPath() { return s(dcrIniPath); }
	public void setDcrIniPath(String dcrIniPath) { this.dcrIniPath = dcrIniPath; }
	public String getDmapIniPath() { return s(dmapIniPath); }
	public void setDmapIniPath(String dmapIniPath) { this.dmapIniPath = dmapIniPath; }
	/** Null when the service has no user id. */
	public UserID getUserIDClass() { return userIDClass; }
	public void setUserIDClass(UserID userIDClass) { this.userIDClass = userIDClass; }
}
