/*
 * Dialog failure carrying a message; it extends Throwable, so catch (Exception) does not catch it.
 */
package com.vellalin.error;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
