package com.valnoro.api.sdk;

/**
 * An error the server reported: its action (type), text and code. Serializable, as it travels in
 * Bundles.
 */
public class ValnoroSDKException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorType;
    private final String errorText;
    private final Integer errorCode;

    public ValnoroSDKException(String errorType, String errorText, int errorCode) {
        super(errorText);
        this.errorType = errorType;
        this.errorText = errorText;
        this.errorCode = errorCode;
    }

    protected ValnoroSDKException(String errorType, Throwable cause) {
        super(errorType, cause);
        this.errorType = errorType;
        this.errorText = null;
        this.errorCode = null;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorText() {
        return errorText;
    }

    @Override
    public String getMessage() {
        return "type=" + errorType + ", text=" + errorText + ", code=" + errorCode;
    }
}
