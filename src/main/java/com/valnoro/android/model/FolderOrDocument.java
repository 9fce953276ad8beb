/*
 * Abstract base shared by the file, folder and workspace models, so lists and screens can ask any
 * entry the same questions. Subclasses supply the raw properties through the abstract getters.
 * This class derives from them whether an item can be viewed, edited, played or saved offline,
 * using the MIME group from MimeMapper, filename extensions, permission flags and the PDF
 * conversion status. It also holds client-side state that does not come from the server Json:
 * cache status, the upload-conflict choice, the favorites date, an embedded notification and the
 * annotating user's address. Its equals decides whether two listing entries show the same item at
 * the same version.
 */
package com.valnoro.android.model;

import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentAnnotationsListJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.PermissionsToUserJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.mime.MimeGroup;
import com.valnoro.mime.MimeMapper;

import java.io.Serializable;
import java.util.Date;

public abstract class FolderOrDocument extends BaseModel implements Serializable {

    /**
     * Values compared against getPdfConversionStatus in isBeforeConversionOnDemand and isViewable.
     */
    public static final String CONVERSION_STATUS_COMPLETED = "COMPLETED";
    public static final String CONVERSION_STATUS_INITIATED = "INITIATED";
    public static final String CONVERSION_STATUS_NOT_INITIATED = "NOT_INITIATED";
    public static final String CONVERSION_STATUS_ERROR = "ERROR";
    public static final String CONVERSION_STATUS_NOT_SUPPORTED = "NOT_SUPPORTED";

    /**
     * Fixed because the class is Serializable, so serialized instances stay readable while this
     * value is unchanged.
     */
    private static final long serialVersionUID = -4031998636015150970L;
    protected Date addedToFavorites;
    protected EmbeddedNotificationJson embeddedNotification;

    /**
     * Every new item starts as NOT_CACHED until setCacheStatus changes it.
     */
    protected CacheStatus cacheStatus = CacheStatus.NOT_CACHED;
    /**
     * Starts at NON, and only setUploadConflictedDesision changes it.
     */
    private UploadConflictedDesision mUploadConflictedDesision = UploadConflictedDesision.NON;

    private String mAnnotatingUserAddress;

    public enum UploadConflictedDesision {
        NON,
        UPDATE_THE_FILE,
        KEEP_BOATH;
    }

    public abstract String getSender();
    public abstract String getRoom();
    public abstract Date getLastUpdated();
    public abstract String getType();
    public abstract String getGuid();
    public abstract void setGuid(String value);
    public abstract com.valnoro.api.sdk.enums.DocumentAccessLevel getAccessLevel();
    public abstract Status getStatus();
    public abstract boolean isFolder();
    public abstract String getName();
    public abstract String getCmisFolder();
    public abstract PermissionsToUserJson getPermissionsJson();
    public abstract boolean hasSubFolder();
    public abstract String getSharedFolderId();
    public abstract String getSharedFolderEmail();
    public abstract Date getSharedFolderTimeInvited();
    public abstract Boolean getRead();
    public abstract Boolean getStarred();
    public abstract Boolean getIsPermsInherited();
    public abstract Boolean getOpenToAnyone();
    public abstract Boolean getReadConfirmation();
    public abstract Boolean getReadAcknowledged();
    public abstract Integer getPendingRequests();
    public abstract Date getRecentlyViewed();
    public abstract String getLastActionType();
    public abstract String getViewerUrl();
    public abstract String getUrl();
    public abstract Integer getParentFolderId();
    public abstract Date getExpires();
    public abstract Date getCreationDate();
    public abstract Date getModifiedDate();
    public abstract String getLastVersionUploaderUserAddress();
    public abstract Long getOriginalSize();
    public abstract Date getLastUpdateDate();
    public abstract String getPdfConversionStatus();
    public abstract void setPdfConversionStatus(final String status);
    public abstract String getContentType();
    public abstract Integer getId();
    public abstract Long getDownloadSize();
    public abstract Long getDownloadPdfSize();
    public abstract com.valnoro.api.sdk.json.DocumentCurrentVersionJson getDocumentCurrentVersion();
    public abstract void setDocumentCurrentVersion(final com.valnoro.api.sdk.json.DocumentCurrentVersionJson json);
    public abstract String getPreviewUrl();
    public abstract Float getScore();
    public abstract String getSharedFolderModifiedBy();
    public abstract DocumentAnnotationsListJson getAnnotationsList();
    public abstract String getDocumentName();
    public abstract String getFolder();
    public abstract Boolean getCollaboration();
    public abstract void setCollaboration(Boolean value);
    public abstract String getFilename();
    public abstract Integer getPercentCompleted();
    public abstract String getConvertedName();
    public abstract Integer getNumOfVersions();
    public abstract Boolean isSecureTransferFile();
    public abstract Boolean getIsFoundInContent();
    public abstract BaseJson getItemJson();

