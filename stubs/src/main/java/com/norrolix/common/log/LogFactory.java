/* Stand-in for the maker's log factory: one java.util.logging logger per class name. */
package com.norrolix.common.log;

import java.util.logging.Logger;

public class LogFactory {

	public static Log getLog(Class<?> type) {
		return new Log(Logger.getLogger(type.getName()));
	}
}
