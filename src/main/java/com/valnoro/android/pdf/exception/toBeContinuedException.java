/*
 * Checked exception for an operation that has not yet finished; it holds only a message.
 */
package com.valnoro.android.pdf.exception;

/**
 * 操作尚未完成
 */
public class toBeContinuedException extends Exception{
	
	private static final long serialVersionUID = -8239562433766138401L;

	public toBeContinuedException() {
		super();
	}

	public toBeContinuedException(String message) {
		super(message);
	}
}
