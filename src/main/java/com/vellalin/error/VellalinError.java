/*
 * SDK error carrying a message, which getMErrorMessage returns unchanged; it extends Throwable,
 * not Exception.
 */
package com.vellalin.error;

public class VellalinError extends Throwable {
	private static final long serialVersionUID = 1L;

	public VellalinError(String message) {
		super(message);
	}

	public String getMErrorMessage() {
		return getMessage();
	}
}
