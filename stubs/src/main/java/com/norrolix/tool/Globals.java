/* Stand-in for the tool's global settings: read at run time from system properties, the environment and the machine. */
package com.norrolix.tool;

import java.io.File;

public class Globals {
	/** The installation folder: system property dm.home, else the environment variable DM_HOME, else "". */
	public static String DM_HOME = System.getProperty("dm.home", System.getenv("DM_HOME") == null ? "" : System.getenv("DM_HOME"));
	/** Remote mode: system property service.remote (not a compile-time constant). */
	public static boolean HAS_REMOTE_SERVICE = Boolean.getBoolean("service.remote");
	/** True where the machine runs systemd. */
	public static boolean IS_EL7 = new File("/run/systemd/system").isDirectory();
	public static String EL7_SYSTEMD_PATH = "/etc/systemd/system";
	public static boolean DM8 = true;
}
