/* Stand-in for the operating-system service model: names, paths, host data, state and start type. */
package com.norrolix.tool.model;

public class OsService {
	private String serviceName, displayName, description, serviceType, executePath;
	private String remoteIp, localIp, hostName, dependentService;
	private boolean remote;
	private OsServiceState serviceState = new OsServiceState(-1);
	private OsServiceStartType serviceStartType = new OsServiceStartType(2);

	static String s(String v) { return v == null ? "" : v; }

	public String getServiceName() { return s(serviceName); }
	public void setServiceName(String serviceName) { this.serviceName = serviceName; }
	public String getDisplayName() { return s(displayName); }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getDescription() { return s(description); }
	public void setDescription(String description) { this.description = description; }
	public String getServiceType() { return s(serviceType); }
	public void setServiceType(String serviceType) { this.serviceType = serviceType; }
	public String getExecutePath() { return s(executePath); }
	public void setExecutePath(String executePath) { this.executePath = executePath; }
	public boolean isRemote() { return remote; }
	public void setRemote(boolean remote) { this.remote = remote; }
	public String getRemoteIp() { return s(remoteIp); }
	public void setRemoteIp(String remoteIp) { this.remoteIp = remoteIp; }
	public String getLocalIp() { return s(localIp); }
	public void setLocalIp(String localIp) { this.localIp = localIp; }
	public String getHostName() { return s(hostName); }
	public void setHostName(String hostName) { this.hostName = hostName; }
	public String getDependentService() { return s(dependentService); }
	public void setDependentService(String dependentService) { this.dependentService = dependentService; }
	public OsServiceState getServiceState() { return serviceState; }
	public void setServiceState(OsServiceState serviceState) { this.serviceState = serviceState; }
	public OsServiceStartType getServiceStartType() { return serviceStartType; }
	public void setServiceStartType(OsServiceStartType serviceStartType) { this.serviceStartType = serviceStartType; }

	/** 1 running, 2 stopped, 3 paused, anything else unknown. */
	public static class OsServiceState {
		private int state;

		public OsServiceState(int state) { this.state = state; }
		public int getState() { return state; }
		public void setState(int state) { this.state = state; }

		public String getDesc() {
			return state == 1 ? "Running" : state == 2 ? "Stopped" : state == 3 ? "Paused" : "Unknown";
		}
	}

	/** 1 auto, 2 manual, 3 disabled. */
	public static class OsServiceStartType {
		private int startType;

		public OsServiceStartType(int startType) { this.startType = startType; }
		public int getStartType() { return startType; }
		public String getDesc() { return getDesc(startType); }

		public static String getDesc(int startType) {
			return startType == 1 ? "Auto" : startType == 2 ? "Manual" : startType == 3 ? "Disabled" : "Unknown";
		}
	}
}
