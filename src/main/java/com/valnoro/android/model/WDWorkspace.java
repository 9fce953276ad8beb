/*
 * Adapts a server workspace record to the folder-and-document container model, so a workspace can
 * sit in the same lists as folders and documents. Most getters read straight through to the
 * wrapped JSON. Folder-only fields such as the CMIS folder, parent, shared folder, permission
 * inheritance and read confirmation return null, and hasSubFolder always reports true.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

/**
 * A workspace shown among folders and documents, over the server's WorkspaceInfoJson.
 */
public class WDWorkspace extends WDContainer {

    private static final long serialVersionUID = 1L;

    private final WorkspaceInfoJson mWorkspace;

    public WDWorkspace(WorkspaceInfoJson workspace) {
        mWorkspace = workspace;
    }

    public WorkspaceInfoJson getWorkspaceJson() {
        return mWorkspace;
    }

    public String getWorkspaceId() {
        return mWorkspace.getId();
    }

    public Set<WorkspaceCapabilityType> getWorkspaceCapabilities() {
        return mWorkspace.getRoomCapabilities();
    }

    /**
     * A workspace is its own room, so the room and the workspace id are the same value.
     */
    @Override public String getRoom() { return mWorkspace.getId(); }
    @Override public String getType() { return "WORKSPACE"; }
    @Override public String getGuid() { return mWorkspace.getUuid(); }
    /**
     * The GUID always comes from the wrapped JSON's UUID, so a value set here is dropped.
     */
    @Override public void setGuid(String value) { }
    @Override public String getName() { return mWorkspace.getName(); }
    @Override public String getCmisFolder() { return null; }
    @Override public boolean hasSubFolder() { return true; }
    @Override public String getSharedFolderId() { return null; }
    @Override public Boolean getStarred() { return mWorkspace.getStarred(); }
    @Override public Boolean getIsPermsInherited() { return null; }
    @Override public Boolean getReadConfirmation() { return null; }
    @Override public Integer getParentFolderId() { return null; }
    @Override public Date getCreationDate() { return mWorkspace.getCreationDate(); }
    /**
     * The update date is when a file in the workspace last changed, not when the workspace record
     * itself changed.
     */
    @Override public Date getLastUpdateDate() { return mWorkspace.getLastFileModifiedDate(); }
    @Override public Integer getId() {
        try {
            // Workspace ids are strings, so "42" gives 42, while a non-numeric or null id makes
            // valueOf throw NumberFormatException and yields null.
            return Integer.valueOf(mWorkspace.getId());
        } catch (NumberFormatException e) {
            return null;
        }
    }
    @Override public String getFolder() { return null; }
    @Override public BaseJson getItemJson() { return mWorkspace; }
}
