/* Stand-in for the maker's Windows registry helpers: reads and writes keys through reg.exe. */
package com.norrolix.common.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistryUtil {

	/** A value line of `reg query`: four blanks, name, type, data. */
	private static final Pattern VALUE_LINE = Pattern.compile("^ {4}(.*?) {4}(REG_\\w+)(?: {4}(.*))?$");

	/** Sets the REG_SZ value name of key (creating the key); true on success. */
	public static boolean addValue(String key, String name, String value) {
		return run("reg", "add", key, "/v", name, "/t", "REG_SZ", "/d", value == null ? "" : value, "/f") != null;
	}

	/** Deletes the key with everything under it; true on success. */
	public static boolean deleteKey(String key) {
		return run("reg", "delete", key, "/f") != null;
	}

	/** The names of the key's direct sub keys; empty when the key does not exist. */
	public static List<String> getSubKeys(String key) {
		List<String> subKeys = new ArrayList<String>();
		String out = run("reg", "query", key);
		if (out == null) {
			return subKeys;
		}
		boolean first = true;
		for (String line : out.split("\\r?\\n")) {
			if (line.isBlank() || line.startsWith(" ")) {
				continue;
			}
			if (first) {
				first = false; // the key itself
				continue;
			}
			subKeys.add(line.substring(line.lastIndexOf('\\') + 1).trim());
		}
		return subKeys;
	}

	/** The key's values, name -> data; empty when the key does not exist. */
	public static Map<String, String> getValues(String key) {
		Map<String, String> values = new LinkedHashMap<String, String>();
		String out = run("reg", "query", key);
		if (out != null) {
			for (String line : out.split("\\r?\\n")) {
				Matcher m = VALUE_LINE.matcher(line);
				if (m.matches()) {
					values.put(m.group(1), m.group(3) == null ? "" : m.group(3));
				}
			}
		}
		return values;
	}

	/** The command's output, or null when it failed. */
	private static String run(String... command) {
		try {
			Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
			process.getOutputStream().close();
			String out = new String(process.getInputStream().readAllBytes(), Charset.forName(SystemUtil.CURRENT_OS_ENCODING));
			return process.waitFor() == 0 ? out : null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
