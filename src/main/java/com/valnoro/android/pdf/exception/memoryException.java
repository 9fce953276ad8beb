/*
 * Checked exception for a lack of memory; it adds no state beyond a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 表明沒有足夠的内存
 */
public class memoryException extends Exception{
	
	private static final long serialVersionUID = 9089324558358476427L;

	public memoryException() {
		super();
	}

	public memoryException(String message) {
		super(message);
	}
}
