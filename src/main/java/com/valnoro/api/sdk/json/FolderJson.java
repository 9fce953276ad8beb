/*
 * Describes a folder and, through subFolders, the tree below it. It covers identity by id, UUID
 * and path, the parent and room, the folder role and capabilities, inheritance and
 * read-confirmation flags, starred state and dates. Id, parent id, UUID, name, full path, room and
 * starred can be set; the rest is read-only.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class FolderJson extends BaseJson {
    /**
     * Links this folder to an item in an external repository; read-only.
     */
    private ExternalRepositoryIdResultJson externalIdentifier;
    private String folder;
    /**
     * The capability set is returned as stored.
     */
    private Set<WorkspaceCapabilityType> folderCapabilities;
    private String folderRole;
    private String fullPath;
    /**
     * Boxed Integer and Boolean fields stay null when unset, so unboxing getId or getStarred into
     * primitives can throw NullPointerException.
     */
    private Integer id;
    private Boolean isPermsInherited;
    private String name;
    private Integer parentId;
    private Boolean readConfirmationRequired;
    private String room;
    private String roomUUID;
    private Boolean starred;
    private Date starredDate;
    /**
     * Each child is itself a FolderJson, so the tree is walked recursively, and a walk must handle
     * a null list.
     */
    private List<FolderJson> subFolders;
    private Date updateDate;
    private String uuid;

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public String getFolder() {
        return folder;
    }

    public Set<WorkspaceCapabilityType> getFolderCapabilities() {
        return folderCapabilities;
    }

    public String getFolderRole() {
        return folderRole;
    }

    public String getFullPath() {
        return fullPath;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getIsPermsInherited() {
        return isPermsInherited;
    }

    public String getName() {
        return name;
    }

    public Integer getParentId() {
        return parentId;
    }

    public Boolean getReadConfirmationRequired() {
        return readConfirmationRequired;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getRoomUUID() {
        return roomUUID;
    }

    public Boolean getStarred() {
        return starred;
    }

    public Date getStarredDate() {
        return starredDate;
    }

    public List<FolderJson> getSubFolders() {
        return subFolders;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }
}
