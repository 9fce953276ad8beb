/*
 * Viewing reach, from recipients only, to their domain, to everyone.
 */
package com.valnoro.api.sdk.enums;

public enum WhoCanView {
    RECEIPIENTS_ONLY,
    ANYONE_WITH_RECEIPIENTS_DOMAIN,
    EVERYONE
}
