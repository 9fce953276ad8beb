/*
 * Adapts one server FolderJson to the folder side of FolderOrDocument, on top of WDContainer's
 * empty answers for document data. Identity, name, room, parent, dates and flags are read from the
 * wrapped JSON, and the folder's uuid serves as its guid.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.HashSet;

/**
 * A folder of a workspace, over the server's FolderJson.
 */
public class WDFolder extends WDContainer {

    private static final long serialVersionUID = 1L;

    private final FolderJson mFolder;

    public WDFolder(FolderJson folder) {
        mFolder = folder;
    }

    public FolderJson getFolderJson() {
        return mFolder;
    }

    public String getFolderRole() {
        return mFolder.getFolderRole();
    }

    public HashSet<WorkspaceCapabilityType> getFolderCapabilities() {
        // Returns a new set on each call, so callers can change it without touching the JSON; a
        // null list stays null rather than becoming an empty set.
        return mFolder.getFolderCapabilities() == null ? null : new HashSet<>(mFolder.getFolderCapabilities());
    }

    @Override public String getRoom() { return mFolder.getRoom(); }
    @Override public String getType() { return "FOLDER"; }
    /**
     * The folder's uuid is its guid, and setGuid writes the uuid back into the JSON.
     */
    @Override public String getGuid() { return mFolder.getUuid(); }
    @Override public void setGuid(String value) { mFolder.setUuid(value); }
    @Override public String getName() { return mFolder.getName(); }
    /**
     * In a CMIS workspace this is the folder's full path; otherwise it is null.
     */
    @Override public String getCmisFolder() { return ValnoroSdkCmis.isWorkspaceCmis(mFolder.getRoom()) ? mFolder.getFullPath() : null; }
    /**
     * A null subfolder list and an empty one both mean no subfolder.
     */
    @Override public boolean hasSubFolder() { return mFolder.getSubFolders() != null && !mFolder.getSubFolders().isEmpty(); }
    @Override public String getSharedFolderId() { return null; }
    @Override public Boolean getStarred() { return mFolder.getStarred(); }
    @Override public Boolean getIsPermsInherited() { return mFolder.getIsPermsInherited(); }
    @Override public Boolean getReadConfirmation() { return mFolder.getReadConfirmationRequired(); }
    @Override public Integer getParentFolderId() { return mFolder.getParentId(); }
    /**
     * Always null, because no creation date is read from the JSON.
     */
    @Override public Date getCreationDate() { return null; }
    @Override public Date getLastUpdateDate() { return mFolder.getUpdateDate(); }
    @Override public Integer getId() { return mFolder.getId(); }
    @Override public String getFolder() { return mFolder.getFolder(); }
    @Override public BaseJson getItemJson() { return mFolder; }
}
