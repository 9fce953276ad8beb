/*
 * Groups pending permission requests under the document they concern, along with that document's
 * folder, room and file details. The path, guid, name, room fields and request list can be read
 * and written. Content type, folder id, modified date, size and uploader can only be written here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;

public class DocumentPermissionRequestsResultsJson extends BaseJson {
    private String folderPath;
    private String guid;
    private String name;
    /**
     * The list is stored and returned as the same reference, so adding to the list from
     * getPermissionRequests changes this object; it stays null until set.
     */
    private List<DocumentPendingPermissionRequestJson> permissionRequests;
    private Integer roomId;
    private String roomName;
    private String contentType;
    private Integer folderId;
    private Date lastModifiedDate;
    /**
     * Like roomId and folderId, size is boxed, so an unset value is null rather than 0.
     */
    private Long size;
    private String uploadedBy;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DocumentPendingPermissionRequestJson> getPermissionRequests() {
        return permissionRequests;
    }

    public void setPermissionRequests(List<DocumentPendingPermissionRequestJson> permissionRequests) {
        this.permissionRequests = permissionRequests;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public void setUploadedBy(String uploadedBy) {
        this.uploadedBy = uploadedBy;
    }
}
