/*
 * Notification request outcomes: success, already completed, or failed approve or deny.
 */
package com.valnoro.api.sdk.enums;

public enum NotificationError {
    NOTIFICATION_REQUEST_ALREADY_COMPLETED,
    PERMISSION_APPROVE_FAIL,
    PERMISSION_DENIAL_FAIL,
    SUCCESS
}
