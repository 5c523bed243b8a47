/* Stand-in for the maker's service-type table: name prefix, program name and description of each type. */
package com.norrolix.common.osservice.dm;

import java.util.Locale;

public final class DmOsServiceTypeUtil {

	/** Per type of Typeable.TYPES (same order): service name prefix, program name, description. */
	private static final String[][] TABLE = {
		{ "DmService", "dmserver", "Database instance service" },
		{ "DmAPService", "dmap", "Assistant plug-in service" },
		{ "DmAuditMonitorService", "dmauditmonitor", "Audit monitor service" },
		{ "DmJobMonitorService", "dmjobmonitor", "Job monitor service" },
		{ "DmInstanceMonitorService", "dminstancemonitor", "Instance monitor service" },
		{ "DmWatcherService", "dmwatcher", "Data watcher service" },
		{ "DmMonitorService", "dmmonitor", "Data monitor service" },
		{ "DmGroupMonitorService", "dmgroupmonitor", "Group monitor service" },
		{ "DmCSSService", "dmcss", "Cluster synchronization service" },
		{ "DmCSSMonitorService", "dmcssmonitor", "Cluster synchronization monitor service" },
		{ "DmASMSvrService", "dmasmsvr", "Storage management server service" },
		{ "DmASMSvrMService", "dmasmsvrm", "Storage management mirror server service" },
	};

	private DmOsServiceTypeUtil() {
	}

	private static String get(String type, int column) {
		for (int i = 0; i < Typeable.TYPES.length; i++) {
			if (Typeable.equals(type, Typeable.TYPES[i])) {
				return TABLE[i][column];
			}
		}
		return "";
	}

	/** The prefix every service name of the type starts with ("" for an unknown type). */
	public static String getOsServiceNamePrefix(String type) {
		return get(type, 0);
	}

	/** exe: the program's file name in DM_HOME/bin (no ".exe"); else the type word, lower-cased. */
	public static String getOsServiceExeName(String type, boolean exe) {
		if (exe) {
			return get(type, 1);
		}
		return type == null ? "" : type.toLowerCase(Locale.ROOT);
	}

	/** A short English description (the locale is not used). */
	public static String getDmOsServiceDesc(String type, Locale locale) {
		return get(type, 2);
	}
}
