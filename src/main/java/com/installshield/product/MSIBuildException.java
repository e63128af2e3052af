/*
 * Checked exception with a message, thrown by the directory and file creation methods of
 * MSIProductBuilderSupport.
 */
package com.installshield.product;

public class MSIBuildException extends Exception {

	public MSIBuildException(String message) {
		super(message);
	}
}
