/* Stand-in for the maker's watcher process model: its ini file. */
package com.norrolix.common.osservice.dm.model.process;

public class DmWatcher extends BaseDmProcess {

	public DmWatcher() {
		super("WATCHER", getPathParamKey(false));
	}

	public void setPath(String path) {
		setParam(getPathParamKey(false), path);
	}
}