    public UploadConflictedDesision
    getUploadConflictedDesision() {
        return mUploadConflictedDesision;
    }

    public void setUploadConflictedDesision(
        UploadConflictedDesision uploadConflictedDesision) {
        mUploadConflictedDesision = uploadConflictedDesision;
    }

    // ----------Cache status methods-----------------------
    public CacheStatus getCacheStatus() {
        return this.cacheStatus;
    }

    public void setCacheStatus(CacheStatus cs) {
        this.cacheStatus = cs;
    }

    public enum CacheStatus{
        NOT_CACHED,
        AVAILABLE_IN_CACHE,
        IN_PROGRESS,
        PENDING
    }

    public EmbeddedNotificationJson getEmbeddedNotification() {
        return embeddedNotification;
    }

    public void setEmbeddedNotification(EmbeddedNotificationJson notification) {
        embeddedNotification = notification;
    }

    public Date getAddedToFavorites(){
        return addedToFavorites;
    }

    public void SetAddedToFavorites(Date date){
        addedToFavorites = date;
    }


    /**
     * Reads the name back as ISO-8859-1 bytes and decodes those bytes as UTF-8; for example the
     * two characters "Ã©" give bytes C3 A9, which decode to "é". If the result contains '?', the
     * original name is kept. Any exception, including a null name, also returns the input
     * unchanged.
     */
    private String EnsureUTF8(String name){

        try {
            byte[] nmBytes = name.getBytes("ISO-8859-1");
            String nameUTF8 = new String(nmBytes, "UTF-8");
            if(nameUTF8.contains("?")){
                return name;
            }
            else{
                return nameUTF8;
            }
        }
        catch(Exception ex){
            return name;
        }
    }

    /**
     * A null status gives false, and so does any status other than NOT_INITIATED or INITIATED.
     */
    public boolean isBeforeConversionOnDemand(){
        return ((getPdfConversionStatus() != null) && (getPdfConversionStatus().equals(CONVERSION_STATUS_NOT_INITIATED) ||
                getPdfConversionStatus().equals(CONVERSION_STATUS_INITIATED)));
    }

    /**
     * Joins folder and name with '/' and makes sure the result starts with '/'. For example folder
     * "a/b" and name "c.txt" give "/a/b/c.txt", and a null folder gives "/c.txt".
     */
    public String getFullPath(){
        StringBuilder pathBuilder = new StringBuilder(getFolder() == null ? "" : getFolder());
        pathBuilder.append('/');
        pathBuilder.append(getName());
        if(pathBuilder.charAt(0) !='/'){
            pathBuilder.insert(0,'/');
        }
        return pathBuilder.toString();
    }

