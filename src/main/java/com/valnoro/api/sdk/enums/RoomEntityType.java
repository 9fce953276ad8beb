/*
 * Four entity kinds in a room: users, groups, domains, directory groups.
 */
package com.valnoro.api.sdk.enums;

public enum RoomEntityType {
    ACTIVE_DIRECTORY_GROUP,
    DOMAIN,
    GROUP,
    USER
}
