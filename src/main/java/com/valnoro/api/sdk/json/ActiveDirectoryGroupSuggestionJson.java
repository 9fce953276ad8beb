/*
 * Exposes a group suggestion's guid, location and name through getters only; with no setters, this
 * code cannot change them after creation.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ActiveDirectoryGroupSuggestionJson extends BaseJson {
    private String activeDirectoryGroupGuid;
    private String location;
    private String name;

    public String getActiveDirectoryGroupGuid() {
        return activeDirectoryGroupGuid;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }
}
