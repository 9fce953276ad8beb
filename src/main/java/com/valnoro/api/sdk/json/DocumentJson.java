package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentJson extends BaseJson {
    private DocumentAccessLevel accessLevel;
    private CacheDocumentStatus cacheStatus;
    private Boolean collaboration;
    private String documentCurrentVersion;
    private String documentName;
    private String editorUrl;
    private DocumentExternalRepositoryDataJson externalRepositoryData;
    private String filename;
    private String folder;
    private Integer folderId;
    private String guid;
    private Date lastUpdateDate;
    private String lastUpdated;
    private String lockingUserAddress;
    private Date modifiedDate;
    private String name;
    private String onlineEditorUrl;
    private Long originalSize;
    private PermissionsToUserJson permissionsJson;
    private Boolean readAcknowledged;
    private Boolean readConfirmation;
    private String room;
    private Boolean starred;
    private Date starredDate;
    private String contentType;
    private Long downloadPdfSize;
    private Long downloadSize;
    private Integer id;
    private String url;
    private String folderUuid;

    public DocumentAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public CacheDocumentStatus getCacheStatus() {
        return cacheStatus;
    }

    public Boolean getCollaboration() {
        return collaboration;
    }

    public void setCollaboration(Boolean collaboration) {
        this.collaboration = collaboration;
    }

    public String getDocumentCurrentVersion() {
        return documentCurrentVersion;
    }

    public String getDocumentName() {
        return documentName;
    }

    public void setDocumentName(String documentName) {
        this.documentName = documentName;
    }

    public String getEditorUrl() {
        return editorUrl;
    }

    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public String getLockingUserAddress() {
        return lockingUserAddress;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOnlineEditorUrl() {
        return onlineEditorUrl;
    }

    public Long getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(Long originalSize) {
        this.originalSize = originalSize;
    }

    public PermissionsToUserJson getPermissionsJson() {
        return permissionsJson;
    }

    public Boolean getReadAcknowledged() {
        return readAcknowledged;
    }

    public Boolean getReadConfirmation() {
        return readConfirmation;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public Boolean getStarred() {
        return starred;
    }

    public Date getStarredDate() {
        return starredDate;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setDownloadPdfSize(Long downloadPdfSize) {
        this.downloadPdfSize = downloadPdfSize;
    }

    public void setDownloadSize(Long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFolderUuid(String folderUuid) {
        this.folderUuid = folderUuid;
    }

    public String getFolderUuid() {
        return folderUuid;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }
}
