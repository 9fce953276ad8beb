package com.valnoro.api.sdk;

/**
 * An error the server reported: its action (type), text and code. Serializable, as it travels in
 * Bundles.
 */
public class ValnoroSDKException extends Exception {
    private static final long serialVersionUID = 1L;

    private final String errorType;
    private final String errorText;
    private final int errorCode;

    public ValnoroSDKException(String errorType, String errorText, int errorCode) {
        super(errorText);
        this.errorType = errorType;
        this.errorText = errorText;
        this.errorCode = errorCode;
    }

    /**
     * For errors the app detects itself; they carry no server code (0).
     */
    protected ValnoroSDKException(String errorType, Throwable cause) {
        super(errorType, cause);
        this.errorType = errorType;
        this.errorText = null;
        this.errorCode = 0;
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
