/*
 * Implemented by objects that report their own install location as a string.
 */
package com.installshield.product;

/**
 * An object that names its own install location.
 */
public interface Locatable {

	public String getInstallLocation();
}
