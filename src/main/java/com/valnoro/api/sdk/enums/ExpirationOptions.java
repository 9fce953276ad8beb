/*
 * Expiration choices: the default, never expiring, or a specific setting.
 */
package com.valnoro.api.sdk.enums;

public enum ExpirationOptions {
    DEFAULT,
    NEVER,
    SPECIFIC
}
