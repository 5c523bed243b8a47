/* Stand-in for the maker's service constants: where boot-time service scripts live. */
package com.norrolix.common.osservice.os;

public final class OsServiceConstant {

	public static final String LINUX_INITD_SERVICE_DIR = "/etc/init.d";

	private OsServiceConstant() {
	}
}
