/* Stand-in for the maker's message catalogue: the classpath bundle "messages"; a missing key gives the key. */
package com.norrolix.common.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE = "messages";

	private static Locale defaultLocale = Locale.getDefault();
	private static ResourceBundle bundle;

	public static synchronized Locale getDefaultLocale() {
		return defaultLocale;
	}

	public static synchronized void setDefaultLocale(Locale locale) {
		defaultLocale = locale == null ? Locale.getDefault() : locale;
		bundle = null;
	}

	public static synchronized String getMessage(String key) {
		try {
			if (bundle == null) {
				bundle = ResourceBundle.getBundle(BUNDLE, defaultLocale);
			}
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** The text of key with {0}, {1}, ... filled from args (java.text.MessageFormat rules). */
	public static String getMessage(String key, Object[] args) {
		String text = getMessage(key);
		try {
			return args == null ? text : new MessageFormat(text, getDefaultLocale()).format(args);
		} catch (IllegalArgumentException e) {
			return text; // not a valid pattern: the plain text
		}
	}
}
