/*
 * Base bean of the product tree components; it holds only a locale string and its accessors.
 */
package com.installshield.product;

/**
 * A component of the product tree.
 */
public class GenericSoftwareObject {

	private String locale;

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
