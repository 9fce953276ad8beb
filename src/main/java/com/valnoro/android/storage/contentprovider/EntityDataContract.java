/*
 * Defines the entity table's columns and type and sync-flag codes, URI builders for workspaces,
 * documents, children, counts and file sizes, and cursor getters. Keys are SHA hashes from
 * HashUtils: getKey(guid, userId) hashes the two values joined together, and the private
 * single-argument getKey hashes the guid alone. Some overloads take a key that has already been
 * computed and insert it as given. A caller must pass exactly the value that the hashing overloads
 * would produce, or the URIs will not match.
 */
package com.valnoro.android.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valnoro.android.watchdoxapi.Sort;
import com.valnoro.android.watchdoxapi.utils.HashUtils;

public final class EntityDataContract {
    /**
     * Column names plus constant codes that are stored in the entity-type and sync-flag columns.
     */
    public interface EntityColumns extends BaseColumns{
        public static final String NAME="name";
        public static final String PARENT_ID="parent_id";
        public static final String ENTITY_TYPE="entity_type";
        /**
         * Codes stored in the `entity_type` column.
         */
        public static final int ENTITY_TYPE_NONE =0x00;
        public static final int ENTITY_TYPE_ROOT =0x01;
        public static final int ENTITY_TYPE_WORKSPACE =0x02;
        public static final int ENTITY_TYPE_FOLDER =0x03;
        public static final int ENTITY_TYPE_DOCUMENT =0x04;
        public static final int ENTITY_TYPE_EXCHANGE = 0x05;
        public static final String LAST_MODIFIED_DATE="last_modified_data";
        public static final String SYNC_FLAG="sync_flag";
        /**
         * Codes stored in the `sync_flag` column.
         */
        public static final int SYNC_NONE=0;
        public static final int SYNC_USER_SELECTED=1;
        public static final int SYNC_INHERITED=2;
        public static final String MARK_FOR_DELETION="mark_for_deletion";
        public static final String JSON_DATA="json";
        public static final String STRUCTURE_SYNC_COMPLETED = "structure_sync_completed";
        public static final String LAST_SYNC_TIME = "last_sync_time";
        public static final String FILE_SIZE = "file_size";
        public static final String DOCUMENT_TOTAL_COUNT = "document_total_count";
        public static final String DOCUMENT_LOCAL_COUNT = "document_local_count";
        public static final String QUICK_SEARCH_KEY = "quick_search_key";
        public static final String DOCUMENT_JSON_HASH = "document_json_hash";
        public static final String FOLDER_JSON_HASH = "folder_json_hash";
    }
    /**
     * Projections that list only the columns needed for sync state, file size, structure sync and
     * child counts.
     */
    public static final String[] SYNC_STATE_PROJECTION = new String[] { EntityColumns._ID, EntityColumns.SYNC_FLAG };

    public static final String EXCHANGE_ROOM_ID = "EXCHANGE";

    public static final String[] ENTITY_FILE_SIZE_PROJECTION = new String[] {EntityColumns._ID,EntityColumns.SYNC_FLAG, EntityColumns.FILE_SIZE };

    public static final String[] ENTITY_STRUCTURE_SYNC_PROJECTION = new String[] { EntityColumns._ID };

    public static final String[] ENTITY_CHILD_COUNT_PROJECTION = new String[] { EntityColumns._ID, EntityColumns.DOCUMENT_LOCAL_COUNT, EntityColumns.DOCUMENT_TOTAL_COUNT };

    public static final Uri getContentUriForRoot(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity");
    }

    /**
     * A null userId is treated as "", so getKey(g, null) equals getDocumentEntityKey(g) and the
     * private getKey(g). For example, g="abc" and u="7" give the hash of "abc7".
     */
    public static String getKey(String guid,String userId){
        if (userId == null){
            userId = "";
        }
        return HashUtils.getSHAHashString(guid + userId);
    }

