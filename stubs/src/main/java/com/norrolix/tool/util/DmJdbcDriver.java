/* Stand-in for the database's JDBC driver: takes jdbc:dm://host:port?... and hands the login on to PostgreSQL at that host and port. */
package com.norrolix.tool.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class DmJdbcDriver implements Driver {
	private static final String PREFIX = "jdbc:dm:";

	static {
		try {
			DriverManager.registerDriver(new DmJdbcDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	/** jdbc:dm://host:port?opts -> jdbc:postgresql://host:port/postgres with the same user and password; the options are ignored. */
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String rest = url.substring(PREFIX.length());
		rest = rest.startsWith("//") ? rest.substring(2) : rest;
		int end = rest.length();
		for (char c : new char[] {'?', '/'}) {
			if (rest.indexOf(c) >= 0) {
				end = Math.min(end, rest.indexOf(c));
			}
		}
		String hostPort = rest.substring(0, end);
		if (hostPort.isEmpty()) {
			throw new SQLException("No host in " + url);
		}
		// Only user and password from info reach PostgreSQL, and the URL is cut at the first '?'
		// or '/', so "//h:5236/x?y" still logs in to database postgres at h:5236, unlike a DM
		// driver.
		Properties login = new Properties();
		for (String key : new String[] {"user", "password"}) {
			if (info != null && info.getProperty(key) != null) {
				login.setProperty(key, info.getProperty(key));
			}
		}
		return new org.postgresql.Driver().connect("jdbc:postgresql://" + hostPort + "/postgres", login);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
