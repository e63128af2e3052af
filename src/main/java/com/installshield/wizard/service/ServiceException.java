/*
 * A checked exception carrying a numeric code that callers test through getErrorCode; the message
 * only repeats that code.
 */
package com.installshield.wizard.service;

/**
 * A failed service call. Codes: 2 the operation failed, 305 not supported on this platform, 316
 * no version information.
 */
public class ServiceException extends Exception {

	private int errorCode;

	public ServiceException(int errorCode) {
		super("service error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
