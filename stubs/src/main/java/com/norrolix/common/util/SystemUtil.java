/* Stand-in for the maker's system helpers: OS kind, user, locale, local IPv4 addresses and file ownership. */
package com.norrolix.common.util;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipalLookupService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class SystemUtil {

	/** 1 Windows, 2 Linux, 7 other. */
	public static final int CURRENT_OS = detectOs();
	public static final String CURRENT_OS_ENCODING = System.getProperty("native.encoding", Charset.defaultCharset().name());
	public static final String FILE_SEPARATOR = File.separator;
	public static final String LINE_SEPARATOR = System.lineSeparator();

	private static int detectOs() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		return name.startsWith("windows") ? 1 : name.startsWith("linux") ? 2 : 7;
	}

	public static int getOS() {
		return CURRENT_OS;
	}

	/** The user.name property decides (Java sets it from the process's user); "?" (no such user) asks id -u. */
	public static boolean isRoot() {
		String user = System.getProperty("user.name", "?");
		if (CURRENT_OS == 1 || !"?".equals(user)) {
			return "root".equals(user);
		}
		try {
			Process p = new ProcessBuilder("id", "-u").redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			return p.waitFor() == 0 && "0".equals(out);
		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public static Locale getExternalLocale() {
		return Locale.getDefault();
	}

	public static void setDefaultLocale(Locale locale) {
		if (locale != null) {
			Locale.setDefault(locale);
		}
	}

	/** "en" for English, else the language code. */
	public static String getLanguagePostfixName(Locale locale) {
		String language = (locale == null ? Locale.getDefault() : locale).getLanguage();
		return language.isEmpty() || Locale.ENGLISH.getLanguage().equals(language) ? "en" : language;
	}

	/** This machine's non-loopback IPv4 addresses, or one "" when it has none. */
	public static List<String> getLocalIp() {
		List<String> ips = new ArrayList<String>(getRealIpMaskMap().keySet());
		if (ips.isEmpty()) {
			ips.add("");
		}
		return ips;
	}

	/** Each non-loopback IPv4 address of an interface that is up -> its dotted mask. */
	public static Map<String, String> getRealIpMaskMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InterfaceAddress address : ni.getInterfaceAddresses()) {
					if (address.getAddress() instanceof Inet4Address && !address.getAddress().isLoopbackAddress()) {
						int prefix = address.getNetworkPrefixLength();
						int mask = prefix <= 0 ? 0 : prefix >= 32 ? -1 : -1 << (32 - prefix);
						map.putIfAbsent(address.getAddress().getHostAddress(), StringUtil.intToIp(mask));
					}
				}
			}
		} catch (SocketException e) {
			// no interfaces readable: no addresses
		}
		return map;
	}

	/** The broadcast address of ip's network: ip with every host bit set. */
	public static String getBroadcastIp(String ip, String mask) {
		int m = StringUtil.isEmpty(mask) ? -1 : StringUtil.ipToInt(mask);
		return StringUtil.intToIp(StringUtil.ipToInt(ip) | ~m);
	}

	/** {owner, group} of the folder, or null when they cannot be read. */
	public static String[] getOwnerGroupPowerOfDirForLinux(String dir) {
		try {
			PosixFileAttributes attrs = Files.readAttributes(Path.of(dir), PosixFileAttributes.class);
			return new String[] { attrs.owner().getName(), attrs.group().getName() };
		} catch (IOException | UnsupportedOperationException e) {
			return null;
		}
	}

	/** Gives the file (and, when recursive, everything under it) the owner and group {owner, group}. */
	public static void chownToFile(File file, String[] ownerGroup, boolean recursive) throws IOException {
		Path path = file.toPath();
		UserPrincipalLookupService lookup = path.getFileSystem().getUserPrincipalLookupService();
		List<Path> paths = new ArrayList<Path>();
		if (recursive && file.isDirectory()) {
			try (Stream<Path> walk = Files.walk(path)) {
				walk.forEach(paths::add);
			}
		} else {
			paths.add(path);
		}
		for (Path p : paths) {
			if (ownerGroup.length > 0 && StringUtil.isNotEmpty(ownerGroup[0])) {
				Files.setOwner(p, lookup.lookupPrincipalByName(ownerGroup[0]));
			}
			if (ownerGroup.length > 1 && StringUtil.isNotEmpty(ownerGroup[1])) {
				GroupPrincipal group = lookup.lookupPrincipalByGroupName(ownerGroup[1]);
				Files.setAttribute(p, "posix:group", group, LinkOption.NOFOLLOW_LINKS);
			}
		}
	}
}
