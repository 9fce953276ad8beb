/*
 * Checked exception for a license that is not valid; it holds only a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 无效 license
 */
public class invalidLicenseException extends Exception{
	
	private static final long serialVersionUID = -3405776690109175868L;

	public invalidLicenseException() {
		super();
	}

	public invalidLicenseException(String message) {
		super(message);
	}
}
