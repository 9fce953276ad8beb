/*
 * Plain data holder for a workspace in the older listings: its name and whether it is the user's
 * personal workspace, with nothing computed.
 */
package com.valnoro.android.model;

/**
 * A workspace as the older client lists it.
 */
public class Workspace extends BaseModel {

    private String name;
    private boolean personalWorkspaceFlag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getPersonalWorkspaceFlag() {
        return personalWorkspaceFlag;
    }

    public void setPersonalWorkspaceFlag(boolean personalWorkspaceFlag) {
        this.personalWorkspaceFlag = personalWorkspaceFlag;
    }
}
