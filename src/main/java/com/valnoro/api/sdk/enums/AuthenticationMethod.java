/*
 * Sign-in methods: SAML, user and password, or several methods together.
 */
package com.valnoro.api.sdk.enums;

public enum AuthenticationMethod {
    MULTI_METHODS,
    SAML,
    USER_PASSWORD
}
