/*
 * Bean that holds the path to another product's installer; ProductServiceUtils.getPrecedence
 * accepts it.
 */
package com.installshield.product;

/**
 * A reference to another product's installer, given by its path.
 */
public class DynamicProductReference {

	private String installer;

	public String getInstaller() {
		return installer;
	}

	public void setInstaller(String installer) {
		this.installer = installer;
	}
}
