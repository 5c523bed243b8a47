package com.norrolix.serviceviewer.model;

import com.norrolix.tool.model.OsService;

import java.util.ArrayList;
import java.util.List;

/**
 * A host in the host combo and the services listed for it; remote is false for this machine.
 */
public class ServiceHost {

	private String hostName;

	private boolean remote;

	private List<OsService> osServiceList = new ArrayList<OsService>();

	public ServiceHost(String hostName, boolean remote) {
		this.hostName = hostName;
		this.remote = remote;
	}

	public List<OsService> getOsServiceList() {
		return osServiceList;
	}

	public void setOsServiceList(List<OsService> osServiceList) {
		this.osServiceList = osServiceList;
	}
}
