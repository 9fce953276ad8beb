/*
 * Request body switching notifications on or off for the workspace named by workspaceUuid.
 * notificationsEnabled is a primitive, so it is false until it is set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class UserWorkspaceNotificationsSettingsJson extends BaseJson {
    private boolean notificationsEnabled;
    private String workspaceUuid;

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
}
