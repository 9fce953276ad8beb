/*
 * Checked exception for a page that has not yet been parsed; it holds only a message.
 */
package com.valnoro.android.pdf.exception;

/**
 *请求的页面尚未解析。
 */
public class unparsedPageException extends Exception{
	
	private static final long serialVersionUID = -8888918295071067995L;

	public unparsedPageException() {
		super();
	}

	public unparsedPageException(String message) {
		super(message);
	}
}
