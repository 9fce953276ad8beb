/*
 * Wraps one server DocumentJson so that a document can be handled through the same
 * FolderOrDocument interface as folders. Nearly every getter and setter passes straight through to
 * the wrapped JSON. Changes made here, such as a new guid, lock holder or PDF conversion status,
 * therefore land in that object and are seen by anything else holding it. A few answers are fixed:
 * the type is DOCUMENT, and it is never a folder and has no subfolder, status or shared-folder
 * data. The constructor restores the offline cache state from the JSON's attribute map.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

/**
 * A document, over the server's DocumentJson. The cache keeps the offline state under
 * "cacheStatus" in the JSON's attribute map.
 */
public class WDFile extends FolderOrDocument {

    /**
     * Fixed serialization id, so serialized instances stay readable as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The single source of all document data; the reference is final, but the object is changed
     * through the setters.
     */
    private final DocumentJson mDocument;

    /**
     * document must not be null, because its attribute map is read at once.
     */
    public WDFile(DocumentJson document) {
        mDocument = document;
        // Converted with toString and valueOf, so the map entry must print as the name of a
        // CacheStatus constant.
        Object cacheStatus = document.getMap().get("cacheStatus");
        // With no entry, the inherited cacheStatus field keeps its starting value.
        if (cacheStatus != null) {
            try {
                this.cacheStatus = CacheStatus.valueOf(cacheStatus.toString());
            } catch (IllegalArgumentException e) {
                this.cacheStatus = CacheStatus.NOT_CACHED;
            }
        }
    }

    public DocumentJson getDocumentJson() {
        return mDocument;
    }

    public String getEditorUrl() {
        return mDocument.getEditorUrl();
    }

    public String getOnlineEditorUrl() {
        return mDocument.getOnlineEditorUrl();
    }

    public String getLockingUserAddress() {
        return mDocument.getLockingUserAddress();
    }

    /**
     * Writes into the wrapped JSON, so the new lock holder is visible to every holder of that
     * DocumentJson.
     */
    public void setLockingUserAddress(String address) {
        mDocument.setLockingUserAddress(address);
    }

    @Override public String getSender() { return mDocument.getSender(); }
    @Override public String getRoom() { return mDocument.getRoom(); }
    @Override public Date getLastUpdated() { return mDocument.getLastUpdateDate(); }
    /**
     * Fixed type string; WDFolder answers FOLDER.
     */
    @Override public String getType() { return "DOCUMENT"; }
    @Override public String getGuid() { return mDocument.getGuid(); }
    @Override public void setGuid(String value) { mDocument.setGuid(value); }
    @Override public DocumentAccessLevel getAccessLevel() { return mDocument.getAccessLevel(); }
    /**
     * Status is not read from the JSON, so a document reports null.
     */
    @Override public Status getStatus() { return null; }
    @Override public boolean isFolder() { return false; }
    @Override public String getName() { return mDocument.getName(); }
    /** In a CMIS workspace the document's path there, file name included (the path part of its guid). */
    @Override public String getCmisFolder() { return ValnoroSdkCmis.isWorkspaceCmis(getRoom()) ? ValnoroSdkCmis.getPathFromGuid(getGuid()) : null; }
    @Override public PermissionsToUserJson getPermissionsJson() { return mDocument.getPermissionsJson(); }
    @Override public boolean hasSubFolder() { return false; }
    /**
     * A document has no shared-folder data, so these getters give null.
     */
    @Override public String getSharedFolderId() { return null; }
    @Override public String getSharedFolderEmail() { return null; }
    @Override public Date getSharedFolderTimeInvited() { return null; }
    @Override public Boolean getRead() { return mDocument.getRead(); }
    @Override public Boolean getStarred() { return mDocument.getStarred(); }
    @Override public Boolean getIsPermsInherited() { return mDocument.getIsPermsInherited(); }
    @Override public Boolean getOpenToAnyone() { return mDocument.getOpenToAnyone(); }
    @Override public Boolean getReadConfirmation() { return mDocument.getReadConfirmation(); }
    @Override public Boolean getReadAcknowledged() { return mDocument.getReadAcknowledged(); }
    @Override public Integer getPendingRequests() { return mDocument.getPendingRequests(); }
    @Override public Date getRecentlyViewed() { return mDocument.getRecentlyViewed(); }
    @Override public String getLastActionType() { return mDocument.getLastActionType(); }
    @Override public String getViewerUrl() { return mDocument.getViewerUrl(); }
    @Override public String getUrl() { return mDocument.getUrl(); }
    @Override public Integer getParentFolderId() { return mDocument.getFolderId(); }
    @Override public Date getExpires() { return mDocument.getExpires(); }
    @Override public Date getCreationDate() { return mDocument.getCreationDate(); }
    /**
     * getLastUpdated and getLastUpdateDate both give the JSON's last update date, while this
     * getter reads the JSON's separate modified date.
     */
    @Override public Date getModifiedDate() { return mDocument.getModifiedDate(); }
    @Override public String getLastVersionUploaderUserAddress() { return mDocument.getLastVersionUploaderUserAddress(); }
    @Override public Long getOriginalSize() { return mDocument.getOriginalSize(); }
    @Override public Date getLastUpdateDate() { return mDocument.getLastUpdateDate(); }
    @Override public String getPdfConversionStatus() { return mDocument.getPdfConversionStatus(); }
    @Override public void setPdfConversionStatus(String status) { mDocument.setPdfConversionStatus(status); }
    @Override public String getContentType() { return mDocument.getContentType(); }
    @Override public Integer getId() { return mDocument.getId(); }
    @Override public Long getDownloadSize() { return mDocument.getDownloadSize(); }
    @Override public Long getDownloadPdfSize() { return mDocument.getDownloadPdfSize(); }
    @Override public DocumentCurrentVersionJson getDocumentCurrentVersion() { return mDocument.getDocumentCurrentVersion(); }
    @Override public void setDocumentCurrentVersion(DocumentCurrentVersionJson json) { mDocument.setDocumentCurrentVersion(json); }
    @Override public String getPreviewUrl() { return mDocument.getPreviewUrl(); }
    @Override public Float getScore() { return mDocument.getScore(); }
    @Override public String getSharedFolderModifiedBy() { return null; }
    @Override public DocumentAnnotationsListJson getAnnotationsList() { return mDocument.getAnnotationsList(); }
    @Override public String getDocumentName() { return mDocument.getDocumentName(); }
    @Override public String getFolder() { return mDocument.getFolder(); }
    @Override public Boolean getCollaboration() { return mDocument.getCollaboration(); }
    @Override public void setCollaboration(Boolean value) { mDocument.setCollaboration(value); }
    @Override public String getFilename() { return mDocument.getFilename(); }
    @Override public Integer getPercentCompleted() { return mDocument.getPercentCompleted(); }
    @Override public String getConvertedName() { return mDocument.getConvertedName(); }
    @Override public Integer getNumOfVersions() { return mDocument.getNumOfVersions(); }
    @Override public Boolean isSecureTransferFile() { return mDocument.getSecureTransferFile(); }
    @Override public Boolean getIsFoundInContent() { return mDocument.getIsFoundInContent(); }
    /**
     * Exposes the wrapped DocumentJson itself as the generic item JSON, the same object that
     * getDocumentJson returns.
     */
    @Override public BaseJson getItemJson() { return mDocument; }
}
