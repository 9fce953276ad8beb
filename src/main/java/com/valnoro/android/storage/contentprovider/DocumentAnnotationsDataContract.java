/*
 * Gives the names of the annotation and annotation-user columns, the content URIs for those
 * tables, and cursor getters that read a column by its name. Most URIs carry a `key` query
 * parameter that is the SHA hash of a document guid from HashUtils. Methods that take the same
 * guid therefore produce the same key, and the path segment and any extra parameters are what tell
 * the requests apart. Callers pass these URIs to a ContentResolver and read the resulting cursors
 * through the two nested helper classes.
 */
package com.valnoro.android.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valnoro.android.watchdoxapi.utils.HashUtils;

public class DocumentAnnotationsDataContract {

    /**
     * Column names for annotation rows; `_ID` comes from BaseColumns.
     * DocumentAnnotationCursorHelper reads these columns back by name.
     */
    public interface DocumentAnnotationsColumns extends BaseColumns {
        public static final String GUID = "guid";
        public static final String  ENTITY_ID="entity_id";
        public static final String ANNOTATION_USER_ID = "annotation_user_id";
        public static final String ANNOTATION_JSON = "annotation_json";
        public static final String ANNOTATION_PAGE_NO ="annotation_page_no";
        public static final String ANNOTATION_TYPE ="annotation_type";
        public static final String LAST_MODIFICATION_DATE = "last_modification_date";
        public static final String SYNC_STATUS = "sync_status";
        public static final String DELETE_STATUS = "delete_status";
        public static final String EXTRA1 = "extra1";
    }
    /**
     * Column names for the rows that record who annotated a document and whether their annotations
     * are visible. `GUID` and `ENTITY_ID` use the same strings as in DocumentAnnotationsColumns.
     */
    public interface DocumentAnnotationUsersColumns extends BaseColumns {

        public static final String ANNOTER_ID = "annoter_id";
        public static final String GUID = "guid";
        public static final String  ENTITY_ID="entity_id";
        public static final String UPDATEDATE = "updateDate";
        public static final String ANNOTATION_VISIBLE_STATUS ="annotation_visible_status";
    }

    /**
     * Projection that selects only the row id.
     */
    public static final String[] DOCUMENT_ANNOTATIONS_ID_PROJECTION = new String[] { DocumentAnnotationsColumns._ID };
    public static final String[] DOCUMENT_ANNOTATIONS_ALL_COLUMN_PROJECTION = new String[]{};

    /**
     * Example: for guid g the result is `CONTENT_URI/document_annotations/all?key=H(g)`, where H
     * is HashUtils.getSHAHashString. The raw guid does not appear in the URI.
     */
    public static final Uri getContentUriForAllAnnotationOfDocument(String guid){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations/all"+"?key="+ HashUtils.getSHAHashString(guid));
    }
    /**
     * Same path and key as getContentUriForAllAnnotationOfDocument; only the added
     * `isDeleted=true` parameter separates the two URIs.
     */
    public static final Uri getContentUriForDeletedAnnotationOfDocument(String guid){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations/all"+"?key="+ HashUtils.getSHAHashString(guid)+"&isDeleted=true");
    }

    /**
     * The segment here is `document_annotations_users`, while
     * getContentUriForDocumentAnnotationUsers uses `document_annotation_users`, so the two methods
     * address different paths.
     */
    public static final Uri getContentUriForAnnotersDetailOfDocument(String guid){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations_users/all"+"?key="+ HashUtils.getSHAHashString(guid));
    }
    public static final Uri getContentUriForDocumentAnnotationUsers(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotation_users");
    }

    public static final Uri getContentUriForDocumentAnnotation(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations");
    }

    /**
     * Uses the `count` sub-path with the hashed guid as its key.
     */
    public static Uri getContentUriForAnnotationsOfGUID(String guid){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations/count"+"?key="+ HashUtils.getSHAHashString(guid));
    }

