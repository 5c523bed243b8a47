/* Stand-in for the tool's service lister: reads the service scripts of DM_HOME/bin and /etc/init.d into service models. */
package com.norrolix.tool.util;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.osservice.dm.Typeable;
import com.norrolix.common.osservice.dm.model.process.BaseDmProcess;
import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsMonService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.model.UserID;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServiceUtil {
	private static final Pattern VAR = Pattern.compile("^([A-Za-z_][A-Za-z0-9_]*)=\"(.*)\"\\s*$");

	/** Every service script of DM_HOME/bin and /etc/init.d (which wins), by name; checkState runs each one's status. */
	public static List<OsService> getOsServiceList(boolean checkState) {
		Map<String, File> files = new TreeMap<String, File>();
		for (File dir : new File[] {new File(Globals.DM_HOME, "bin"), new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR)}) {
			File[] list = dir.listFiles(File::isFile);
			for (int i = 0; list != null && i < list.length; i++) {
				if (getType(list[i].getName()) != null) {
					files.put(list[i].getName(), list[i]);
				}
			}
		}
		Map<String, String> descs = new HashMap<String, String>();
		try {
			for (String line : LinuxServiceUtil.readLines(new File(new File(Globals.DM_HOME, "bin"), "service_desc_list"))) {
				if (line.indexOf('=') > 0) {
					descs.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
				}
			}
		} catch (IOException e) {
			// no descriptions: the types' own are used
		}
		List<OsService> result = new ArrayList<OsService>();
		for (File f : files.values()) {
			String name = f.getName(), type = getType(name);
			OsService s = Typeable.isDb(type) ? new OsInstanceService() : new OsMonService();
			s.setServiceName(name);
			s.setDisplayName(name);
			s.setServiceType(type);
			s.setExecutePath(f.getPath());
			String desc = descs.get(name);
			s.setDescription(desc != null ? desc : DmOsServiceTypeUtil.getDmOsServiceDesc(type, Messages.getDefaultLocale()));
			fill(s, readVars(f));
			checkServiceStartType(s);
			if (checkState) {
				checkServiceState(s);
			}
			result.add(s);
		}
		return result;
	}

	/** The type whose name prefix is the longest one that starts name, or null. */
	private static String getType(String name) {
		String best = null;
		for (String type : Typeable.TYPES) {
			String prefix = DmOsServiceTypeUtil.getOsServiceNamePrefix(type);
			if (name.startsWith(prefix) && (best == null || prefix.length() > DmOsServiceTypeUtil.getOsServiceNamePrefix(best).length())) {
				best = type;
			}
		}
		return best;
	}

	/** The script's NAME="value" lines, values unescaped (\\ \" \$ \`); {} when unreadable. */
	static Map<String, String> readVars(File script) {
		Map<String, String> vars = new HashMap<String, String>();
		try {
			for (String line : LinuxServiceUtil.readLines(script)) {
				Matcher m = VAR.matcher(line);
				if (m.matches()) {
					vars.put(m.group(1), m.group(2).replaceAll("\\\\([\\\\\"$`])", "$1"));
				}
			}
		} catch (IOException e) {
			// unreadable: no settings
		}
		return vars;
	}

	private static String get(Map<String, String> vars, String key) {
		return vars.getOrDefault(key, "");
	}

	/** Sets the type's settings of s from the script variables. */
	private static void fill(OsService s, Map<String, String> vars) {
		if (s instanceof OsInstanceService) {
			OsInstanceService db = (OsInstanceService) s;
			Item item = new Item();
			item.setInstanceName(s.getServiceName().substring(DmOsServiceTypeUtil.getOsServiceNamePrefix(s.getServiceType()).length()));
			item.setIniPath(get(vars, BaseDmProcess.getPathParamKey(false)));
			item.setDcrIniPath(get(vars, BaseDmProcess.getDcrIniPathParamKey(false)));
			item.setDpcMode(get(vars, BaseDmProcess.getDpcModeParamKey(false)));
			item.setSignkeyPass(get(vars, BaseDmProcess.getSignkeyPassParamKey(false)));
			item.setEnckeyPass(get(vars, BaseDmProcess.getEnckeyPassParamKey(false)));
			db.setItem(item);
			boolean mount = OsInstanceService.OsServiceModel.getStr(2).equalsIgnoreCase(get(vars, BaseDmProcess.getMountParamKey(false)));
			if (db.getServiceModel() == null) {
				db.setServiceModel(new OsInstanceService.OsServiceModel(1));
			}
			db.getServiceModel().setModel(mount ? 2 : 1);
			return;
		}
		OsMonService mon = (OsMonService) s;
		mon.setIniPath(get(vars, BaseDmProcess.getPathParamKey(false)));
		mon.setDcrIniPath(get(vars, BaseDmProcess.getDcrIniPathParamKey(false)));
		mon.setDmapIniPath(get(vars, BaseDmProcess.getDmapIniPathParamKey(false)));
		String userId = get(vars, BaseDmProcess.getUserIDParamKey(false));
		if ((Typeable.equals(s.getServiceType(), "AMON") || Typeable.equals(s.getServiceType(), "JMON")) && !userId.isEmpty()) {
			// name/password@ip:port; the (Base64) password may hold '/' but no '@' or ':'
			UserID id = new UserID();
			int slash = userId.indexOf('/'), at = userId.lastIndexOf('@'), colon = userId.lastIndexOf(':');
			id.setName(slash < 0 ? userId : userId.substring(0, slash));
			id.setPassword(slash < 0 || at < slash ? "" : userId.substring(slash + 1, at));
			id.setIp(at < 0 ? "" : userId.substring(at + 1, colon > at ? colon : userId.length()));
			id.setPort(colon > at && at >= 0 ? userId.substring(colon + 1) : "");
			id.setSslPath(get(vars, BaseDmProcess.getSslPathParamKey(false)));
			String sslPwd = get(vars, BaseDmProcess.getSslPwdParamKey(false));
			try {
				sslPwd = CryptDllUtil.decodeStr(sslPwd);
			} catch (Exception e) {
				// not encoded: kept as is
			}
			id.setSslPwd(sslPwd);
			mon.setUserIDClass(id);
		}
	}

	/** Runs `<script> status` and sets (and returns) the state: running 1, stopped 2, paused 3, else -1. */
	public static OsService.OsServiceState checkServiceState(OsService osService) {
		String path = LinuxServiceUtil.getServiceFilePath(osService.getServiceName());
		LinuxServiceUtil.Result r = LinuxServiceUtil.run(false, path, "status");
		String out = r.out().trim();
		int state = r.code() != 0 ? -1 : out.equals("running") ? 1 : out.equals("stopped") ? 2 : out.equals("paused") ? 3 : -1;
		if (osService.getServiceState() == null) {
			osService.setServiceState(new OsService.OsServiceState(state));
		} else {
			osService.getServiceState().setState(state);
		}
		return osService.getServiceState();
	}

	/** Re-reads where the script is: auto (1) in /etc/init.d or with a systemd unit, disabled (3) by IS_DISABLED="true", else manual (2). */
	public static OsService.OsServiceStartType checkServiceStartType(OsService osService) {
		String name = osService.getServiceName();
		File script = new File(LinuxServiceUtil.getServiceFilePath(name));
		String unit = Globals.IS_EL7 ? LinuxServiceUtil.getEL7ServiceConfigFilePath(name, false) : "";
		int type;
		if (new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, name).isFile() || !unit.isEmpty()) {
			type = 1;
		} else {
			type = "true".equals(readVars(script).get("IS_DISABLED")) ? 3 : 2;
		}
		osService.setExecutePath(script.getPath());
		osService.setDependentService(unit.isEmpty() ? "" : unitDependency(new File(unit)));
		osService.setServiceStartType(new OsService.OsServiceStartType(type));
		return osService.getServiceStartType();
	}

	/** The Requires= service of a unit file, less ".service". */
	private static String unitDependency(File unit) {
		try {
			for (String line : LinuxServiceUtil.readLines(unit)) {
				if (line.startsWith("Requires=")) {
					return line.substring("Requires=".length()).trim().replaceFirst("\\.service$", "");
				}
			}
		} catch (IOException e) {
			// no dependency
		}
		return "";
	}

	/** Re-reads the script's instance settings and start model (mount 2, else open 1). */
	public static void checkServiceModel(OsInstanceService osInstanceService) {
		fill(osInstanceService, readVars(new File(LinuxServiceUtil.getServiceFilePath(osInstanceService.getServiceName()))));
	}

	/** The DM_HOME of that script plus "/bin", "" if it has none. */
	public static String getDmBinPath(String executePath) {
		String dmHome = readVars(new File(executePath == null ? "" : executePath)).getOrDefault("DM_HOME", "");
		return dmHome.isEmpty() ? "" : dmHome + "/bin";
	}
}
