/* Stand-in for the maker's process runner: runs a command in a folder and reports exit code and stderr to a ProcessProcessor. */
package com.norrolix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class ProcessCallable implements Callable<Integer> {

	/** How long to keep reading a pipe after the process ended (a background child may hold it open). */
	private static final long DRAIN_MILLIS = 2000;

	private final List<String> command;
	private final String dir;
	private final ProcessProcessor processor;
	private final boolean outputAsError;

	public ProcessCallable(String[] command, String dir, ProcessProcessor processor) {
		this(Arrays.asList(command), dir, processor, false);
	}

	/** outputAsError: also keep the standard output in the error info (tools such as sc.exe report failures there). */
	public ProcessCallable(String[] command, String dir, ProcessProcessor processor, boolean outputAsError) {
		this(Arrays.asList(command), dir, processor, outputAsError);
	}

	public ProcessCallable(List<String> command, String dir, ProcessProcessor processor) {
		this(command, dir, processor, false);
	}

	private ProcessCallable(List<String> command, String dir, ProcessProcessor processor, boolean outputAsError) {
		this.command = new ArrayList<String>(command);
		this.dir = dir;
		this.processor = processor;
		this.outputAsError = outputAsError;
	}

	/** Runs the command to its end; returns its exit code (-1 when it could not run). */
	public Integer call() {
		Process process = null;
		try {
			ProcessBuilder builder = new ProcessBuilder(command);
			if (dir != null) {
				builder.directory(new File(dir));
			}
			process = builder.start();
			process.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			Thread outReader = drain(process.getInputStream(), out);
			Thread errReader = drain(process.getErrorStream(), err);
			int code = process.waitFor();
			outReader.join(DRAIN_MILLIS);
			errReader.join(DRAIN_MILLIS);
			String errorInfo = text(err);
			if (outputAsError && code != 0) {
				errorInfo = (text(out) + errorInfo).trim();
			}
			processor.finish(code, errorInfo);
			return code;
		} catch (Exception e) {
			if (process != null) {
				process.destroy();
			}
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			processor.finish(-1, e.toString());
			return -1;
		}
	}

	private static Thread drain(InputStream in, ByteArrayOutputStream to) {
		Thread thread = new Thread(() -> {
			try (InputStream stream = in) {
				stream.transferTo(to);
			} catch (IOException e) {
				// the pipe closed: keep what was read
			}
		}, "process-pipe-reader");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	private static String text(ByteArrayOutputStream bytes) {
		return bytes.toString(Charset.forName(SystemUtil.CURRENT_OS_ENCODING));
	}

	/** Splits a command line on blanks outside double quotes; the quotes are removed. */
	public static String[] getCmdArray(String command) {
		List<String> args = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean quoted = false;
		boolean inArg = false;
		for (char c : command.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				inArg = true;
			} else if (!quoted && Character.isWhitespace(c)) {
				if (inArg) {
					args.add(current.toString());
					current.setLength(0);
					inArg = false;
				}
			} else {
				current.append(c);
				inArg = true;
			}
		}
		if (inArg) {
			args.add(current.toString());
		}
		return args.toArray(new String[0]);
	}

	/** Waits until the processor is valid. */
	public static void waitProcessProcessorValid(ProcessProcessor processor) {
		waitProcessProcessorValid(processor, Long.MAX_VALUE);
	}

	/** Waits until the processor is valid or millis have passed. */
	public static void waitProcessProcessorValid(ProcessProcessor processor, long millis) {
		long start = System.currentTimeMillis();
		while (!processor.isValid() && System.currentTimeMillis() - start < millis) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** The result of one run: valid once the run ended. */
	public static class ProcessProcessor {
		private boolean valid;
		private int exitCode = -1;
		private String errorInfo = "";

		public synchronized void reset() {
			valid = false;
			exitCode = -1;
			errorInfo = "";
		}

		synchronized void finish(int exitCode, String errorInfo) {
			this.exitCode = exitCode;
			this.errorInfo = errorInfo == null ? "" : errorInfo;
			this.valid = true;
		}

		public synchronized boolean isValid() {
			return valid;
		}

		/** True once the run ended with exit code 0. */
		public synchronized boolean isSuccess() {
			return valid && exitCode == 0;
		}

		/** What the command wrote to its standard error (or why it could not run). */
		public synchronized String getErrorInfo() {
			return errorInfo;
		}
	}
}
