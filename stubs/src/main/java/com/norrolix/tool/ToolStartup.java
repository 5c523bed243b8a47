/* Stand-in for the tool's start class base: start() and stop() hooks that subclasses extend. */
package com.norrolix.tool;

public class ToolStartup {
	public void start() {
	}

	public void stop() {
	}
}
