/*
 * Checked exception for a wrong status; it adds no state beyond a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 状态异常
 */
public class statusException extends Exception{
	
	private static final long serialVersionUID = 4604677950781984397L;

	public statusException() {
		super();
	}

	public statusException(String message) {
		super(message);
	}
}
