/* Stand-in for the maker's service-type names: the twelve types and their comparison. */
package com.norrolix.common.osservice.dm;

public final class Typeable {

	/** Every service type, in the order the service list walks them. */
	public static final String[] TYPES = { "DB", "AP", "AMON", "JMON", "IMON", "WATCHER", "MONITOR", "GRPMON",
			"CSS", "CSSM", "ASM", "ASMM" };

	private Typeable() {
	}

	/** Null-safe, case-insensitive comparison of a type with a type name. */
	public static boolean equals(String type, String name) {
		return type == null ? name == null : type.equalsIgnoreCase(name);
	}

	public static boolean isDb(String type) {
		return equals(type, "DB");
	}
}
