/*
 * FULL is the only access level this enum can express.
 */
package com.valnoro.api.sdk.enums;

public enum DocumentAccessLevel {
    FULL
}
