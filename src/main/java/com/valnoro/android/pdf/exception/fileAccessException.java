/*
 * Checked exception for failed file reads or writes; it carries only an optional message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 文件读写异常
 */
public class fileAccessException extends Exception{
	
	private static final long serialVersionUID = -5277884499218555829L;

	public fileAccessException() {
		super();
	}

	public fileAccessException(String message) {
		super(message);
	}
}
