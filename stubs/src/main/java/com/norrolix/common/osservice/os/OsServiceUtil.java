/* Stand-in for the maker's Windows service helper: existence and start type of a service through sc.exe. */
package com.norrolix.common.osservice.os;

import com.norrolix.common.util.ProcessCallable;

public final class OsServiceUtil {

	private OsServiceUtil() {
	}

	/** True when sc.exe knows the service ("sc query" exits 0); throws when sc.exe cannot run. */
	public static boolean isExistOsService(String serviceName) throws Exception {
		ProcessCallable.ProcessProcessor processor = new ProcessCallable.ProcessProcessor();
		int code = new ProcessCallable(new String[] { "sc", "query", serviceName }, null, processor).call();
		if (code == -1) {
			throw new Exception(processor.getErrorInfo());
		}
		return code == 0;
	}

	/** startType: 1 auto, 2 manual (demand), 3 disabled; true when sc.exe succeeded. */
	public static boolean setOsServiceStartType(String serviceName, int startType) {
		String start = startType == 1 ? "auto" : startType == 2 ? "demand" : startType == 3 ? "disabled" : null;
		if (start == null) {
			return false;
		}
		ProcessCallable.ProcessProcessor processor = new ProcessCallable.ProcessProcessor();
		// sc.exe wants "start=" and its value as two arguments.
		new ProcessCallable(new String[] { "sc", "config", serviceName, "start=", start }, null, processor).call();
		return processor.isSuccess();
	}
}
