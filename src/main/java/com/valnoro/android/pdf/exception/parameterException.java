/*
 * Checked exception for a parameter that fails its requirements; it holds only a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 参数不合乎要求
 */
public class parameterException extends Exception{
	
	private static final long serialVersionUID = -5078779351560862303L;

	public parameterException() {
		super();
	}

	public parameterException(String message) {
		super(message);
	}
}
