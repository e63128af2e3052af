/*
 * Reads strings from a named resource bundle for the default locale, optionally formatting them
 * with MessageFormat arguments.
 */
package com.installshield.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Looks strings up in resource bundles.
 */
public class LocalizedStringResolver {

	public static String resolve(String bundle, String key) {
		// A missing bundle or key throws MissingResourceException.
		return ResourceBundle.getBundle(bundle).getString(key);
	}

	/**
	 * The string with {0}, {1} ... replaced by the arguments.
	 */
	public static String resolve(String bundle, String key, String[] args) {
		return MessageFormat.format(resolve(bundle, key), (Object[])args);
	}
}
