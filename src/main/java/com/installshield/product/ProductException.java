/*
 * Checked exception that carries an int error code with the message and an optional cause;
 * getErrorCode reads the code back.
 */
package com.installshield.product;

public class ProductException extends Exception {

	private int errorCode;

	public ProductException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ProductException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
