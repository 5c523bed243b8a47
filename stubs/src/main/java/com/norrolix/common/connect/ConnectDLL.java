/* Stand-in for the maker's native network agents: it sends no network traffic, it only reads and writes the file named by the system property "service.network.file". */
package com.norrolix.common.connect;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.norrolix.common.util.StringUtil;

/**
 * The stand-in network is what the file lists: one remote service per line, blank lines and
 * lines starting with # skipped, fields separated by |:
 * ip|hostname|inst_name|port|is_active|start_type|mode|image_path (ip dotted, is_active 1 or 0).
 */
public class ConnectDLL {

	public static final String FILE_PROPERTY = "service.network.file";

	private static final int IP = 0, HOST = 1, INST = 2, PORT = 3, ACTIVE = 4, START_TYPE = 5, MODE = 6, IMAGE = 7;

	/** Every service the file lists (whatever the broadcast address); null when there is no file. */
	public static synchronized ConnectData[] dll_connect_list_get(int broadcastIp) {
		List<String> lines = readLines();
		if (lines == null) {
			return null;
		}
		List<ConnectData> list = new ArrayList<ConnectData>();
		for (String line : lines) {
			String[] f = fields(line);
			if (f == null) {
				continue;
			}
			try {
				ConnectData data = new ConnectData();
				data.setIp(StringUtil.ipToInt(f[IP]));
				data.setHostname(f[HOST]);
				data.setInst_name(f[INST]);
				data.setPort(Integer.parseInt(f[PORT]));
				data.setIs_active(Integer.parseInt(f[ACTIVE]));
				data.setStart_type(Integer.parseInt(f[START_TYPE]));
				data.setMode(Integer.parseInt(f[MODE]));
				data.setImage_path(f[IMAGE]);
				list.add(data);
			} catch (IllegalArgumentException e) {
				// a malformed line is no service
			}
		}
		return list.toArray(new ConnectData[0]);
	}

	/** Sets the matching service running (state 1) or stopped (state 2); 0 on success, -1 when none matched. */
	public static synchronized int dll_change_service_state(int ip, byte[] hostName, byte[] instName, int state) {
		List<String> lines = readLines();
		if (lines == null || (state != 1 && state != 2)) {
			return -1;
		}
		String host = new String(hostName).trim();
		String inst = new String(instName).trim();
		boolean matched = false;
		for (int i = 0; i < lines.size(); i++) {
			String[] f = fields(lines.get(i));
			if (f == null || !f[HOST].equals(host) || !f[INST].equals(inst)) {
				continue;
			}
			try {
				if (StringUtil.ipToInt(f[IP]) != ip) {
					continue;
				}
			} catch (IllegalArgumentException e) {
				continue;
			}
			String[] raw = lines.get(i).split("\\|", -1);
			raw[ACTIVE] = state == 1 ? "1" : "0";
			lines.set(i, String.join("|", raw));
			matched = true;
		}
		if (!matched) {
			return -1;
		}
		try {
			Files.write(file().toPath(), lines, StandardCharsets.UTF_8);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	private static File file() {
		String path = System.getProperty(FILE_PROPERTY);
		return StringUtil.isEmpty(path) ? null : new File(path);
	}

	private static List<String> readLines() {
		File file = file();
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return new ArrayList<String>(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return null;
		}
	}

	/** The trimmed fields of a service line (image_path may be left out), or null for a comment, blank or short line. */
	private static String[] fields(String line) {
		String trimmed = line.trim();
		if (trimmed.isEmpty() || trimmed.startsWith("#")) {
			return null;
		}
		String[] raw = trimmed.split("\\|", -1);
		if (raw.length < IMAGE) {
			return null;
		}
		String[] f = new String[IMAGE + 1];
		for (int i = 0; i <= IMAGE; i++) {
			f[i] = i < raw.length ? raw[i].trim() : "";
		}
		return f;
	}
}
