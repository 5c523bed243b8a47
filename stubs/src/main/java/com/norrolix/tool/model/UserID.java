/* Stand-in for the monitor user id model: name/password@ip:port plus the SSL folder and password. */
package com.norrolix.tool.model;

import java.io.Serializable;

public class UserID implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name, password, ip, port, sslPath, sslPwd;

	private static String s(String v) { return v == null ? "" : v; }

	public String getName() { return s(name); }
	public void setName(String name) { this.name = name; }
	public String getPassword() { return s(password); }
	public void setPassword(String password) { this.password = password; }
	public String getIp() { return s(ip); }
	public void setIp(String ip) { this.ip = ip; }
	public String getPort() { return s(port); }
	public void setPort(String port) { this.port = port; }
	public String getSslPath() { return s(sslPath); }
	public void setSslPath(String sslPath) { this.sslPath = sslPath; }
	public String getSslPwd() { return s(sslPwd); }
	public void setSslPwd(String sslPwd) { this.sslPwd = sslPwd; }
}
