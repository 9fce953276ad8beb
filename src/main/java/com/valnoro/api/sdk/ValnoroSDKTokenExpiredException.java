package com.valnoro.api.sdk;

/**
 * The token is missing or the server rejected it as expired or invalid.
 */
public class ValnoroSDKTokenExpiredException extends ValnoroSDKException {
    private static final long serialVersionUID = 1L;

    public ValnoroSDKTokenExpiredException() {
        super("TOKEN_EXPIRED", null);
    }
}
