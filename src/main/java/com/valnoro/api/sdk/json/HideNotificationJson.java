/*
 * Write-only request to hide notifications, carrying an all-notifications flag, a filter string
 * and a set of notification UUIDs.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class HideNotificationJson extends BaseJson {
    /**
     * Primitive, so false unless set.
     */
    private boolean allNotifications;
    private String filter;
    private Set<String> notificationUuids;

    public void setAllNotifications(boolean allNotifications) {
        this.allNotifications = allNotifications;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setNotificationUuids(Set<String> notificationUuids) {
        this.notificationUuids = notificationUuids;
    }
}
