/*
 * Three room roles, from admin through contributor down to viewer.
 */
package com.valnoro.api.sdk.enums;

public enum RoomAccessLevel {
    ADMIN,
    CONTRIBUTOR,
    VIEWER
}
