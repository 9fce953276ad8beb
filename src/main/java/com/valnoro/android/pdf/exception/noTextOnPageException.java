/*
 * Checked exception for a page that has no text; it carries only an optional message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 当前页面没有文字
 */
public class noTextOnPageException extends Exception{
	
	private static final long serialVersionUID = 8907582728504500920L;

	public noTextOnPageException() {
		super();
	}

	public noTextOnPageException(String message) {
		super(message);
	}
}
