/*
 * Write-only request carrying a set of UserWorkspaceNotificationsSettingsJson entries; which
 * entries count as duplicates depends on that type's equals and hashCode.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListUserWorkspaceNotificationsSettingsJson extends BaseJson {
    private Set<UserWorkspaceNotificationsSettingsJson> userWorkspaceNotificationsSettings;

    public void setUserWorkspaceNotificationsSettings(Set<UserWorkspaceNotificationsSettingsJson> userWorkspaceNotificationsSettings) {
        this.userWorkspaceNotificationsSettings = userWorkspaceNotificationsSettings;
    }
}
