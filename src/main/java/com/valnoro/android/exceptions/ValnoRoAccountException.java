package com.valnoro.android.exceptions;

import android.accounts.AccountsException;

import com.valnoro.android.common.ResultCode;

/**
 * Account failure carrying an optional ResultCode and a flag that says whether the message is a
 * server detail message.
 */
public class ValnoRoAccountException extends AccountsException {

    private static final long serialVersionUID = -2756660907315033273L;
    /**
     * Stays null for the cause-only and message-and-cause constructors, so getResultCode callers
     * must handle null.
     */
    private ResultCode mResultCode = null;

    /**
     * @return the mResultCode
     */
    public ResultCode getResultCode() {
        return mResultCode;
    }
    private boolean mIsJSONErrorMessage = false;
    /**
     * Constructs a ValnoRoAccountException with the specified result code. The message is set to null by default.
     *
     * @param resultCode The result code for this exception.
     */
    public ValnoRoAccountException(ResultCode resultCode) {
        super();
        mResultCode = resultCode;
    }
    /**
     * Constructs a ValnoRoAccountException with the specified cause.
     *
     * @param cause The cause for this exception.
     */
    public ValnoRoAccountException(Throwable cause) {
        super(cause);
    }

    /**
     * See AccountsException() for description of this constructor.
     *
     * @param message The detail message for this exception.
     * @param cause The cause for this exception.
     */
    public ValnoRoAccountException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a ValnoRoAccountException with the specified detail message. There is no cause associated with this
     * exception; thus the cause is set to null by default.
     *
     * @param errorMessage The detail message for the error.
     * @param isJSONErrorMessage whether the detail message came from a server error message
     * @param error The result code for this exception.
     */
    public ValnoRoAccountException(String errorMessage, boolean isJSONErrorMessage, ResultCode error) {
        super(errorMessage);
        this.mIsJSONErrorMessage = isJSONErrorMessage;
        this.mResultCode = error;
    }

    /**
     * True only when the three-argument constructor got true; ValnoRoAPIManager then wraps the
     * message in an ErrorMessage with status 400.
     */
    public boolean isJSONErrorMessage() {
        return mIsJSONErrorMessage;
    }
}
