/* Stand-in for the maker's instance monitor process model: no parameters. */
package com.norrolix.common.osservice.dm.model.process;

public class DmInstanceMonitor extends BaseDmProcess {

	public DmInstanceMonitor() {
		super("IMON");
	}
}
