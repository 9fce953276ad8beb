/*
 * Six entity kinds: users, groups, group managers, domains, lists, directory groups.
 */
package com.valnoro.api.sdk.enums;

public enum EntityType {
    ACTIVE_DIRECTORY_GROUP,
    DISTRIBUTION_LIST,
    DOMAIN,
    GROUP,
    GROUP_MANAGER,
    USER
}
