/*
 * Checked exception for a general error; it carries only an optional message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 错误
 */
public class errorException extends Exception{

	private static final long serialVersionUID = 5254980548302558473L;

	public errorException() {
		super();
	}
	
	public errorException(String message) {
		super(message);
	}
}
