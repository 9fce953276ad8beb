/*
 * Carries type INTERNAL_SERVER_ERROR with null text, no cause and error code 0, set through the
 * protected base constructor.
 */
package com.valnoro.api.sdk;

/**
 * The server answered 502 (bad gateway).
 */
public class ValnoRoInternalServerException extends ValnoroSDKException {
    private static final long serialVersionUID = 1L;

    public ValnoRoInternalServerException() {
        super("INTERNAL_SERVER_ERROR", null);
    }
}
