/*
 * Serves an SQLCipher database through the Android ContentProvider API: URI_MATCHER turns a
 * request path into an integer code, and query, insert, bulkInsert, update and delete switch on it
 * to pick a table and a where clause built from URI parameters such as key, guid and status.
 * Entity rows form a tree through parent_id and a path column of ancestor ids, so
 * getWhereForEntityPath selects a subtree with one LIKE prefix. Many branches first resolve a
 * lookup URI to a row id with getIdForUri. Writes hash quick_search_key through escapeString.
 * Failures are caught and logged, and callers get null, 0 or ERROR.
 */
package com.valnoro.android.storage.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.valnoro.android.WDLog;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.db.ValnoRoSQLiteOpenHelper;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.Annotation.AnnotationConstants;
import com.valnoro.android.watchdoxapi.utils.HashUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;
import net.sqlcipher.database.SQLiteStatement;

public class ValnoRoContentProvider extends ContentProvider {
    private static final String TAG = ValnoRoContentProvider.class.getName();
    /**
     * Projection for getIdForUri, which reads only the _id of the first matching row.
     */
    private static final String[] ID_PROJECTION = new String[]{"_id"};
    /**
     * Projection for parent lookups that need both the row id and its sync_flag, so that a new
     * child can inherit the parent's sync state in bulkInsert and insertOrUpdateEntity.
     */
    private static final String[] SYNC_PROJECTION = new String[]{"_id",
            "sync_flag"};
    private static final String ENTITY_TABLE_NAME = "entity";

    private static final String PATH_UPDATE_TRIGGER = "trigger_update_path";
    private static final String ENTITY_CACHE_ENABLED_TRIGGER = "CREATE TRIGGER IF NOT EXISTS entity_cache_enabled " +
            "AFTER UPDATE OF sync_flag " +
            " ON " + ENTITY_TABLE_NAME +
            " WHEN old.sync_flag = 0 AND " +
            "new.sync_flag != 0" +
            "BEGIN END";
    /**
     * On each entity delete, passes the old row's _data value to the SQL function _DELETE_FILE,
     * then deletes rows whose parent_id is the deleted id. Those child deletes reach grandchildren
     * only when SQLite recursive triggers are enabled on the connection. The statement needs a
     * function named _DELETE_FILE to be available on the connection.
     */
    private static final String ENTITY_FILE_CLEANUP_TRIGGER = "CREATE TRIGGER IF NOT EXISTS entity_cleanup " +
            "DELETE ON " + ENTITY_TABLE_NAME +
            " BEGIN SELECT _DELETE_FILE(old." + EntityColumnsInternal._DATA +
            "); DELETE FROM " + ENTITY_TABLE_NAME + " WHERE parent_id = old._id"
            + ";END";
    private static final String PATH_UPDATE_ROOT_TRIGGER = "trigger_update_root_path";
    /**
     * After inserting a row with parent_id 0, sets its path to '/', which is the base every
     * descendant path is built from.
     */
    private static final String QUERY_UPDATE_ROOT_PATH_TRIGGER = "CREATE TRIGGER IF NOT EXISTS "+ PATH_UPDATE_ROOT_TRIGGER +" " +
            "AFTER INSERT ON " + ENTITY_TABLE_NAME +
            " WHEN new.parent_id == 0 " +
            "BEGIN UPDATE " + ENTITY_TABLE_NAME + " SET " + EntityColumnsInternal.PATH +
            " = '/' WHERE _id = NEW._id; END; ";
    /**
     * After inserting a child, sets its path to the parent's path, then parent_id, then '/'.
     * Example: a root with _id 5 has path '/', so its child with _id 7 gets '/5/' and a grandchild
     * under 7 gets '/5/7/'. getWhereForEntityPath depends on exactly this form.
     */
    private static final String QUERY_UPDATE_CHILD_PATH_TRIGGER = "CREATE TRIGGER IF NOT EXISTS " + PATH_UPDATE_TRIGGER +" " +
            "AFTER INSERT ON " + ENTITY_TABLE_NAME +
            " WHEN new.parent_id <> 0 " +
            "BEGIN UPDATE " + ENTITY_TABLE_NAME + " SET " + EntityColumnsInternal.PATH +
            " = (SELECT entity.path FROM entity WHERE _id = NEW.parent_id) || parent_id || '/' WHERE _id = NEW._id; END; ";

    private static final String CREATE_DOCUMENT_CACHE_TASK = "create_doc_cache_task";
    private static final String DELETE_BACKGROUND_TASK_TRIGGER = "delete_background_task";
    public static final String DATABASE_NAME = "valnoro.db";
    private static final String BACKGROUND_TASK_TABLE_NAME = "background_task";
    private static final String USER_DETAIL_TABLE_NAME = "user_detail";
    public static final int DATABASE_VERSION = 16;
    private static final String DOCUMENT_PATH_TABLE_NAME = "document_path";
    private static final String DOCUMENT_ANNOTATIONS_TABLE_NAME = "document_annotations";
    private static final String DOCUMENT_ANNOTATION_USERS_TABLE_NAME = "document_annotation_users";
    /**
     * Shared sentinel: the no-match code of URI_MATCHER, the not-found id from getIdForUri, the
     * start value in getChildDocumentCount, and the result of delete, update and bulkInsert when
     * an exception is caught.
     */
    public static final int ERROR = -1;
    /**
     * After inserting an entity row whose sync_flag is nonzero and whose entity_type is 4, queues
     * a background_task row with type 1 and status 0, the new quick_search_key in both key columns
     * and the entity name in extra_2. Each subselect reads the row just inserted, so it yields the
     * NEW value.
     */
    private static final String QUERY_CREATE_DOCUMENT_CACHE_TASK = "" +
            "CREATE TRIGGER IF NOT EXISTS "+ CREATE_DOCUMENT_CACHE_TASK +" AFTER INSERT ON " + ENTITY_TABLE_NAME + " " +
            "WHEN (new.sync_flag <> 0) AND new.entity_type = 4 " +
            " BEGIN " +
            " Insert into " + BACKGROUND_TASK_TABLE_NAME + " (" +
            "type, quick_search_key, status, entity_search_key, extra_2) " +
            "values(1, " +
            "(select new.quick_search_key from " + ENTITY_TABLE_NAME + " where _id = new._id), 0," +
            "(select new.quick_search_key from " + ENTITY_TABLE_NAME + " where _id = new._id)" +
            ", " + "(select new.name from " + ENTITY_TABLE_NAME + " where _id = new._id));" +
            " END";
    /**
     * When an entity's sync_flag goes from nonzero to 0, removes its queued background tasks of
     * type 1 or 2, matched by entity_search_key against the entity's quick_search_key.
     */
    private static final String QUERY_DELETE_BACKGROUND_TASKS_TRIGGER = "" +
            "CREATE TRIGGER IF NOT EXISTS "+ DELETE_BACKGROUND_TASK_TRIGGER +" AFTER UPDATE OF sync_flag ON entity " +
            "WHEN old.sync_flag <> 0 AND new.sync_flag = 0 " +
            " BEGIN DELETE FROM " + BACKGROUND_TASK_TABLE_NAME + " WHERE (" +
            "type=1 " +
            " or type=2)" + " AND " +
            "entity_search_key=new.quick_search_key;" +
            " END";

