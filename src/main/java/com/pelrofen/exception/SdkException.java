/*
 * Checked exception carrying a message and an optional cause; each constructor only passes its
 * arguments to Exception.
 */
package com.pelrofen.exception;

public final class SdkException extends Exception {

	public SdkException() {
		super();
	}

	public SdkException(String msg) {
		super(msg);
	}

	public SdkException(String msg, Throwable cause) {
		super(msg, cause);
	}

}
