/*
 * One constant, selecting embedded notifications for items shared with the user.
 */
package com.valnoro.api.sdk.enums;

public enum EmbeddedNotificationsFilter {
    SHARED_WITH_ME
}