    public static String getDocumentEntityKey(String guid) {
        return HashUtils.getSHAHashString(guid);
    }

    public static final Uri getContentUriForWorkspaceDeleteChild(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/delete");
    }

    /**
     * Hashes guid and userId into the key; the getContentUriForWorkspace(String) overload takes a
     * key that is already computed.
     */
    public static final Uri getContentUriForWorkspace(String guid,String userId){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/workspaces?key="+getKey(guid,userId));
    }

    public static final Uri getContentUriForWorkspace(String key){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/workspaces?key="+key);
    }

    /**
     * Hashes the guid alone, with no user id, through the private getKey.
     */
    public static final Uri getContentUriForDocumentDetails(String guid){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/documents?guid="+getKey(guid));
    }

    private static String getKey(String guid) {
        return HashUtils.getSHAHashString(guid);
    }

    /**
     * Inserts docId without hashing, so the URI equals the other getContentUriForDocumentDetails
     * overload only when docId is already the SHA hash of the guid.
     */
    public static final Uri getContentUriForDocumentDetails(boolean isGuidNeedDocId, String docId){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/documents?guid="+docId);
    }

    public static final Uri getContentUriForQuickSearch(String quickSearchKey){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/quicksearch?key="+quickSearchKey);
    }

    public static final Uri getContentUriForUpdateChild(String guid,String userId){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/workspaces/child?key="+getKey(guid,userId));
    }

    /**
     * Uses parentId as the key without hashing, and calls sortDirection.getField(), so
     * sortDirection must be non-null. Example: parentId "k", offset 20, limit 10 give
     * `...child?key=k&limit=10&offset=20&sort=<field>`.
     */
    public static final Uri getContentUriForImmediateChild(String parentId, int offset, int limit, Sort sortDirection){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/workspaces/child?key="+parentId+"&limit="+limit+"&offset="+offset+"&sort="+sortDirection.getField());
    }

    /**
     * Same as getContentUriForUpdateChild with an extra `all` segment.
     */
    public static final Uri getContentUriForUpdateAllChild(String guid,String userId){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/workspaces/child/all?key="+getKey(guid,userId));
    }

    public static final Uri getContentUriForAllEntity(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/all");
    }

    /**
     * The entityType is appended as its numeric code, for example `&entityType=4` for
     * ENTITY_TYPE_DOCUMENT.
     */
    public static final Uri getContentUriForEntityCount(String guid,String userId,int entityType){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/count?key="+getKey(guid,userId)+"&entityType="+entityType);
    }

    /**
     * Expects an already computed key.
     */
    public static final Uri getContentUriForImmediateChildCount(String key){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/entity/count/immediatechild?key="+key);
    }

    /**
     * Only guid and userId go into the URI; entityType is not part of it.
     */
    public static Uri getContentUriForEntityFileSize(String guid, String userId, int entityType) {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI + "/entity/filesize?key=" + getKey(guid, userId));
    }

    public static Uri getContentUriForPendingWorkspace() {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI + "/entity/count/pendingInit");
    }

    /**
     * Getters that resolve the column index by name on each call; the cursor must already be on a
     * row.
     */
    public static class CursorHelper {

        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(EntityColumns._ID));
        }

        public static String getJSONData(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(EntityColumns.JSON_DATA));
        }

        public static int getSyncFlag(Cursor cursor) {
            return cursor.getInt(cursor.getColumnIndex(EntityColumns.SYNC_FLAG));
        }

        public static String getFileName(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(EntityColumns.NAME));
        }

        /**
         * Returns the cursor's row count, not a column value, so it does not depend on the
         * cursor's position.
         */
        public static int getEntityCount(Cursor cursor){
            return cursor.getCount();
        }

        public static String getQuickSearchKey(Cursor cursor){
            return cursor.getString(cursor.getColumnIndex(EntityColumns.QUICK_SEARCH_KEY));
        }
    }
}
