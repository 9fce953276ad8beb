/*
 * A checked exception declared by the native file-access, document-load and render calls; its
 * constructors pass message and cause on to Exception.
 */
package com.valnoro.android.pdf;

public class PDFException extends Exception {
	private static final long serialVersionUID = 1L;

	public PDFException() {
		super();
	}

	public PDFException(String message, Throwable cause) {
		super(message, cause);
	}

	public PDFException(String message) {
		super(message);
	}

	public PDFException(Throwable cause) {
		super(cause);
	}
}
