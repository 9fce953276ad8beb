/*
 * Holds the data for a new room: its name, description, administrators, a PIN flag and a
 * personal-workspace string, all set through setters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

public class CreateRoomJson extends BaseJson {
    /**
     * This is a List, so the same administrator may appear more than once. The setter keeps the
     * caller's list reference rather than a copy.
     */
    private List<String> administrators;
    private String description;
    /**
     * This is a primitive boolean, so it stays false unless setForcePin(true) is called.
     */
    private boolean forcePin;
    private String name;
    private String personalWorkspace;

    public void setAdministrators(List<String> administrators) {
        this.administrators = administrators;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setForcePin(boolean forcePin) {
        this.forcePin = forcePin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonalWorkspace(String personalWorkspace) {
        this.personalWorkspace = personalWorkspace;
    }
}