    /**
     * An empty or null content type gives false without consulting MimeMapper. MIME groups with no
     * case here also stay false.
     */
    public boolean isViewable(){

        boolean result = false;

        if (!TextUtils.isEmpty(getContentType())) {
        MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());

            switch (mimeGroup) {

                case PDF:
                case DOCUMENT:
                case SPREADSHEET:
                case PRESENTATION:
                case TEXT:
                    // The && binds tighter than the ||. Any status other than ERROR or
                    // NOT_SUPPORTED, including null, makes this true. A null getDownloadPdfSize
                    // counts as no size.
                    result = (getDownloadPdfSize() != null && getDownloadPdfSize() > 0 && getPdfConversionStatus() == null)
                            || !FolderOrDocument.CONVERSION_STATUS_ERROR.equals(getPdfConversionStatus()) && !FolderOrDocument.CONVERSION_STATUS_NOT_SUPPORTED.equals(getPdfConversionStatus());
                    break;

                case IMAGE:
                    // getDownloadSize is unboxed here, so an image with a null download size
                    // throws NullPointerException instead of returning false.
                    result = getDownloadSize() > 0;
                    break;
            }
        }

        return result;
    }

    /**
     * Content types containing "oasis.opendocument" are refused before the MIME lookup. Every
     * other PDF, office, text or image type is accepted, with no check on size or conversion
     * status.
     */
    public boolean isSupportedByViewer(){
        boolean result = false;
        if (!TextUtils.isEmpty(getContentType())) {
            if (getContentType().contains("oasis.opendocument")) {
                result = false;
            } else {

                MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());

                switch (mimeGroup) {

                    case PDF:
                    case DOCUMENT:
                    case SPREADSHEET:
                    case PRESENTATION:
                    case TEXT:
                    case IMAGE:

                        result = true;
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Video and audio are accepted unless the filename ends in .avi, .asf or .flv, compared
     * case-insensitively. Every other group, and an empty content type, is accepted only for a
     * filename ending in ".m4v", compared case-sensitively, so "clip.M4V" is refused. getFilename
     * must not be null on either path.
     */
    public boolean isViewableVideo(){

        boolean result = false;
        if (!TextUtils.isEmpty(getContentType())) {
            MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());

            switch (mimeGroup) {

                case VIDEO:
                case AUDIO:
                    result = !getFilename().toLowerCase().endsWith(".avi") && !getFilename().toLowerCase().endsWith(".asf") &&
                            !getFilename().toLowerCase().endsWith(".flv");
                    break;
                default:
                    result = getFilename().endsWith(".m4v");
                    break;
            }
        }else
            result = getFilename().endsWith(".m4v");

        return result;
    }

    public boolean isViewableAudio(){

        boolean result = false;
        if (!TextUtils.isEmpty(getContentType())) {
            MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());

            switch (mimeGroup) {

                case AUDIO:
                    result = true;
                    break;
            }
        }

        return result;
    }

    /**
     * Only four image types pass, compared case-insensitively, so "image/tiff" falls in the IMAGE
     * group but gives false.
     */
    public boolean isViewableImage(){

        boolean result = false;
        if (!TextUtils.isEmpty(getContentType())) {
            MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());

            switch (mimeGroup) {

                case IMAGE:
                    result = getContentType().equalsIgnoreCase("image/jpeg") || getContentType().equalsIgnoreCase("image/gif") ||
                            getContentType().equalsIgnoreCase("image/bmp") || getContentType().equalsIgnoreCase("image/png");
                    break;
            }
        }

        return result;
    }


    /**
     * Same groups as isEditable, but the .odt, .ods and .odp tests here are case-sensitive and
     * only .rtf is lowercased. So "a.ODT" gives true here and false in isEditable.
     */
    public boolean isViewableInSmartOffice(){

        boolean result = false;
        if (!TextUtils.isEmpty(getContentType())) {
            MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());
            switch (mimeGroup) {

                case DOCUMENT:
                    result = !getFilename().endsWith(".odt") && !getFilename().toLowerCase().endsWith(".rtf");
                    break;

                case SPREADSHEET:
                    result = !getFilename().endsWith(".ods");
                    break;


                case PRESENTATION:
                    result = !getFilename().endsWith(".odp");
                    break;


                case TEXT:
                    result = true;
                    break;

            }
        }
        return result;
    }

    public boolean isEditable(){

        boolean result = false;
        if (!TextUtils.isEmpty(getContentType())) {
            MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());
            switch (mimeGroup) {

                case DOCUMENT:
                    result = !getFilename().toLowerCase().endsWith(".odt") && !getFilename().toLowerCase().endsWith(".rtf");
                    break;

                case SPREADSHEET:
                    result = !getFilename().toLowerCase().endsWith(".ods");
                    break;


                case PRESENTATION:
                    result = !getFilename().toLowerCase().endsWith(".odp");
                    break;


                case TEXT:
                    result = true;
                    break;

            }
        }
        return result;
    }



    /**
     * Unlike the other checks, there is no empty test: the content type, even null, goes straight
     * to MimeMapper.
     */
    public boolean isPDF(){

        MimeGroup mimeGroup = MimeMapper.getMimeGroup(getContentType());
        return mimeGroup == MimeGroup.PDF ;

    }

    public boolean canDownloadProtected(){
        return getPermissionsJson() != null && getPermissionsJson().getDownload();
    }

    public boolean canSpotlight(){
        return getPermissionsJson() != null && getPermissionsJson().getSpotlight();
    }

    /**
     * True if the original can be downloaded. Otherwise it needs the protected-download
     * permission, no spotlight permission, and either isViewable or isViewableInSmartOffice.
     */
    public boolean canSaveForOffline(){
        return canDownloadOriginal() || (canDownloadProtected() && !canSpotlight() && (isViewable() || isViewableInSmartOffice()));
    }

    /**
     * True if downloadOriginal is explicitly true, if the item is a secure transfer file, or if
     * isViewable is false. So an image whose download size is 0 counts as downloadable in its
     * original form even without that permission.
     */
    public boolean canDownloadOriginal(){
        return (getPermissionsJson() != null && getPermissionsJson().getDownloadOriginal() != null && getPermissionsJson().getDownloadOriginal()) || Boolean.TRUE.equals(isSecureTransferFile()) || !isViewable();
    }

    public String getAnnotatingUserAddress() {
        return mAnnotatingUserAddress;
    }

    public void setAnnotatingUserAddress(String annotatingUserAddress) {
        mAnnotatingUserAddress = annotatingUserAddress;
    }

    /**
     * Folders are compared by name alone. Documents must also share a current version UUID, or the
     * other item's guid must pass the CMIS check. After that, download sizes, PDF sizes and the
     * permissions' latest change dates must all match. Any exception on the way, for example a
     * null version, size or permissions object, is logged and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FolderOrDocument))
            return false;

        FolderOrDocument that = (FolderOrDocument) o;

        if (isFolder() != that.isFolder())
            return false;

        if (this.getName() == null)
            return false;

        try {
            if (this.isFolder())
                return this.getName().equals(that.getName());

            // The CMIS test is made only on the other item's guid, so the result can differ when
            // the two sides are swapped.
            boolean equal = ((ValnoroSdkCmis.isDocumentCmis(that.getGuid())) ||
                    ((this.getDocumentCurrentVersion().getCurrentVersionUuid() != null &&
                            (that.getDocumentCurrentVersion().getCurrentVersionUuid() != null) &&
                            this.getDocumentCurrentVersion().getCurrentVersionUuid().equals(that.getDocumentCurrentVersion().getCurrentVersionUuid()))));
                           equal = equal &&  this.getName().equals(that.getName());

            if(equal){
                // Long.equals is called on this item's values, so a null size here throws and is
                // caught below as not equal.
                equal = this.getDownloadPdfSize().equals(that.getDownloadPdfSize()) &&
                        this.getDownloadSize().equals(that.getDownloadSize()) &&
                        this.getPermissionsJson().getLatestChangeDate().compareTo(that.getPermissionsJson().getLatestChangeDate()) == 0;
            }

            return equal;
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            return false;
        }
    }

}
