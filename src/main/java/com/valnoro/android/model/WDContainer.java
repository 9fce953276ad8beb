/*
 * Base for folder-like items that answers every document-only question of FolderOrDocument with a
 * neutral value, so subclasses need supply only folder data. Most getters return null, the sizes
 * return 0, isSecureTransferFile returns FALSE, and the setters ignore their input. Dates and
 * names are routed to getLastUpdateDate and getName, which WDFolder supplies from its JSON.
 */
package com.valnoro.android.model;

import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;

import java.util.Date;

/**
 * Common part of folders and workspaces: everything that only a document has is empty.
 */
abstract class WDContainer extends FolderOrDocument {

    /**
     * WDFile answers false here, so this flag separates containers from documents.
     */
    @Override public boolean isFolder() { return true; }
    @Override public String getSender() { return null; }
    @Override public DocumentAccessLevel getAccessLevel() { return null; }
    @Override public Status getStatus() { return null; }
    @Override public PermissionsToUserJson getPermissionsJson() { return null; }
    @Override public String getSharedFolderEmail() { return null; }
    @Override public Date getSharedFolderTimeInvited() { return null; }
    @Override public Boolean getRead() { return null; }
    @Override public Boolean getOpenToAnyone() { return null; }
    @Override public Boolean getReadAcknowledged() { return null; }
    @Override public Integer getPendingRequests() { return null; }
    @Override public Date getRecentlyViewed() { return null; }
    @Override public String getLastActionType() { return null; }
    @Override public String getViewerUrl() { return null; }
    @Override public String getUrl() { return null; }
    @Override public Date getExpires() { return null; }
    /**
     * A container keeps a single update date, so both the modified date and the last-updated date
     * give getLastUpdateDate.
     */
    @Override public Date getModifiedDate() { return getLastUpdateDate(); }
    @Override public Date getLastUpdated() { return getLastUpdateDate(); }
    @Override public String getLastVersionUploaderUserAddress() { return null; }
    /**
     * The sizes are 0 rather than null, so unboxing the result cannot throw.
     */
    @Override public Long getOriginalSize() { return 0L; }
    @Override public String getPdfConversionStatus() { return null; }
    /**
     * Setters for data that only a document stores do nothing here; the value is dropped and the
     * matching getter keeps returning null.
     */
    @Override public void setPdfConversionStatus(String status) { }
    @Override public String getContentType() { return null; }
    @Override public Long getDownloadSize() { return 0L; }
    @Override public Long getDownloadPdfSize() { return 0L; }
    @Override public DocumentCurrentVersionJson getDocumentCurrentVersion() { return null; }
    @Override public void setDocumentCurrentVersion(DocumentCurrentVersionJson json) { }
    @Override public String getPreviewUrl() { return null; }
    @Override public Float getScore() { return null; }
    @Override public String getSharedFolderModifiedBy() { return null; }
    @Override public DocumentAnnotationsListJson getAnnotationsList() { return null; }
    /**
     * The document name and the file name both fall back to the container's own name.
     */
    @Override public String getDocumentName() { return getName(); }
    @Override public Boolean getCollaboration() { return null; }
    @Override public void setCollaboration(Boolean value) { }
    @Override public String getFilename() { return getName(); }
    @Override public Integer getPercentCompleted() { return null; }
    @Override public String getConvertedName() { return null; }
    @Override public Integer getNumOfVersions() { return null; }
    /**
     * FALSE rather than null, unlike the other Boolean answers, so it can be tested without a null
     * check.
     */
    @Override public Boolean isSecureTransferFile() { return Boolean.FALSE; }
    @Override public Boolean getIsFoundInContent() { return null; }
}
