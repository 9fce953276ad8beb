package com.valnoro.android.exceptions;

import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.ErrorMessage;

/**
 * Thrown by ValnoRoExceptionMapper for server, permission, not-found, external repository and
 * INVALID_TOKEN codes.
 */
public class ValnoroServerException extends Exception {

    private static final long serialVersionUID = 2473021744898182838L;
    private ErrorMessage mErrorMessage = null;
    private ResultCode mResultCode = null;

    /**
     * @return the mResultCode
     */
    public ResultCode getResultCode() {
        return mResultCode;
    }

    /**
     * Constructs a ValnoroServerException with the specified server error message and result code. There is no
     * detail message and no cause associated with this exception.
     *
     * @param errorMessage The error message for the server error.
     * @param error ValnoRo public Error code
     */
    public ValnoroServerException(ErrorMessage errorMessage, ResultCode error) {
        // getMessage() stays null; the server detail lives only in the ErrorMessage, which may
        // itself be null.
        super();
        this.mErrorMessage = errorMessage;
        this.mResultCode = error;
    }

    public ErrorMessage getErrorMessage() {
        return this.mErrorMessage;
    }
}
