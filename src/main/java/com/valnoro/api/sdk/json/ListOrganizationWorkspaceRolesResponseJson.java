package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ListOrganizationWorkspaceRolesResponseJson extends BaseJson {
    private String acronym;
    private String description;
    private Boolean isBuiltIn;
    private String name;
    private String roomCapabilities;
    private String uuid;

    public String getAcronym() {
        return acronym;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getIsBuiltIn() {
        return isBuiltIn;
    }

    public String getName() {
        return name;
    }

    public String getRoomCapabilities() {
        return roomCapabilities;
    }

    public String getUuid() {
        return uuid;
    }
}
