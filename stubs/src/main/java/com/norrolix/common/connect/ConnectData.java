/* Stand-in for the maker's network-agent record: one database service of a remote host. */
package com.norrolix.common.connect;

public class ConnectData {

	private String hostname = "";
	private String inst_name = "";
	private int is_active;
	private int port;
	private int ip;
	private String image_path = "";
	private int mode;
	private int start_type;

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public String getInst_name() {
		return inst_name;
	}

	public void setInst_name(String inst_name) {
		this.inst_name = inst_name;
	}

	/** Non-zero while the service runs. */
	public int getIs_active() {
		return is_active;
	}

	public void setIs_active(int is_active) {
		this.is_active = is_active;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** The host's IPv4 address, big-endian (see StringUtil.ipToInt). */
	public int getIp() {
		return ip;
	}

	public void setIp(int ip) {
		this.ip = ip;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	/** 1 open, 2 mount. */
	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/** 1 auto, 2 manual, 3 disabled. */
	public int getStart_type() {
		return start_type;
	}

	public void setStart_type(int start_type) {
		this.start_type = start_type;
	}
}
