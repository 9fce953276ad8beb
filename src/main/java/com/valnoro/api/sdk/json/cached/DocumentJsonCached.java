/*
 * Serves a document's attributes from the attribute map that BaseJson keeps. Every getter but
 * getCacheStatus hands straight to getFromMapAndUpdateAttribute. That method takes the property
 * name from the calling getter (getDocumentName reads "documentName"), returns a value already set
 * on the field, or else converts the map entry to the getter's return type and stores it in the
 * field. Because the name comes from the caller's stack frame, each getter must call that method
 * itself and keep its bean property's name. getCacheStatus first maps the cache's status names and
 * then falls back to the same lookup.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.DocumentCurrentVersionJson;
import com.valnoro.api.sdk.json.DocumentExternalRepositoryDataJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;

import java.util.Date;

/**
 * Reads the attributes of a {@link DocumentJson} from the cached attribute map.
 */
public class DocumentJsonCached extends DocumentJson {
    /**
     * Set while getCacheStatus reads the map. getMap may build the map by serializing this object
     * through its getters, which calls getCacheStatus again; the flag sends that nested call to
     * the superclass getter instead of recursing. Being transient, it is left out of Java
     * serialization.
     */
    private transient boolean readingCacheStatus;
    /** DocumentJson's defaults are for documents the app builds; here they would hide the map's values. */
    public DocumentJsonCached() {
        // These fields must be null for the map to be read, because getFromMapAndUpdateAttribute
        // returns a non-null field before it looks at the map.
        setCollaboration(null);
        setDownloadPdfSize(null);
        setDownloadSize(null);
    }

    @Override
    public DocumentAccessLevel getAccessLevel() {
        // The map entry is matched to an enum constant by name; a name with no matching constant
        // gives null.
        return (DocumentAccessLevel) this.getFromMapAndUpdateAttribute();
    }

    /**
     * The cache keeps the list's status name under "cacheStatus": content not in the cache (not cached, or kept
     * offline and still pending) is NOT_EXIST here, content kept offline and there is none.
     */
    @Override
    public CacheDocumentStatus getCacheStatus() {
        if (readingCacheStatus)
            return super.getCacheStatus();
        Object status;
        readingCacheStatus = true;
        try {
            // Uses getMap rather than the raw field, so the map is built on first use if it was
            // not set; later getters, which read the map field directly, then see it too.
            status = getMap().get("cacheStatus");
        } finally {
            readingCacheStatus = false;
        }
        // These names are checked before the field, so they win over a status set on the object;
        // for example, "PENDING" gives NOT_EXIST.
        if ("NOT_CACHED".equals(status) || "PENDING".equals(status))
            return CacheDocumentStatus.NOT_EXIST;
        // Any other value, including a missing key, goes through the usual lookup, where the field
        // wins and otherwise the name is matched to a CacheDocumentStatus constant.
        return "AVAILABLE_IN_CACHE".equals(status) ? null : (CacheDocumentStatus) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getCollaboration() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getDocumentName() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getEditorUrl() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public DocumentExternalRepositoryDataJson getExternalRepositoryData() {
        // A nested map becomes the Cached class from the .cached package of its type when one
        // exists, honouring an "@class" name that is a subtype of the declared type. Otherwise
        // Jackson builds the object, and the map is attached to it.
        return (DocumentExternalRepositoryDataJson) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFilename() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolder() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getFolderId() {
        // Any numeric entry is narrowed with intValue, so a Double 12.0 gives 12.
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getGuid() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getLastUpdateDate() {
        // Epoch milliseconds become a Date directly; text is parsed with Jackson's StdDateFormat
        // as ISO-8601.
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getLastUpdated() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getLockingUserAddress() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getModifiedDate() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getName() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getOnlineEditorUrl() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getOriginalSize() {
        // An Integer entry such as 512 is widened to 512L by the conversion, so this cast holds.
        return (Long) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public PermissionsToUserJson getPermissionsJson() {
        // Reads the key "permissionsJson", derived from this getter's name.
        return (PermissionsToUserJson) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getReadAcknowledged() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getReadConfirmation() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getRoom() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getStarred() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getStarredDate() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFolderUuid() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSender() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getRead() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsPermsInherited() {
        // The name starts with "get", not "is", so the key is "isPermsInherited".
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getOpenToAnyone() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getPendingRequests() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getRecentlyViewed() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getLastActionType() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getViewerUrl() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getUrl() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getExpires() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Date getCreationDate() {
        return (Date) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getLastVersionUploaderUserAddress() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getPdfConversionStatus() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getContentType() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getId() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getDownloadSize() {
        return (Long) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getDownloadPdfSize() {
        return (Long) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getPreviewUrl() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Float getScore() {
        // A Double such as 0.75 is narrowed to Float by floatValue.
        return (Float) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public DocumentAnnotationsListJson getAnnotationsList() {
        return (DocumentAnnotationsListJson) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getPercentCompleted() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getConvertedName() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getNumOfVersions() {
        return (Integer) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getSecureTransferFile() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsFoundInContent() {
        return (Boolean) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public String getModifiedBy() {
        return (String) this.getFromMapAndUpdateAttribute();
    }

    @Override
    public DocumentCurrentVersionJson getDocumentCurrentVersion() {
        return (DocumentCurrentVersionJson) this.getFromMapAndUpdateAttribute();
    }
}
