/*
 * Description of a workspace as read back. It covers identity (id, uuid, name, root folder uuid),
 * creator and dates, access level, a capability set, starring, a file count, external repository
 * and site data, and several boolean flags. Only accessLevel, id, name, roomCapabilities, starred
 * and totalFilesCount have setters; most other fields have only getters.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class WorkspaceInfoJson extends BaseJson {
    private RoomAccessLevel accessLevel;
    /**
     * These Dates are mutable java.util.Date instances returned by reference, so changing a
     * returned one changes this object.
     */
    private Date creationDate;
    private PermittedEntityJson creator;
    private String description;
    /**
     * This is a Boolean, not a boolean, so it can be null when never filled, and callers must
     * handle that before unboxing.
     */
    private Boolean enabledWorkspaceNotifications;
    private ExternalRepositoryIdResultJson externalIdentifier;
    // read from getMap() by ValnoroUtils.isExternalRepositoryNotAuthenticated; a field so list items keep it
    private Boolean externalRepositoryAuthenticated;
    private RoomExternalRepositoryDataJson externalRepositoryData;
    private ExternalSiteDataJson externalSiteDataJson;
    /**
     * id and uuid are separate strings; id can be set, but uuid cannot.
     */
    private String id;
    private Date lastFileModifiedDate;
    private String name;
    /**
     * A set of WorkspaceCapabilityType values; setRoomCapabilities replaces the whole set with the
     * caller's reference.
     */
    private Set<WorkspaceCapabilityType> roomCapabilities;
    private String rootFolderUuid;
    /**
     * starred is a nullable Boolean, while starredDate is a separate Date with no setter, so
     * setStarred does not update starredDate.
     */
    private Boolean starred;
    private Date starredDate;
    private Integer totalFilesCount;
    private String uuid;
    /**
     * The four flags below are primitives, so each reads false unless filled, and none of them has
     * a setter.
     */
    private boolean explicit;
    private boolean explicitRoom;
    private boolean forcePin;
    private boolean personalWorkspaceFlag;

    public RoomAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(RoomAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public PermittedEntityJson getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getEnabledWorkspaceNotifications() {
        return enabledWorkspaceNotifications;
    }

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public RoomExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public ExternalSiteDataJson getExternalSiteDataJson() {
        return externalSiteDataJson;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getLastFileModifiedDate() {
        return lastFileModifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<WorkspaceCapabilityType> getRoomCapabilities() {
        return roomCapabilities;
    }

    public void setRoomCapabilities(Set<WorkspaceCapabilityType> roomCapabilities) {
        this.roomCapabilities = roomCapabilities;
    }

    public String getRootFolderUuid() {
        return rootFolderUuid;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public Date getStarredDate() {
        return starredDate;
    }

    public Integer getTotalFilesCount() {
        return totalFilesCount;
    }

    public void setTotalFilesCount(Integer totalFilesCount) {
        this.totalFilesCount = totalFilesCount;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public boolean isExplicitRoom() {
        return explicitRoom;
    }

    public boolean isForcePin() {
        return forcePin;
    }

    public boolean isPersonalWorkspaceFlag() {
        return personalWorkspaceFlag;
    }
}
