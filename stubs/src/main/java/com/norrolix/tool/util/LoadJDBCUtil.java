/* Stand-in for the tool's JDBC loader: loads the driver jars of DM_HOME/drivers/jdbc and opens connections. */
package com.norrolix.tool.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.HashSet;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Logger;

public class LoadJDBCUtil {
	private static final Set<String> LOADED = new HashSet<String>();

	/** Adds each jar of dmHome/drivers/jdbc (once) to a class loader and registers the drivers it declares. */
	public static synchronized void loadJDBCJar(String dmHome) {
		File[] jars = new File(dmHome == null ? "" : dmHome, "drivers/jdbc").listFiles((d, n) -> n.endsWith(".jar"));
		if (jars == null) {
			return;
		}
		for (File jar : jars) {
			if (!LOADED.add(jar.getAbsolutePath())) {
				continue;
			}
			try {
				URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, LoadJDBCUtil.class.getClassLoader());
				for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
					if (driver.getClass().getClassLoader() == loader) {
						DriverManager.registerDriver(new Shim(driver));
					}
				}
			} catch (MalformedURLException | SQLException | java.util.ServiceConfigurationError e) {
				LOADED.remove(jar.getAbsolutePath());
			}
		}
	}

	public static Connection getConnection(String url, String user, String password) throws SQLException {
		return DriverManager.getConnection(url, user, password);
	}

	/** DriverManager only hands out drivers visible to the caller's class loader: this one is, and delegates. */
	private static class Shim implements Driver {
		private final Driver d;

		Shim(Driver d) { this.d = d; }
		public Connection connect(String url, Properties info) throws SQLException { return d.connect(url, info); }
		public boolean acceptsURL(String url) throws SQLException { return d.acceptsURL(url); }
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException { return d.getPropertyInfo(url, info); }
		public int getMajorVersion() { return d.getMajorVersion(); }
		public int getMinorVersion() { return d.getMinorVersion(); }
		public boolean jdbcCompliant() { return d.jdbcCompliant(); }
		public Logger getParentLogger() throws SQLFeatureNotSupportedException { return d.getParentLogger(); }
	}
}
