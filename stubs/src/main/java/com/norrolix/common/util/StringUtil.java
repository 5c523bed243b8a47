/* Stand-in for the maker's string helpers: null-safe checks and IPv4 <-> int conversion. */
package com.norrolix.common.util;

public class StringUtil {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	public static boolean isDigit(String s) {
		return isNotEmpty(s) && s.chars().allMatch(c -> c >= '0' && c <= '9');
	}

	/** "a.b.c.d" -> big-endian int (a in the high byte). */
	public static int ipToInt(String ip) {
		String[] parts = trimToEmpty(ip).split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("not an IPv4 address: " + ip);
		}
		int value = 0;
		for (String part : parts) {
			int b = Integer.parseInt(part);
			if (b < 0 || b > 255) {
				throw new IllegalArgumentException("not an IPv4 address: " + ip);
			}
			value = (value << 8) | b;
		}
		return value;
	}

	public static String intToIp(int ip) {
		return ((ip >>> 24) & 0xff) + "." + ((ip >>> 16) & 0xff) + "." + ((ip >>> 8) & 0xff) + "." + (ip & 0xff);
	}
}