    /**
     * Has no key parameter, so nothing in the URI limits it to one document.
     */
    public static Uri getContentUriForDeletingAllDocumentAnnotation(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations/count/deleteSynced");
    }

    /**
     * Has no key; its segment `document_annotations_user` differs from the other two user paths in
     * this class.
     */
    public static Uri getContentUriForDeletingAllDocumentAnnotationsUser(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/document_annotations_user/count/deleteAll");
    }

    /**
     * Uses a separate `user_annotations/for_document` path, keyed by the hashed document guid.
     */
    public static Uri getContentUriForUserAnnotationsOfDocument(String documentGuid) {

        return Uri.parse(ValnoRoDataContract.CONTENT_URI + "/user_annotations/for_document"
                +"?key="+ HashUtils.getSHAHashString(documentGuid));
    }

    /**
     * Has no key; the path alone names the document guid list.
     */
    public static Uri getContentUriForSyncAnnotationGuidList() {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI + "/document_annotations/document_guid_list");
    }
    /**
     * Same suffix as getContentUriForUserAnnotationsOfDocument but under a leading `sync/`
     * segment.
     */
    public static Uri getContentUriForSyncUserAnnotationsForDocument(String documentGuid) {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI + "/sync/user_annotations/for_document"
                +"?key="+ HashUtils.getSHAHashString(documentGuid));
    }

    /**
     * Uses the `all/forpendingsync` sub-path of document_annotations, keyed by the hashed guid.
     */
    public static Uri getContentUriForPendingSyncUserAnnotationsForDocument(String documentGuid) {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI +"/document_annotations/all/forpendingsync"
                +"?key="+ HashUtils.getSHAHashString(documentGuid));
    }

    /**
     * Uses the `all/syncdelete` sub-path, keyed by the hashed guid.
     */
    public static Uri getContentUriForSyncDeleteAllUserAnnotationsForDocument(String documentGuid) {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI +"/document_annotations/all/syncdelete"
                +"?key="+ HashUtils.getSHAHashString(documentGuid));
    }

    /**
     * Each getter looks up the column index by name on every call. The cursor must already be on a
     * row, and its projection must include the column being read.
     */
    public static class DocumentAnnotationCursorHelper {

        public static String getJsonValue(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_JSON));
        }
        public static String getEntityid(Cursor cursor){
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.ENTITY_ID));
        }
        public static int getAnnotationUserId(Cursor cursor){
            return  cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_USER_ID));
        }
        public static String getGuid(Cursor cursor){
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.GUID));
        }
        public static int getAnnotationPageNo(Cursor cursor){
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_PAGE_NO));
        }
        public static int getAnnotationType(Cursor cursor){
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.ANNOTATION_TYPE));
        }
        public static int getSyncStatus(Cursor cursor){
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationsColumns.SYNC_STATUS));
        }
        /**
         * Reads the `extra1` column and returns it as a document guid.
         */
        public static String getExtraDocumentGuid(Cursor cursor){
           return cursor.getString(cursor.getColumnIndex(DocumentAnnotationsColumns.EXTRA1));
        }
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(DocumentAnnotationsColumns._ID));
        }
    }
    /**
     * Getters for rows of DocumentAnnotationUsersColumns. They have the same preconditions on
     * cursor position and projection as DocumentAnnotationCursorHelper.
     */
    public static class DocumentAnnotationsUserCursorHelper {
        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(DocumentAnnotationUsersColumns._ID));
        }
        public static String getAnnoterId(Cursor cursor){
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationUsersColumns.ANNOTER_ID));
        }
        public static int getAnnotationVisibleStatus(Cursor cursor){
            return cursor.getInt(cursor.getColumnIndex(DocumentAnnotationUsersColumns.ANNOTATION_VISIBLE_STATUS));
        }
        public static String getEntityId(Cursor cursor){
            return cursor.getString(cursor.getColumnIndex(DocumentAnnotationUsersColumns.ENTITY_ID));
        }
    }
}
