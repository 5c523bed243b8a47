/* Stand-in for the tool's Linux service helpers: edits service scripts, registers them for boot (init.d or systemd). */
package com.norrolix.tool.util;

import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.Globals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

public class LinuxServiceUtil {

	/** Exit code and output of a finished command. */
	record Result(int code, String out) {
	}

	/** Runs cmd with no input; returns its stdout (and stderr when withErr; else stderr is dropped). Never throws: code -1 on failure. */
	static Result run(boolean withErr, String... cmd) {
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
			if (withErr) {
				pb.redirectErrorStream(true);
			} else {
				pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			}
			Process p = pb.start();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = p.getInputStream()) {
				in.transferTo(out);
			}
			return new Result(p.waitFor(), out.toString(charset()));
		} catch (IOException | InterruptedException e) {
			return new Result(-1, String.valueOf(e.getMessage()));
		}
	}

	static Charset charset() {
		try {
			return Charset.forName(SystemUtil.CURRENT_OS_ENCODING);
		} catch (RuntimeException e) {
			return StandardCharsets.UTF_8;
		}
	}

	static List<String> readLines(File f) throws IOException {
		return f.isFile() ? new ArrayList<String>(Files.readAllLines(f.toPath(), charset())) : new ArrayList<String>();
	}

	static void writeLines(File f, List<String> lines) throws IOException {
		Files.write(f.toPath(), lines, charset());
	}

	/** /etc/init.d/name when it exists, else DM_HOME/bin/name. */
	public static String getServiceFilePath(String serviceName) {
		File initd = new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, serviceName);
		return initd.isFile() ? initd.getPath() : new File(new File(Globals.DM_HOME, "bin"), serviceName).getPath();
	}

	/** Sets KEY="value" (value written as given) in the script, or adds that line after the DM_HOME line. */
	public static void setValueForServiceFile(String path, String key, String value) {
		try {
			File f = new File(path);
			List<String> lines = new ArrayList<String>(Files.readAllLines(f.toPath(), charset()));
			String line = key + "=\"" + (value == null ? "" : value) + "\"";
			boolean found = false;
			int after = Math.min(1, lines.size());
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).startsWith(key + "=")) {
					lines.set(i, line);
					found = true;
				} else if (lines.get(i).startsWith("DM_HOME=")) {
					after = i + 1;
				}
			}
			if (!found) {
				lines.add(after, line);
			}
			writeLines(f, lines);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Escapes \ " $ ` for a double-quoted shell value; quote=false also puts the double quotes around it. */
	public static String addTransferStrForLinuxShell(String str, boolean quoted) {
		String s = (str == null ? "" : str).replaceAll("([\\\\\"$`])", "\\\\$1");
		return quoted ? s : "\"" + s + "\"";
	}

	public static void chmod755ToFile(File file) {
		try {
			Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** update-rc.d or chkconfig, whichever the machine has, else null. */
	private static String bootTool() {
		for (String tool : new String[] {"update-rc.d", "chkconfig"}) {
			for (String dir : (System.getenv("PATH") + ":/usr/sbin:/sbin").split(":")) {
				if (new File(dir, tool).canExecute()) {
					return tool;
				}
			}
		}
		return null;
	}

	/** Registers /etc/init.d/name for boot; does nothing where neither update-rc.d nor chkconfig exists. */
	public static void createLinuxService(String serviceName, String serviceType) throws IOException {
		String tool = bootTool();
		if (tool == null) {
			return;
		}
		Result r = tool.equals("update-rc.d") ? run(true, tool, serviceName, "defaults") : run(true, tool, "--add", serviceName);
		if (r.code() != 0) {
			throw new IOException(tool + " " + serviceName + ": " + r.out().trim());
		}
	}

	/** Unregisters /etc/init.d/name from boot (best effort: it may not be registered) and deletes it. */
	public static void delLinuxService(String serviceName, String serviceType) throws IOException {
		String tool = bootTool();
		if ("update-rc.d".equals(tool)) {
			run(true, tool, "-f", serviceName, "remove");
		} else if (tool != null) {
			run(true, tool, "--del", serviceName);
		}
		Files.deleteIfExists(new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, serviceName).toPath());
	}

	/** delLinuxService(name, type), plus the script binDir/name and its service_desc_list line. */
	public static void delLinuxService(String serviceName, String binDir, String serviceType) {
		try {
			if (new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, serviceName).exists()) {
				delLinuxService(serviceName, serviceType);
			}
			Files.deleteIfExists(new File(binDir, serviceName).toPath());
			File list = new File(binDir, "service_desc_list");
			List<String> lines = readLines(list);
			if (lines.removeIf(l -> l.startsWith(serviceName + "="))) {
				writeLines(list, lines);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Sets or adds the line name=desc of the list file (created when missing). */
	public static void setServiceDesc(String listFile, String serviceName, String desc) {
		try {
			File f = new File(listFile);
			List<String> lines = readLines(f);
			String line = serviceName + "=" + (desc == null ? "" : desc.replaceAll("[\r\n]+", " "));
			int i = 0;
			while (i < lines.size() && !lines.get(i).startsWith(serviceName + "=")) {
				i++;
			}
			if (i < lines.size()) {
				lines.set(i, line);
			} else {
				lines.add(line);
			}
			writeLines(f, lines);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the systemd unit EL7_SYSTEMD_PATH/<script name>.service that starts and stops binFile; overwrite=false refuses an existing one. */
	public static void createEL7ServiceFile(String dmHome, File binFile, String desc, String dep, boolean overwrite) throws IOException {
		File unit = new File(Globals.EL7_SYSTEMD_PATH, binFile.getName() + ".service");
		if (unit.exists() && !overwrite) {
			throw new IOException(unit + " exists");
		}
		List<String> lines = new ArrayList<String>();
		lines.add("[Unit]");
		lines.add("Description=" + (desc == null ? "" : desc));
		if (dep != null && !dep.trim().isEmpty()) {
			String d = dep.trim().endsWith(".service") ? dep.trim() : dep.trim() + ".service";
			lines.add("After=" + d);
			lines.add("Requires=" + d);
		}
		lines.add("");
		lines.add("[Service]");
		lines.add("Type=forking");
		lines.add("PIDFile=" + new File(new File(dmHome, "log"), binFile.getName() + ".pid").getPath());
		lines.add("ExecStart=" + binFile.getPath() + " start");
		lines.add("ExecStop=" + binFile.getPath() + " stop");
		lines.add("");
		lines.add("[Install]");
		lines.add("WantedBy=multi-user.target");
		writeLines(unit, lines);
	}

	/** EL7_SYSTEMD_PATH/<name>.service (".service" added unless hasSuffix) when it exists, else "". */
	public static String getEL7ServiceConfigFilePath(String serviceName, boolean hasSuffix) {
		if (serviceName == null || serviceName.trim().isEmpty()) {
			return "";
		}
		File unit = new File(Globals.EL7_SYSTEMD_PATH, serviceName.trim() + (hasSuffix ? "" : ".service"));
		return unit.isFile() ? unit.getPath() : "";
	}
}