    /**
     * Same queueing as the insert trigger, for an existing row of entity_type 4 whose sync_flag
     * changes from 0 to nonzero. A row that already had a nonzero flag gets no second task from
     * this trigger.
     */
    private static final String QUERY_CREATE_DOCUMENT_CACHE_TASK_ON_UPDATE = "" +
            "CREATE TRIGGER IF NOT EXISTS " + CREATE_DOCUMENT_CACHE_TASK + "_on_update " +
            " AFTER UPDATE OF sync_flag ON " + ENTITY_TABLE_NAME + " " +
            "WHEN (old.sync_flag = 0 AND new.sync_flag <> 0) AND new.entity_type = 4 " +
            " BEGIN " +
            " Insert into " + BACKGROUND_TASK_TABLE_NAME + " (" +
            "type, quick_search_key, status, entity_search_key, extra_2) " +
            "values(1, " +
            "(select new.quick_search_key from " + ENTITY_TABLE_NAME + " where _id = new._id), 0," +
            "(select new.quick_search_key from " + ENTITY_TABLE_NAME + " where _id = new._id)" +
            ", " + "(select new.name from " + ENTITY_TABLE_NAME + " where _id = new._id));" +
            " END";
    /**
     * Match codes returned by URI_MATCHER and switched on by every CRUD method; they only need to
     * be distinct from one another and from ERROR.
     */
    private static final int USER_DETAIL = 100;
    private static final int BACKGROUND_TASK = 200;
    private static final int BACKGROUND_TASK_STATUS = 201;
    private static final int RESET_CONTENT_PROVIDER = 300;
    private static final int DOCUMENT_PATH = 400;
    private static final int ENTITY_ALL_CHILD = 7;
    private static final int ENTITY_ALL_ENTITY = 8;
    private static final int ENTITY_COUNT = 9;
    private static final int FILE_SIZE = 11;
    private static final int ENTITY_BACKGROUND_TASK = 10;
    private static final int ENTITY_CHILD = 6;
    private static final int ENTITY_QUICK_SEARCH = 5;
    private static final int ENTITY_DOCUMENT_DETAILS = 4;
    private static final int ENTITY_STRUCTURE_WORKSPACE = 2;
    private static final int ENTITY_STRUCTURE_ROOT = 1;
    private static final int ENTITY_STRUCTURE_EXCHANGE = 3;
    private static final int ENTITY_WORKSPACE_PENDING_INIT_COUNT = 500;
    private static final int ENTITY_IMMEDIATE_CHILD_COUNT = 600;
    private static final int DOCUMENT_ANNOTATIONS = 700;
    private static final int DOCUMENT_ANNOTATION_USERS = 800;
    private static final int DOCUMENT_ANNOTAION_COUNT = 801;
    private static final int DOCUMENT_ANNOTAION_DELETE_SYNCED = 802;
    private static final int DOCUMENT_ANNOTAION_USER_DELETE_SYNCED = 803;
    private static final int DOCUMENT_ANNOTAION_GET_ALL_FOR_GUID = 804;
    private static final int DOCUMENT_ANNOTAION_USERS_GET_ALL_FOR_GUID = 805;
    private static final int DOCUMENT_ANNOTATION_FOR_USER = 806;
    private static final int DOCUMENT_GUIDS_FOR_SYNC = 807;
    private static final int DOCUMENT_ANNOTATIONS_FOR_SYNC = 808;
    private static final int DOCUMENT_ANNOTATIONS_PENDING_FOR_SYNC = 809;
    private static final int DOCUMENT_ANNOTATIONS_DELETE_ALL = 810;
    private static final int ENTITY_STRUCTURE_DELETE_PARENTID_ITEMS = 10067;
    /**
     * A path that matches no registration yields ERROR, which reaches the default branch, or no
     * branch at all, in each switch.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(ERROR);

    /**
     * Registers each path under one authority. Paths contain no wildcards; lookup values come as
     * query parameters instead, e.g. entity/workspaces?key=K matches ENTITY_STRUCTURE_WORKSPACE
     * and the branch reads K. More specific paths such as entity/workspaces/child/all are separate
     * registrations and do not match entity/workspaces.
     */
    public ValnoRoContentProvider() {
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/delete", ENTITY_STRUCTURE_DELETE_PARENTID_ITEMS);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity", ENTITY_STRUCTURE_ROOT);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/workspaces", ENTITY_STRUCTURE_WORKSPACE);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/exchange", ENTITY_STRUCTURE_EXCHANGE);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/documents", ENTITY_DOCUMENT_DETAILS);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/quicksearch", ENTITY_QUICK_SEARCH);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/workspaces/child", ENTITY_CHILD);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/workspaces/child/all", ENTITY_ALL_CHILD);
        URI_MATCHER.addURI("com.valnoro.android.provider", "user_details", USER_DETAIL);
        URI_MATCHER.addURI("com.valnoro.android.provider", "background_task", BACKGROUND_TASK);
        URI_MATCHER.addURI("com.valnoro.android.provider", "background_task/status", BACKGROUND_TASK_STATUS);
        URI_MATCHER.addURI("com.valnoro.android.provider", "reset", RESET_CONTENT_PROVIDER);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/all", ENTITY_ALL_ENTITY);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/count", ENTITY_COUNT);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/filesize", FILE_SIZE);
        URI_MATCHER.addURI("com.valnoro.android.provider", "background_task/delete/all", ENTITY_BACKGROUND_TASK);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_path", DOCUMENT_PATH);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/count/pendingInit", ENTITY_WORKSPACE_PENDING_INIT_COUNT);
        URI_MATCHER.addURI("com.valnoro.android.provider", "entity/count/immediatechild", ENTITY_IMMEDIATE_CHILD_COUNT);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations", DOCUMENT_ANNOTATIONS);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotation_users", DOCUMENT_ANNOTATION_USERS);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations/count", DOCUMENT_ANNOTAION_COUNT);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations/count/deleteSynced", DOCUMENT_ANNOTAION_DELETE_SYNCED);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations_user/count/deleteAll", DOCUMENT_ANNOTAION_USER_DELETE_SYNCED);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations/all", DOCUMENT_ANNOTAION_GET_ALL_FOR_GUID);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations_users/all", DOCUMENT_ANNOTAION_USERS_GET_ALL_FOR_GUID);
        URI_MATCHER.addURI("com.valnoro.android.provider", "user_annotations/for_document", DOCUMENT_ANNOTATION_FOR_USER);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations/document_guid_list", DOCUMENT_GUIDS_FOR_SYNC);
        URI_MATCHER.addURI("com.valnoro.android.provider", "sync/user_annotations/for_document", DOCUMENT_ANNOTATIONS_FOR_SYNC);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations/all/forpendingsync", DOCUMENT_ANNOTATIONS_PENDING_FOR_SYNC);
        URI_MATCHER.addURI("com.valnoro.android.provider", "document_annotations/all/syncdelete", DOCUMENT_ANNOTATIONS_DELETE_ALL);
    }

    /**
     * Opens nothing here; each call fetches the database from the component manager's helper when
     * it runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * No MIME type is reported for any URI.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Builds a read for the matched code. Some branches run raw SQL and return at once; the rest
     * set a table and where clause on the builder and fall through to one shared builder query
     * that also applies the caller's projection, selection, sort order and limit.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try {
            int matchCode;
            matchCode = URI_MATCHER.match(uri);
            List<String> selectionList = new ArrayList<String>();
            // A null database makes the query return null without touching the matcher result.
            SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
            if (sqLiteDatabase == null) {
                return null;
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // Both parameters are needed for paging: limit=20 and offset=40 become " 40,20",
            // SQLite's offset-comma-count form, skipping 40 rows and returning 20. A limit alone
            // is passed as is; an offset without a limit is ignored.
            String limit = uri.getQueryParameter("limit");
            String offset = uri.getQueryParameter("offset");
            if (!TextUtils.isEmpty(limit) && !TextUtils.isEmpty(offset)) {
                limit = " " + offset + "," + limit + "";
            }
            // Any value of the distinct parameter, even an empty one, turns on SELECT DISTINCT.
            String distinct = uri.getQueryParameter("distinct");
            if (distinct != null) {
                builder.setDistinct(true);
            }
            switch (matchCode) {
                // Direct children of the workspace named by the key parameter, through its
                // parent_id.
                case ENTITY_CHILD:
                    String pathWhere = getWhereForAllImmediateChilds(uri);
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(pathWhere);
                    break;
                // Root rows are those with parent_id 0.
                case ENTITY_STRUCTURE_ROOT:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere("parent_id=0");
                    break;
                // Returns a one-row cursor of totalCount and localCount for the workspace named by
                // key. The row is left out when the key finds no entity or getEntityCount fails,
                // so callers must handle an empty cursor.
                case ENTITY_COUNT:
                    String viewedKey = uri.getQueryParameter("key");
                    long parentId = getIdForUri(EntityDataContract.getContentUriForWorkspace(viewedKey));
                    int[] result = null;
                    if (parentId > 0) {
                        result = getEntityCount(sqLiteDatabase, parentId, getWhereForEntityPath(parentId));
                    }
                    MatrixCursor cursor = new MatrixCursor(new String[]{"totalCount", "localCount"});
                    if (result != null && result.length > 1) {
                        cursor.addRow(new Object[]{result[0], result[1]});
                    }
                    return cursor;
                // Sums file_size over every descendant of entity_type 4. If the key finds no row,
                // the id is ERROR, the path subquery gives NULL, LIKE matches nothing, and the
                // single result row holds NULL.
                case FILE_SIZE:
                    String fileSizeQuery = uri.getQueryParameter("key");
                    long pId = getIdForUri(EntityDataContract.getContentUriForWorkspace(fileSizeQuery));
                    String query1 = "Select sum(file_size) from " + ENTITY_TABLE_NAME + " where  " + getWhereForEntityPath(pId) + "  and entity_type=4";
                    return sqLiteDatabase.rawQuery(query1, null);
                // Always returns one row; the count is -1 if getEmptyWorkspaceCount caught an
                // exception.
                case ENTITY_WORKSPACE_PENDING_INIT_COUNT:
                    int pendingWscount = getEmptyWorkspaceCount(sqLiteDatabase);
                    final MatrixCursor pendingWsCursor = new MatrixCursor(new String[]{"count"});
                    pendingWsCursor.addRow(new Object[]{pendingWscount});
                    return pendingWsCursor;
                // One row with the number of annotation rows for the guid in the key parameter.
                case DOCUMENT_ANNOTAION_COUNT:
                    String annotationGuid = uri.getQueryParameter("key");
                    String query_test = "Select count (guid) from " + DOCUMENT_ANNOTATIONS_TABLE_NAME +
                            " where guid=" + quote(annotationGuid);
                    return sqLiteDatabase.rawQuery(query_test, null);

                // Joins annotations to their user rows for the guid in key, keeping only visible
                // users, and orders by page, then type, then modification date, all ascending.
                case DOCUMENT_ANNOTAION_GET_ALL_FOR_GUID:
                    annotationGuid = uri.getQueryParameter("key");
                    // Only the exact text "true" selects deleted annotations; any other value or a
                    // missing parameter selects non-deleted ones.
                    boolean deleteState = "true".equals(uri.getQueryParameter("isDeleted"));
                    query_test = "Select t1._id, t1.entity_id, t1.guid, t1.annotation_user_id, " +
                            "t1.annotation_page_no, t1.annotation_type, t1.annotation_json, t1.sync_status," +
                            "t1.last_modification_date, t1.extra1, t2.annoter_id, t2.updateDate, " +
                            "t2.annotation_visible_status" +
                            " from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " t1 " +
                            " JOIN " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME + " t2 " +
                            " on t2._id = t1.annotation_user_id" +
                            " AND t2.guid = " + quote(annotationGuid) +
                            " where t2.annotation_visible_status" +
                            " = " + AnnotationConstants.AnnotationVisibleState.TRUE.getCode() +
                            " AND t1.delete_status" +
                            " = " + (deleteState ? AnnotationConstants.AnnotationDeleteState.TRUE : AnnotationConstants.AnnotationDeleteState.FALSE).getCode() +
                            " ORDER BY t1.annotation_page_no" +
                            " asc" + ", t1.annotation_type" +
                            " asc" + ", t1.last_modification_date" +
                            " asc";
                    return sqLiteDatabase.rawQuery(query_test, null);

                // Filters by the key parameter compared with the guid column.
                case DOCUMENT_ANNOTAION_USERS_GET_ALL_FOR_GUID:
                    builder.setTables(DOCUMENT_ANNOTATION_USERS_TABLE_NAME);
                    builder.appendWhere(getWhereForAnnotationGuid(uri));
                    break;

                case DOCUMENT_ANNOTATION_FOR_USER:
                    builder.setTables(DOCUMENT_ANNOTATIONS_TABLE_NAME);
                    builder.appendWhere(getWhereForAnnotationGuid(uri));
                    break;

                // One row per distinct extra1 value among annotations whose sync_status is the
                // not-synced code.
                case DOCUMENT_GUIDS_FOR_SYNC:
                    query_test = "select DISTINCT extra1" +
                            " from " + DOCUMENT_ANNOTATIONS_TABLE_NAME +
                            " where " + DOCUMENT_ANNOTATIONS_TABLE_NAME + "." +
                            "sync_status = " + AnnotationConstants.AnnotationSync.FALSE.getCode();
                    return sqLiteDatabase.rawQuery(query_test, null);

                // Returns the non-deleted annotations of one annotator for one guid, ordered by
                // page; the raw result is returned without a notification URI.
                case DOCUMENT_ANNOTATIONS_FOR_SYNC:
                    annotationGuid = uri.getQueryParameter("key");
                    // the annotator id is passed in the sort order argument
                    String annotatorId = sortOrder;
                    query_test = "select * from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " join " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + " on " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + "._id = " +
                            DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_user_id" +
                            " AND " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME +
                            ".guid = " + quote(annotationGuid) + " where " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".annoter_id = " + quote(annotatorId) +
                            " AND delete_status = " + AnnotationConstants.AnnotationDeleteState.FALSE.getCode() +
                            " ORDER BY " + DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_page_no ASC";
                    Cursor c= sqLiteDatabase.rawQuery(query_test, null);
                    return c;

                // Same join as the sync branch but selects rows whose sync_status is the
                // not-synced code, whatever their delete_status.
                case DOCUMENT_ANNOTATIONS_PENDING_FOR_SYNC:
                    annotationGuid = uri.getQueryParameter("key");
                    annotatorId = sortOrder;
                    query_test = "select * from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " join " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + " on " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + "._id = " +
                            DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_user_id" +
                            " AND " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME +
                            ".guid = " + quote(annotationGuid) + " where " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".annoter_id = " + quote(annotatorId) +
                            " AND sync_status = " +
                            AnnotationConstants.AnnotationSync.FALSE.getCode();
                    return sqLiteDatabase.rawQuery(query_test, null);

                // Same join again, filtered on delete_status compared with AnnotationSync.TRUE's
                // code.
                case DOCUMENT_ANNOTATIONS_DELETE_ALL:
                    annotationGuid = uri.getQueryParameter("key");
                    annotatorId = sortOrder;
                    query_test = "select * from " + DOCUMENT_ANNOTATIONS_TABLE_NAME + " join " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + " on " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + "._id = " +
                            DOCUMENT_ANNOTATIONS_TABLE_NAME + ".annotation_user_id" +
                            " AND " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME +
                            ".guid = " + quote(annotationGuid) + " where " +
                            DOCUMENT_ANNOTATION_USERS_TABLE_NAME + ".annoter_id = " + quote(annotatorId) +
                            " AND delete_status = " +
                            AnnotationConstants.AnnotationSync.TRUE.getCode();
                    return sqLiteDatabase.rawQuery(query_test, null);

                // Counts rows whose parent_id is the workspace found by key; returns null when the
                // key finds no entity.
                case ENTITY_IMMEDIATE_CHILD_COUNT:
                    String keyOfDetails = uri.getQueryParameter("key");
                    long immediateParentId = getIdForUri(EntityDataContract.getContentUriForWorkspace(keyOfDetails));
                    if (immediateParentId > 0) {
                        String query2 = "Select count(*) from " + ENTITY_TABLE_NAME + " where parent_id=" + immediateParentId;
                        return sqLiteDatabase.rawQuery(query2, null);
                    }
                    return null;
                // No where clause: the whole background_task table, narrowed only by the caller's
                // selection.
                case ENTITY_BACKGROUND_TASK:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    break;
                // The key parameter is hashed before comparison, so quick-search URIs carry the
                // raw key while workspace URIs carry the stored, hashed one.
                case ENTITY_QUICK_SEARCH:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForQSearchEntity(uri, true));
                    break;
                case ENTITY_ALL_ENTITY:
                    builder.setTables(ENTITY_TABLE_NAME);
                    break;
                // The key is compared as given, so it must already be the hashed value stored by
                // escapeString.
                case ENTITY_STRUCTURE_WORKSPACE:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForEntity(uri, true));
                    break;
                // The guid parameter is matched against quick_search_key unhashed.
                case ENTITY_DOCUMENT_DETAILS:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForDocument(uri, true));
                    break;
                case USER_DETAIL:
                    builder.setTables(USER_DETAIL_TABLE_NAME);
                    break;
                // Tasks whose quick_search_key equals the key parameter.
                case BACKGROUND_TASK:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTask(uri, true));
                    break;
                // Tasks with the given status; see getWhereForBackgroundTaskStatus for how a
                // numeric or text value is written.
                case BACKGROUND_TASK_STATUS:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTaskStatus(uri));
                    break;
                // Rows of document_path whose guid equals the guid parameter.
                case DOCUMENT_PATH:
                    builder.setTables(DOCUMENT_PATH_TABLE_NAME);
                    builder.appendWhere(getWhereForOriginalDocument(uri));
                    break;
                default:
                    break;
            }

            // The caller's selection is ANDed with any appended where clause. combine receives an
            // empty list here, so selectionArgs is passed through unchanged.
            final Cursor c = builder.query(sqLiteDatabase, projection, selection, combine(selectionList, selectionArgs), null, null, sortOrder, limit);
            if (c != null) {
                // Ties the cursor to the request URI so insert's notifyChange on that URI makes
                // observers requery. The raw-query branches above return without this.
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }



    /**
     * Counts entity rows of entity_type 2 whose structure_sync_completed is 0 by loading them and
     * reading the cursor size. Returns 0 when none exist and -1 if the query throws.
     */
    private int getEmptyWorkspaceCount(SQLiteDatabase db) {
        try {
            String pendingWorkspaceCountQuery = "Select * from " + ENTITY_TABLE_NAME + " where " +
                    "structure_sync_completed=0  " +
                    "and " +
                    "entity_type=2";
            Cursor cursor = db.rawQuery(pendingWorkspaceCountQuery, null);
            int count = 0;
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        count = cursor.getCount();
                    }
                } finally {
                    cursor.close();
                }
            }
            return count;
        }  catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return -1;
    }

    /**
     * Returns {total, local} for one entity id. A row whose entity_type is ENTITY_TYPE_FOLDER gets
     * the live count of its entity_type 4 descendants in both slots; any other row uses its stored
     * document_total_count and document_local_count. An id with no row yields {0, 0}; an exception
     * yields null.
     */
    private int[] getEntityCount(SQLiteDatabase db, long id, String where) {
        try {
            int[] count = new int[]{0, 0};
            Cursor cursor = db.query(ENTITY_TABLE_NAME, null, "_id = " + id + "", null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int type = cursor.getInt(cursor.getColumnIndex("entity_type"));
                        if (type == EntityDataContract.EntityColumns.ENTITY_TYPE_FOLDER) {
                            count[0] = count[1] = getChildDocumentCount(db, id, where);
                        } else {
                            count[0] = cursor.getInt(cursor.getColumnIndex("document_total_count"));
                            count[1] = cursor.getInt(cursor.getColumnIndex("document_local_count"));
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
            return count;
        }  catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    /**
     * Runs count(*) over rows matching the given where clause and entity_type 4. A cursor with no
     * row leaves ERROR; an exception also yields -1.
     */
    private int getChildDocumentCount(SQLiteDatabase db, long id, String where) {
        try {
            int count = ERROR;
            String query1 = "Select count(*) from " + ENTITY_TABLE_NAME + " where  " + where + "  and entity_type=4";
            Cursor cursor = db.rawQuery(query1, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            return count;
        }  catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return -1;

    }

    /**
     * openFileHelper queries this provider for the URI's _data column and opens that file, so the
     * URI must resolve through query to exactly one row whose _data holds a file path.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return this.openFileHelper(uri, mode);
    }


    /**
     * Handles a batch only for entity/workspaces: all children go under the parent named by key in
     * one transaction, through precompiled INSERT and UPDATE statements. Any other code goes to
     * the framework default, which calls insert once per row. Returns the number of rows written,
     * 0 if the batch failed, or ERROR if setup failed.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        try {
            SQLiteDatabase db = ValnoRoComponentManager.getWdSQL().getWritableDatabase();
            int matchcode = URI_MATCHER.match(uri);
            if (matchcode != ENTITY_STRUCTURE_WORKSPACE) {
                return super.bulkInsert(uri, values);
            }

            int recordCount = values.length;
            int countInserted = 0;
            Cursor cursor = null;
            long entityId = ERROR;
            long notify = 0L;
            SQLiteStatement insertStmt = null;
            SQLiteStatement updateStmt = null;
            try {
                // Everything up to setTransactionSuccessful runs in one transaction, so a failure
                // on any row rolls back all earlier rows of the batch.
                db.beginTransaction();
                insertStmt = db.compileStatement("INSERT INTO entity (name,entity_type,quick_search_key,json,last_sync_time,file_size,sync_flag,parent_id,last_modified_data) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
                updateStmt = db.compileStatement("UPDATE entity SET json=?, last_sync_time=?, file_size=?, mark_for_deletion=?, last_modified_data=? WHERE quick_search_key=?");
                // The parent key is compared as given, so it must already be the hashed value.
                String parentQuickSearchKey = uri.getQueryParameter("key");
                cursor = db.query(ValnoRoContentProvider.ENTITY_TABLE_NAME, SYNC_PROJECTION, "quick_search_key"
                        + "=?", new String[]{parentQuickSearchKey}, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        entityId = EntityDataContract.CursorHelper.getId(cursor);
                        // When the parent is synced, notify becomes 2; that value is written as
                        // the sync_flag of each newly inserted child and later triggers the cache
                        // event.
                        if (EntityDataContract.CursorHelper.getSyncFlag(cursor) != EntityDataContract.EntityColumns.SYNC_NONE) {
                            notify = 2L;
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                        cursor = null;
                    }
                }
                // If the parent is not found, the loop is skipped and an empty transaction
                // commits, returning 0.
                if (entityId > 0) {
                    for (int i = 0; i < recordCount; i++) {
                        ContentValues cv = values[i];
                        // Hashing first makes the existence check and both statements use the
                        // stored form of the key.
                        escapeString(cv);
                        String searchKey = cv.getAsString("quick_search_key");

                        try{
                            cursor = db.query(ValnoRoContentProvider.ENTITY_TABLE_NAME, SYNC_PROJECTION, "quick_search_key"
                                    + "=?", new String[]{searchKey}, null, null, null);
                            // A row with the same hashed key decides update over insert; an
                            // existing row keeps its name, entity_type, parent_id and sync_flag.
                            boolean exits = cursor!=null?cursor.getCount()>0:false;
                            if (!exits) {
                                this.bindEntityInsertStmt(insertStmt, cv, entityId, notify);
                                insertStmt.executeInsert();
                                insertStmt.clearBindings();
                            } else {
                                this.bindEntityUpdateStmt(updateStmt, cv);
                                updateStmt.execute();
                                updateStmt.clearBindings();
                            }
                        }finally{
                            if(cursor!=null){cursor.close();cursor=null;}
                        }


                        // Counts updates as well as inserts, so the result equals the number of
                        // values processed.
                        countInserted++;
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "Exception in saving structure" + e.toString());
                e.printStackTrace();
                // setTransactionSuccessful was skipped, so endTransaction below rolls back the
                // batch and 0 is returned. A missing last_sync_time, last_modified_data or
                // entity_type unboxes null and lands here.
                countInserted = 0;
            } finally {
                if (insertStmt != null) {
                    insertStmt.close();
                }
                if (updateStmt != null) {
                    updateStmt.close();
                }
                // Ends the transaction in every case; the cache event is sent whenever the parent
                // was synced, whether or not the batch committed.
                db.endTransaction();
                if (notify != 0) {
                    ValnoRoEventManager.getInstance().notifyEvent(getContext(), ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED, null);
                }
            }
            return countInserted;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return ERROR;
    }

    /**
     * Binds the UPDATE parameters in placeholder order: json, last_sync_time, file_size,
     * mark_for_deletion, last_modified_data, and the quick_search_key used in WHERE.
     */
    private void bindEntityUpdateStmt(SQLiteStatement updateStmt, ContentValues cv) {
        updateStmt.bindString(1, cv.getAsString("json"));
        updateStmt.bindLong(2, cv.getAsLong("last_sync_time"));
        if (!cv.containsKey("file_size")) {
            updateStmt.bindLong(3, 0);
        } else {
            updateStmt.bindLong(3, cv.getAsLong("file_size"));
        }
        // An entity seen in a fresh batch is no longer marked for deletion.
        updateStmt.bindLong(4, 0L);
        updateStmt.bindLong(5, cv.getAsLong("last_modified_data"));
        updateStmt.bindString(6, cv.getAsString("quick_search_key"));
    }

    /**
     * Binds the nine INSERT placeholders in column order; a missing file_size becomes 0.
     */
    private void bindEntityInsertStmt(SQLiteStatement insertStmt, ContentValues cv, long entityId, long notify) {
        insertStmt.bindString(1, cv.getAsString("name"));
        insertStmt.bindLong(2, cv.getAsLong("entity_type"));
        insertStmt.bindString(3, cv.getAsString("quick_search_key"));
        insertStmt.bindString(4, cv.getAsString("json"));
        insertStmt.bindLong(5, cv.getAsLong("last_sync_time"));
        if (!cv.containsKey("file_size")) {
            insertStmt.bindLong(6, 0);
        } else {
            insertStmt.bindLong(6, cv.getAsLong("file_size"));
        }
        // sync_flag comes from the parent's state, 0 or 2, not from the row's values; parent_id is
        // the resolved parent id.
        insertStmt.bindLong(7, notify);
        insertStmt.bindLong(8, entityId);
        insertStmt.bindLong(9, cv.getAsLong("last_modified_data"));
    }

    /**
     * Inserts into the table chosen by the match code and returns the URI with the new or found id
     * appended, notifying observers of the request URI. entity/workspaces is handed to
     * insertOrUpdateEntity and returns its result directly. Null values, an unmatched code or a
     * failure give null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        try {
            int matchCode = URI_MATCHER.match(uri);
            if (values == null) {
                return null;
            }
            // Hashing happens once here, so callers must pass the raw key; a key hashed beforehand
            // would be hashed again and never match.
            escapeString(values);
            long id = ERROR;
            Uri uriWithId = null;
            SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getWritableDatabase();
            switch (matchCode) {
                case DOCUMENT_ANNOTATIONS:
                    id = sqLiteDatabase.insert(DOCUMENT_ANNOTATIONS_TABLE_NAME, null, values);
                    break;
                case DOCUMENT_ANNOTATION_USERS:
                    id = sqLiteDatabase.insert(DOCUMENT_ANNOTATION_USERS_TABLE_NAME, null, values);
                    break;
                // A task whose key already exists is not inserted again; the existing id is
                // returned in the URI.
                case BACKGROUND_TASK:
                    id = this.getIdForUri(uri);
                    if (id <= 0) {
                        id = sqLiteDatabase.insert(BACKGROUND_TASK_TABLE_NAME, null, values);
                    }
                    break;
                case USER_DETAIL:
                    id = sqLiteDatabase.insert(USER_DETAIL_TABLE_NAME, null, values);
                    break;
                // Looks up a root by its hashed key. A new one is inserted with parent_id 0, which
                // the root path trigger turns into path '/', and with _data pointing at the JSON
                // file for the key. An existing one is updated in place and its id returned.
                case ENTITY_STRUCTURE_ROOT:
                    String searchKey = values.getAsString("quick_search_key");
                    Uri workspaceUri = EntityDataContract.getContentUriForWorkspace(searchKey);
                    id = this.getIdForUri(workspaceUri);
                    if (id < 0) {
                        values.put("parent_id", 0);
                        values.put(EntityColumnsInternal._DATA, getPathForJSON(getContext(), values));
                        id = sqLiteDatabase.insert(ENTITY_TABLE_NAME, null, values);
                    } else {
                        // The key is already hashed, so the where clause is built with escaped
                        // false to avoid hashing it twice.
                        values.put("mark_for_deletion", 0);
                        sqLiteDatabase.update(
                                ENTITY_TABLE_NAME,
                                values,
                                getWhereForQSearchEntity(searchKey, false),
                                null);
                    }
                    break;
                // Returns without the notifyChange call below.
                case ENTITY_STRUCTURE_WORKSPACE:
                    return insertOrUpdateEntity(sqLiteDatabase, uri, values);
                // getIdForUri returns ERROR for this code, so a new row is inserted each time.
                case DOCUMENT_PATH:
                    id = this.getIdForUri(uri);
                    if (id <= 0) {
                        id = sqLiteDatabase.insert(DOCUMENT_PATH_TABLE_NAME, null, values);
                    }
                default: {
                    break;
                }
            }
            // Only a positive id produces a URI and a change notification.
            if (id > 0) {
                uriWithId = ContentUris.withAppendedId(uri, id);
                ContentResolver resolver = getContext().getContentResolver();
                resolver.notifyChange(uri, null);
            }
            return uriWithId;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            return null;
        }
    }

    /**
     * Finds the parent from the key parameter of uri, then updates the child with the same hashed
     * quick_search_key or inserts a new one under that parent. An update returns uri with an
     * "updated" segment; an insert returns uri with the new id. A missing parent, no change or a
     * caught failure returns null.
     */
    private Uri insertOrUpdateEntity(SQLiteDatabase sqLiteDatabase, Uri uri, ContentValues values) {
        try {
            boolean updated = false;
            boolean inserted = false;
            long id = ERROR;
            long parentId = ERROR;

            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables(ENTITY_TABLE_NAME);
            builder.appendWhere(getWhereForEntity(uri, true));
            Cursor parentCursor = builder.query(sqLiteDatabase, SYNC_PROJECTION, null, null, null, null, null, null);
            boolean isParentSynced = false;
            if (parentCursor != null) {
                try {
                    if (parentCursor.moveToFirst()) {
                        parentId = EntityDataContract.CursorHelper.getId(parentCursor);
                        if (parentId > 0) {
                            String searchKey = values.getAsString("quick_search_key");
                            Uri workspaceUri = EntityDataContract.getContentUriForWorkspace(searchKey);
                            id = this.getIdForUri(workspaceUri);
                            // An existing child is reattached to this parent and unmarked for
                            // deletion; the count of changed rows decides the result.
                            if (id >= 0) {
                                values.put("mark_for_deletion", 0);
                                values.put("parent_id", parentId);
                                int rows = sqLiteDatabase.update(
                                        ENTITY_TABLE_NAME,
                                        values,
                                        getWhereForQSearchEntity(searchKey, false),
                                        null);
                                updated = rows > 0;
                            } else {
                                // A new child under a synced parent is stored with SYNC_INHERITED,
                                // and the cache event is sent after the cursor closes.
                                int syncFlag = EntityDataContract.CursorHelper.getSyncFlag(parentCursor);
                                boolean isNotInitialSync = syncFlag != EntityDataContract.EntityColumns.SYNC_NONE;
                                if (isNotInitialSync) {
                                    values.put("sync_flag", EntityDataContract.EntityColumns.SYNC_INHERITED);
                                    isParentSynced = true;
                                }
                                values.put("parent_id", parentId);
                                // The _data column receives the JSON file path derived from the
                                // hashed key, which openFile later reads.
                                values.put(EntityColumnsInternal._DATA, getPathForJSON(getContext(), values));
                                id = sqLiteDatabase.insert(ENTITY_TABLE_NAME, null, values);
                                inserted = id > 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    // a failed update or insert yields no uri
                } finally {
                    parentCursor.close();
                }
            }
            Uri uriWithId = null;
            if (updated) {
                // The appended segment is the text "updated", not an id, so callers can tell an
                // update from an insert.
                uriWithId = Uri.withAppendedPath(uri, "updated");

            } else if (inserted) {
                uriWithId = ContentUris.withAppendedId(uri, id);

            }
            if (isParentSynced) {
                ValnoRoEventManager.getInstance().notifyEvent(getContext(), ValnoRoAppEvents.VALNORO_EVENT_CACHE_ENTITY_QUEUED, null);
            }
            return uriWithId;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return null;
    }

    /**
     * Returns null when the values carry no quick_search_key, leaving _data as null for that row.
     */
    private String getPathForJSON(Context context, ContentValues values) {
        if (values.containsKey("quick_search_key")) {
            return getPathForJSON(context, values.getAsString("quick_search_key"));
        }
        return null;
    }


    /**
     * The path comes from SecureStorageManager for the given key; here that key is the hashed one.
     */
    private String getPathForJSON(Context context, String quickSearchKey) {
        return SecureStorageManager.getJSONPath(context, quickSearchKey);
    }


    /**
     * Replaces quick_search_key with its SHA hash in place; values without the key are left
     * unchanged.
     */
    private void escapeString(ContentValues values) {
        if (values.containsKey("quick_search_key")) {
            values.put("quick_search_key", HashUtils.getSHAHashString(values.getAsString("quick_search_key")));
        }
    }

    /**
     * Deletes from the table chosen by the match code and returns the number of rows removed, 0
     * for an unmatched code or the reset branch, or ERROR after a caught failure.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionAges) {
        try {
            int matchCode = URI_MATCHER.match(uri);
            ValnoRoSQLiteOpenHelper mOpenHelper = ValnoRoComponentManager.getWdSQL();
            // The exception is caught below, so a missing helper returns ERROR.
            if (mOpenHelper == null) {
                throw new UnsupportedOperationException("Unknown URI: " + uri + " match: " + matchCode);
            }
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();

            int count = 0;
            switch (matchCode) {
                case ENTITY_BACKGROUND_TASK:
                    count = db.delete(BACKGROUND_TASK_TABLE_NAME, selection, selectionAges);
                    break;
                case USER_DETAIL:
                    count = db.delete(USER_DETAIL_TABLE_NAME, selection, selectionAges);
                    break;
                // Deletes the one entity found by the guid parameter. selectionArgs are not
                // passed, so the caller's selection must contain no ? placeholders.
                case ENTITY_DOCUMENT_DETAILS:
                    long id = this.getIdForUri(uri);
                    if (id > 0) {
                        count = db.delete(ENTITY_TABLE_NAME, combineSelection("_id=" + id, selection), null);
                    }
                    break;
                // Removes every descendant of the workspace, not the workspace row itself. For a
                // workspace with _id 7 and path '/5/', rows whose path starts with '/5/7/' are
                // deleted.
                case ENTITY_STRUCTURE_WORKSPACE:
                    id = this.getIdForUri(uri);
                    if (id > 0) {
                        count = db.delete(ENTITY_TABLE_NAME, combineSelection(selection, getWhereForEntityPath(id)), selectionAges);
                    }
                    break;
                case ENTITY_STRUCTURE_ROOT:
                    // The caller's selection is ANDed with parent_id=0, so only root rows can be
                    // removed here.
                    count = db.delete(ENTITY_TABLE_NAME, combineSelection(selection, "parent_id=0"), selectionAges);
                    break;
                // Deletes only the task found by the key parameter, further narrowed by the
                // caller's selection.
                case BACKGROUND_TASK:
                    id = this.getIdForUri(uri);
                    if (id > 0) {
                        count = db.delete(
                                BACKGROUND_TASK_TABLE_NAME,
                                combineSelection(selection, "_id=" + id),
                                selectionAges);
                    }
                    break;
                case DOCUMENT_ANNOTATIONS:
                    count = db.delete(DOCUMENT_ANNOTATIONS_TABLE_NAME, selection, selectionAges);
                    break;
                case DOCUMENT_ANNOTAION_DELETE_SYNCED:
                    count = db.delete(DOCUMENT_ANNOTATIONS_TABLE_NAME, selection, selectionAges);
                    break;
                case DOCUMENT_ANNOTAION_USER_DELETE_SYNCED:
                    count = db.delete(DOCUMENT_ANNOTATION_USERS_TABLE_NAME, selection, selectionAges);
                    break;
                // Drops all six tables, then calls updateDatabase from version 0 up to
                // DATABASE_VERSION; the returned count stays 0.
                case RESET_CONTENT_PROVIDER:
                    db.execSQL("DROP TABLE IF EXISTS " + USER_DETAIL_TABLE_NAME);
                    db.execSQL("DROP TABLE IF EXISTS " + BACKGROUND_TASK_TABLE_NAME);
                    db.execSQL("DROP TABLE IF EXISTS " + ENTITY_TABLE_NAME);
                    db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_PATH_TABLE_NAME);
                    db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_ANNOTATIONS_TABLE_NAME);
                    db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_ANNOTATION_USERS_TABLE_NAME);
                    updateDatabase(db, 0, DATABASE_VERSION);
                    break;
                // Deletes entity rows by the caller's selection alone; with a null selection every
                // entity row goes.
                case ENTITY_STRUCTURE_DELETE_PARENTID_ITEMS:
                    count = db.delete(ENTITY_TABLE_NAME, selection, selectionAges);
                    break;
            }
            return count;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return ERROR;
    }

    /**
     * Builds a subtree filter for entity id: the entity's own path, then its id, then '/%'. For
     * _id 7 with path '/5/' the pattern is '/5/7/%', which matches children and all deeper
     * descendants but not the entity itself. An unknown id makes the subquery NULL, which matches
     * nothing.
     */
    private String getWhereForEntityPath(long id) {
        return "path like (SELECT entity.path || _id || '/%' FROM entity WHERE entity._id = "+id+")";
    }

    /**
     * Concatenates the list before the array. An empty list returns the array itself, possibly
     * null; a null array counts as empty. Example: ["a"] and ["b","c"] give ["a","b","c"].
     */
    private String[] combine(List<String> first, String[] second) {
        int firstSize = first.size();
        if (firstSize == 0) {
            return second;
        }
        int secondSize = second != null ? second.length : 0;
        int length = firstSize + secondSize;
        String result[] = new String[length];
        for (int i = 0; i < firstSize; i++) {
            result[i] = first.get(i);
        }
        for (int i = 0; i < secondSize; i++) {
            result[firstSize+i] = second[i];
        }
        return result;
    }

    /**
     * Applies values to rows picked by the match code and returns the number of rows changed, 0
     * when values is null or the code is unmatched, or ERROR after a caught failure.
     * quick_search_key in values is hashed first.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            int matchCode = URI_MATCHER.match(uri);
            ValnoRoSQLiteOpenHelper mOpenHelper = ValnoRoComponentManager.getWdSQL();
            if (mOpenHelper == null) {
                throw new UnsupportedOperationException("Unknown URI: " + uri);
            }
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            int count = 0;
            if (values == null) {
                return 0;
            }
            escapeString(values);
            switch (matchCode) {
                case USER_DETAIL:
                    count =  db.update(USER_DETAIL_TABLE_NAME, values, selection, selectionArgs);
                    break;
                // Updates the single row found from the URI's key or guid. selectionArgs are
                // dropped, so the selection must contain no ? placeholders.
                case ENTITY_DOCUMENT_DETAILS:
                case ENTITY_STRUCTURE_WORKSPACE:
                    long id = this.getIdForUri(uri);
                    if (id > 0) {
                        count = db.update(ENTITY_TABLE_NAME, values, combineSelection("_id=" + id, selection), null);
                    }

                    break;
                case ENTITY_STRUCTURE_ROOT:
                    count = db.update(ENTITY_TABLE_NAME, values, selection, selectionArgs);
                    break;
                // Updates the workspace named by key and then its whole subtree, adding the two
                // row counts.
                case ENTITY_ALL_CHILD:
                    String key = uri.getQueryParameter("key");
                    Uri workspaceUri = EntityDataContract.getContentUriForWorkspace(key);
                    id = this.getIdForUri(workspaceUri);
                    if(id>0) {
                        // A mark_for_deletion change is applied to descendants only, never to the
                        // workspace row.
                        if (!values.containsKey("mark_for_deletion")) {
                            count = db.update(ENTITY_TABLE_NAME, values, "_id=" + id, null);
                        }
                        String where = getWhereForEntityPath(id);
                        // Mutating values after the first update means the workspace keeps the
                        // requested flag while descendants get SYNC_INHERITED for any flag other
                        // than SYNC_NONE.
                        if(values.containsKey("sync_flag") && values.getAsInteger("sync_flag")!=EntityDataContract.EntityColumns.SYNC_NONE) {
                            values.put("sync_flag", EntityDataContract.EntityColumns.SYNC_INHERITED);
                        }
                        count += db.update(ENTITY_TABLE_NAME, values, combineSelection(where, selection), null);
                    }
                    break;
                // If the parent is not found the where clause is null, so nothing is updated and 0
                // is returned.
                case ENTITY_CHILD:
                    String immediateOnlyWhere = getWhereForAllImmediateChilds(uri);
                    if (!TextUtils.isEmpty(immediateOnlyWhere)) {
                        count = db.update(ENTITY_TABLE_NAME, values, combineSelection(immediateOnlyWhere, selection), null);
                    }
                    break;
                // Every row whose path starts with '/' is matched, which covers roots and all
                // descendants that have a path.
                case ENTITY_ALL_ENTITY:
                    String wildCard = "path like '/%'";
                    count = db.update(ENTITY_TABLE_NAME, values, combineSelection(wildCard, selection), null);
                    break;

                case DOCUMENT_ANNOTATIONS :
                    count =  db.update(DOCUMENT_ANNOTATIONS_TABLE_NAME, values, selection, selectionArgs);
                    break;
                case DOCUMENT_ANNOTATION_USERS:
                    count =  db.update(DOCUMENT_ANNOTATION_USERS_TABLE_NAME, values, selection, selectionArgs);
                    break;

                // Updates the task found by the key parameter; the caller's selection is ignored
                // here.
                case BACKGROUND_TASK:
                    id = this.getIdForUri(uri);
                    if (id > 0) {
                        count = db.update(BACKGROUND_TASK_TABLE_NAME, values, "_id=" + id, null);
                    }
                    break;
            }
            return count;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return ERROR;
    }

    /**
     * A numeric status is written unquoted, e.g. status=3. Anything else, including a missing
     * parameter, is quoted; a null value parses with NumberFormatException and becomes
     * status='null'.
     */
    private String getWhereForBackgroundTaskStatus(Uri uri) {
        String status = uri.getQueryParameter("status");
        try {
            return "status=" + Long.parseLong(status);
        } catch (NumberFormatException e) {
            return "status=" + quote(status);
        }
    }

    /**
     * The key is quoted as given; the escaped argument does not change the result.
     */
    private String getWhereForBackgroundTask(Uri uri, boolean escaped) {
        String key = uri.getQueryParameter("key");
        return "quick_search_key=" + quote(key);

    }

    /**
     * Reruns the matcher on a lookup URI, queries the matched table for _id with no ordering, and
     * returns the first row's id. Returns ERROR when the database is null, the code is unhandled,
     * no row matches, or an exception occurs. Unlike query, it narrows user_detail and root
     * lookups to no particular row.
     */
    private long getIdForUri(Uri uri) {
        try {
            long id = ERROR;
            int matchCode = URI_MATCHER.match(uri);
            SQLiteDatabase sqLiteDatabase = ValnoRoComponentManager.getWdSQL().getReadableDatabase();
            if (sqLiteDatabase == null) {
                return ERROR;
            }
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            switch (matchCode) {
                case ENTITY_STRUCTURE_ROOT:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere("parent_id=0");
                    break;
                case ENTITY_STRUCTURE_WORKSPACE:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForEntity(uri, true));
                    break;
                case ENTITY_DOCUMENT_DETAILS:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForDocument(uri, true));
                    break;
                case ENTITY_QUICK_SEARCH:
                    builder.setTables(ENTITY_TABLE_NAME);
                    builder.appendWhere(getWhereForQSearchEntity(uri, true));
                    break;
                case USER_DETAIL:
                    builder.setTables(USER_DETAIL_TABLE_NAME);
                    break;

                case BACKGROUND_TASK:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTask(uri, true));
                    break;
                case BACKGROUND_TASK_STATUS:
                    builder.setTables(BACKGROUND_TASK_TABLE_NAME);
                    builder.appendWhere(getWhereForBackgroundTaskStatus(uri));
                    break;
                case DOCUMENT_PATH:
                    builder.setTables(DOCUMENT_PATH_TABLE_NAME);
                    builder.appendWhere(getWhereForOriginalDocument(uri));
                    // Returns before any query is run, so document_path lookups always report
                    // ERROR.
                    return ERROR;
                default:
                    return ERROR;
            }
            // No ORDER BY is given, so when several rows match, which one is first is up to
            // SQLite.
            Cursor idCursor = builder.query(sqLiteDatabase, ID_PROJECTION, null, null, null, null, null, null);
            if (idCursor != null) {
                try {
                    if (idCursor.moveToFirst()) {
                        id = EntityDataContract.CursorHelper.getId(idCursor);
                    }
                } catch (Exception e) {
                    // an unreadable row leaves the id unset
                } finally {
                    idCursor.close();
                }
            }
            return id;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        return -1;

    }

    /**
     * The guid parameter is compared with quick_search_key unhashed; the escaped flag is not read.
     */
    private String getWhereForDocument(Uri uri, boolean escaped) {
        return "quick_search_key=" + quote(uri.getQueryParameter("guid"));
    }

    /**
     * Clause for document_path rows by the guid parameter.
     */
    private CharSequence getWhereForOriginalDocument(Uri uri) {
        return "guid=" + quote(uri.getQueryParameter("guid"));
    }

    /**
     * Clause matching the guid column against the key parameter.
     */
    private CharSequence getWhereForAnnotationGuid(Uri uri) {
        return "guid=" + quote(uri.getQueryParameter("key"));
    }

    /**
     * The key is compared as given; the escaped argument does not change the result.
     */
    private String getWhereForEntity(Uri uri, boolean escaped) {
        String key  = uri.getQueryParameter("key");
        return "quick_search_key=" + quote(key);
    }

    /**
     * When escaped is true the raw key from the URI is hashed first, matching the stored form
     * written by escapeString.
     */
    private CharSequence getWhereForQSearchEntity(Uri uri, boolean escaped) {
        String key  = uri.getQueryParameter("key");
        if(escaped) {
            key = HashUtils.getSHAHashString(key);
        }
        return "quick_search_key=" + quote(key);
    }


    /**
     * Same clause for a key passed directly; callers holding an already hashed key pass false.
     */
    private String getWhereForQSearchEntity(String key, boolean escaped) {
        if(escaped) {
            key = HashUtils.getSHAHashString(key);
        }
        return "quick_search_key=" + quote(key);
    }


    /**
     * Resolves key to the workspace id and returns parent_id=id, or null when the workspace is not
     * found.
     */
    private String getWhereForAllImmediateChilds(Uri uri) {
        String key  = uri.getQueryParameter("key");
        Uri workspaceUri = EntityDataContract.getContentUriForWorkspace(key);
        long parentId = this.getIdForUri(workspaceUri);
        if (parentId > 0) {
            return "parent_id=" + parentId;
        }
        return null;
    }

    /**
     * ANDs two clauses, keeping whichever one is non-empty when the other is empty. Examples:
     * "_id=5" and null give "_id=5"; "a" and "b" give "a AND b". No parentheses are added, so a
     * clause containing OR must be parenthesized by its caller.
     */
    private String combineSelection(String s1, String s2) {
        boolean empty1 = TextUtils.isEmpty(s1);
        boolean empty2 = TextUtils.isEmpty(s2);
        if (empty1 || empty2) {
            return (empty1 ? "" : s1) + (empty2 ? "" : s2);
        }
        return s1 + " AND " + s2;
    }

    // Quotes a value as an SQL string literal; null becomes the text 'null'.
    private static String quote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Called from the reset branch of delete with 0 and DATABASE_VERSION after all tables are
     * dropped.
     */
    static void updateDatabase(SQLiteDatabase db, int currentVersionCode, int previousVersionCode) {
    }

    /**
     * Adds the internal path and _data column names to the public entity columns; path holds the
     * ancestor chain and _data the file path read by openFile and by the cleanup trigger.
     */
    interface EntityColumnsInternal extends EntityDataContract.EntityColumns {

        static final String PATH = "path";
        static final String _DATA = "_data";

    }
    public interface UserDetailColumnsInternal extends UserDetailsDataContract.UserDetailColumns {



    }
    /**
     * Adds the account_id column name to the public background task columns.
     */
    public interface BackgroundTaskColumnsInternal extends BackgroundTaskDataContract.BackgroundTaskColumns {

        static final String ACCOUNT_ID = "account_id";

    }

    public interface DocumentAnnotationsColumnsInternal extends DocumentAnnotationsDataContract.DocumentAnnotationsColumns {
    }

    public interface DocumentAnnotationUsersColumnsInternal extends DocumentAnnotationsDataContract.DocumentAnnotationUsersColumns {
    }

    public interface DocumentPathColumnsInternal extends DocumentPathDataContract.DocumentPathColumns {

    }

}
