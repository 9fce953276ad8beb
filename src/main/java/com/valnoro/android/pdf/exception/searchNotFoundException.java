/*
 * Checked exception raised when a search yields no results; it carries only an optional message.
 */
package com.valnoro.android.pdf.exception;

/**
 * The search has had no results.
 */
public class searchNotFoundException extends Exception{
	
	private static final long serialVersionUID = 4946885427679704403L;

	public searchNotFoundException() {
		super();
	}

	public searchNotFoundException(String message) {
		super(message);
	}
}
