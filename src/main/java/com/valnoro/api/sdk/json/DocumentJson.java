/*
 * Full record of one document: its names, location, sizes, dates, URLs, permissions and state
 * flags, on top of the current-version data inherited from DocumentInfoJson. It holds no logic:
 * each getter returns its field and each setter stores the value it is given. Every field has a
 * getter, but only some have setters, so the rest can be filled only by code outside these
 * methods.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;

import java.util.Date;

public class DocumentJson extends DocumentInfoJson {
    /**
     * Every object field starts null except collaboration, which starts false, and the two
     * download sizes, which start at 0. Treat the result of any other getter as possibly null.
     */
    private String modifiedBy;
    private Boolean isFoundInContent;
    private Boolean secureTransferFile;
    private Integer numOfVersions;
    private String convertedName;
    private Integer percentCompleted;
    private DocumentAnnotationsListJson annotationsList;
    private Float score;
    private String previewUrl;
    private String pdfConversionStatus;
    private String lastVersionUploaderUserAddress;
    /**
     * creationDate, expires, recentlyViewed and starredDate have getters only, so nothing in this
     * class can change them.
     */
    private Date creationDate;
    private Date expires;
    private String viewerUrl;
    private String lastActionType;
    private Date recentlyViewed;
    private Integer pendingRequests;
    private Boolean openToAnyone;
    private Boolean isPermsInherited;
    private Boolean read;
    private String sender;
    /**
     * accessLevel and cacheStatus are enums, while pdfConversionStatus and lastActionType are free
     * Strings with no set of allowed values here.
     */
    private DocumentAccessLevel accessLevel;
    private CacheDocumentStatus cacheStatus;
    /**
     * This starts at false rather than null, so getCollaboration returns false on a fresh record.
     * setCollaboration(null) still stores null, and unboxing the result after that throws
     * NullPointerException.
     */
    private Boolean collaboration = false;
    /**
     * documentName, filename, name and convertedName are four separate fields. None is derived
     * from another here, so setting one leaves the other three unchanged.
     */
    private String documentName;
    private String editorUrl;
    private DocumentExternalRepositoryDataJson externalRepositoryData;
    private String filename;
    /**
     * folder, folderId and folderUuid are three separate ways to name the containing folder. Each
     * is set on its own, and nothing keeps them consistent.
     */
    private String folder;
    private Integer folderId;
    private String guid;
    /**
     * lastUpdateDate, lastUpdated and modifiedDate are three independent dates, and only
     * modifiedDate has a setter.
     */
    private Date lastUpdateDate;
    private Date lastUpdated;
    private String lockingUserAddress;
    private Date modifiedDate;
    private String name;
    private String onlineEditorUrl;
    /**
     * originalSize starts null while downloadSize and downloadPdfSize start at 0L. Summing sizes
     * on a fresh object therefore needs a null check only for originalSize, although any of the
     * setters can still store null.
     */
    private Long originalSize;
    private PermissionsToUserJson permissionsJson;
    private Boolean readAcknowledged;
    private Boolean readConfirmation;
    private String room;
    private Boolean starred;
    private Date starredDate;
    private String contentType;
    /**
     * Because of the 0L defaults, getDownloadSize() on new DocumentJson() returns 0 rather than
     * null. Calling setDownloadSize(null) replaces that default with null.
     */
    private Long downloadPdfSize = 0L;
    private Long downloadSize = 0L;
    /**
     * id and folderId are boxed Integers. Comparing two of them with == compares references
     * outside the small cached range, so for two separate Integer objects holding 1000, == gives
     * false; use equals instead.
     */
    private Integer id;
    private String url;
    private String folderUuid;

    public DocumentAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public CacheDocumentStatus getCacheStatus() {
        return cacheStatus;
    }

    /**
     * This returns the wrapper as stored. It is false by default, but it is null if
     * setCollaboration(null) was called.
     */
    public Boolean getCollaboration() {
        return collaboration;
    }

    public void setCollaboration(Boolean collaboration) {
        this.collaboration = collaboration;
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

    public Date getLastUpdated() {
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

    /**
     * Boolean getters such as this one, getRead, getOpenToAnyone and getReadConfirmation return
     * wrappers. Using any of them directly in a condition throws NullPointerException when the
     * field is null.
     */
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

    public String getSender() {
        return sender;
    }

    public Boolean getRead() {
        return read;
    }

    public Boolean getIsPermsInherited() {
        return isPermsInherited;
    }

    public Boolean getOpenToAnyone() {
        return openToAnyone;
    }

    public Integer getPendingRequests() {
        return pendingRequests;
    }

    public Date getRecentlyViewed() {
        return recentlyViewed;
    }

    public String getLastActionType() {
        return lastActionType;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public String getUrl() {
        return url;
    }

    public Date getExpires() {
        return expires;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getLastVersionUploaderUserAddress() {
        return lastVersionUploaderUserAddress;
    }

    public String getPdfConversionStatus() {
        return pdfConversionStatus;
    }

    /**
     * The status is stored as free text exactly as given. No enum or check limits it, unlike
     * accessLevel and cacheStatus.
     */
    public void setPdfConversionStatus(String pdfConversionStatus) {
        this.pdfConversionStatus = pdfConversionStatus;
    }

    public String getContentType() {
        return contentType;
    }

    public Integer getId() {
        return id;
    }

    public Long getDownloadSize() {
        return downloadSize;
    }

    public Long getDownloadPdfSize() {
        return downloadPdfSize;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    /**
     * score is a Float and percentCompleted an Integer. Both are nullable, and no range check is
     * made here, so nothing limits percentCompleted to 0 through 100.
     */
    public Float getScore() {
        return score;
    }

    public DocumentAnnotationsListJson getAnnotationsList() {
        return annotationsList;
    }

    public Integer getPercentCompleted() {
        return percentCompleted;
    }

    public String getConvertedName() {
        return convertedName;
    }

    public Integer getNumOfVersions() {
        return numOfVersions;
    }

    public Boolean getSecureTransferFile() {
        return secureTransferFile;
    }

    public Boolean getIsFoundInContent() {
        return isFoundInContent;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    /**
     * Setting starred leaves starredDate unchanged, since starredDate has no setter.
     */
    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    /**
     * The only lock state kept here is this address. No lock flag or lock date is stored alongside
     * it, and null is accepted.
     */
    public void setLockingUserAddress(String lockingUserAddress) {
        this.lockingUserAddress = lockingUserAddress;
    }
}
