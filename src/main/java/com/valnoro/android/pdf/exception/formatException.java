/*
 * Checked exception for a bad file format; it adds no state beyond a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 文件格式错误
 */
public class formatException extends Exception{
	
	private static final long serialVersionUID = -8233216374385182599L;

	public formatException() {
		super();
	}

	public formatException(String message) {
		super(message);
	}
}
