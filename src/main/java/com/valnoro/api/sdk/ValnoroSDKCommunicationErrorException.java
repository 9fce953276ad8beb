package com.valnoro.api.sdk;

/**
 * The server could not be reached or the connection failed.
 */
public class ValnoroSDKCommunicationErrorException extends ValnoroSDKException {
    private static final long serialVersionUID = 1L;

    public ValnoroSDKCommunicationErrorException() {
        super("COMMUNICATION_ERROR", null);
    }

    public ValnoroSDKCommunicationErrorException(Exception cause) {
        super("COMMUNICATION_ERROR", cause);
    }
}
