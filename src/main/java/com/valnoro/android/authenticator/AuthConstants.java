package com.valnoro.android.authenticator;

/**
 * Values stored with an account (user data "authType").
 */
public interface AuthConstants {

    enum AuthType {
        EMAIL, OAUTH
    }
}
