/*
 * Checked exception for a password problem; it adds no state beyond a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 密码异常
 */
public class passwordException extends Exception{
	
	private static final long serialVersionUID = 7677693059429599922L;

	public passwordException() {
		super();
	}

	public passwordException(String message) {
		super(message);
	}
}
