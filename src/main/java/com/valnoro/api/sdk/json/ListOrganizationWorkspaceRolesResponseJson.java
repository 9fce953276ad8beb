/*
 * Read-only description of one workspace role: its acronym, name, description, uuid, a built-in
 * flag and a set of WorkspaceCapabilityType values.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListOrganizationWorkspaceRolesResponseJson extends BaseJson {
    private String acronym;
    private String description;
    /**
     * Boxed Boolean, so getIsBuiltIn can return null and callers must unbox it with care.
     */
    private Boolean isBuiltIn;
    private String name;
    private Set<WorkspaceCapabilityType> roomCapabilities;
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

    public Set<WorkspaceCapabilityType> getRoomCapabilities() {
        return roomCapabilities;
    }

    public String getUuid() {
        return uuid;
    }
}
