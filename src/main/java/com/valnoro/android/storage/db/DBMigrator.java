/*
 * Moves one account's offline data out of the legacy encrypted valnoro.db into the current cache
 * and database. migrate calls migrateDB again and again while the legacy file exists. migrateDB
 * reads the entity table, decrypting its json and name columns with the shared crypter, and sorts
 * workspaces, folders and documents into sets; exchange folders are handled on the spot. It then
 * refills each item's listings through the API manager's cache-only and synced clients, re-marks
 * the items for offline use and restores their last-cached dates. Finally it copies annotations
 * and their users into the current database in one transaction and deletes the legacy file, which
 * ends the retry loop.
 */
package com.valnoro.android.storage.db;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.VdrDocumentFilter;
import com.valnoro.api.sdk.enums.VdrDocumentOrder;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * DBMigrator - moves the data of the legacy SQLCipher database into the current cache and database
 */
public class DBMigrator {

    /**
     * Values of the entity_type column in the legacy entity table. A row with any other type
     * matches no switch case and is skipped without effect.
     */
    public static final int ENTITY_TYPE_WORKSPACE = 2;
    public static final int ENTITY_TYPE_FOLDER = 3;
    public static final int ENTITY_TYPE_FILE = 4;
    public static final int ENTITY_TYPE_EXCHANGE_FOLDER = 5;
    /**
     * Caps the attempts that fail while the server is reachable; with 10, migration gives up after
     * ten such failures and leaves valnoro.db in place.
     */
    private static final int MAX_MIGRATION_ATTEMPTS = 10;
    /**
     * Pause in milliseconds (5 * 1000 = 5000, five seconds) before retrying an attempt that failed
     * while the server was unreachable.
     */
    private static final long WAIT_FOR_CONNECTION_TIMEOUT = 5 * 1000;
    /**
     * Both fields are set once by the constructor and passed to every API-manager and crypter
     * call, so all migrated data belongs to this one account.
     */
    private Context context;
    private Account account;

    public DBMigrator(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    /**
     * migrate the data base, retrying up to MAX_MIGRATION_ATTEMPTS times while migration is still required;
     * attempts that fail while the server is unreachable are not counted and are retried after
     * WAIT_FOR_CONNECTION_TIMEOUT
     */
    public void migrate() {
        // The loop re-checks the legacy file on every pass, so it stops as soon as an attempt
        // deletes valnoro.db. An attempt that fails while the server is unreachable does not use
        // up one of the ten attempts, so while the server stays unreachable the loop keeps
        // retrying every five seconds.
        for (int i = 0; isMigrationRequired(context) && i < MAX_MIGRATION_ATTEMPTS; i++) {
            try {
                migrateDB();
            } catch (Exception e) {
                // Reachability is checked only after a failure. A failure while the server is
                // reachable counts as one of the ten attempts and is retried at once, with no
                // pause.
                if (!NetworkHelper.isServerReachable(context)) {
                    i--;
                    try {
                        Thread.sleep(WAIT_FOR_CONNECTION_TIMEOUT);
                    } catch (InterruptedException e1) {
                        // An interrupted sleep is only printed; the loop carries on and retries
                        // without restoring the interrupt flag.
                        e1.printStackTrace();
                    }
                }
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    /**
     * Anything not caught inside, such as a network error from the API clients or a failed
     * annotation copy, propagates to migrate, which decides whether to retry. Before valnoro.db is
     * deleted, the sets are filled and processed in a fixed order: workspaces, then folders, then
     * documents, and only then annotations.
     */
    private void migrateDB() throws Exception {
        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        //refreshing workspace list
        valnoRoApiManager.getSyncedCacheApiClient().listRooms(true, false, true);
        SQLiteDatabase database = null;
        ValnoroSecureDataCrypter valnoroSecureDataCrypter = null;
        Set<EntityData> documentEntities = new HashSet<>();
        Set<EntityData> workspaceEntities = new HashSet<>();
        Set<EntityData> folderEntities = new HashSet<>();
        try {
            // Both callbacks are empty, so opening the file never creates or alters tables. The
            // helper serves only to open the existing legacy file from the app's database
            // directory.
            SQLiteOpenHelper sqLiteOpenHelper = new SQLiteOpenHelper(context, "valnoro.db", null, 17) {
                @Override
                public void onCreate(SQLiteDatabase sqLiteDatabase) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {
                }
            };
            // Without a user passcode, the account's default passcode is used; otherwise the
            // stored passcode's bytes are used. The passcode is used only to initialise the
            // crypter.
            byte[] passcode;
            if (!ValnoRoAccountManager.isPasscodeSet(context)) {
                passcode = ValnoRoAccountManager.getDefaultPasscode(context, account);
            } else {
                passcode = ValnoRoAccountManager.getStoredPasscode(context).getBytes();
            }
            // The crypter is a shared instance. If it is already initialised, it is used as it is,
            // and the passcode chosen above is not applied.
            valnoroSecureDataCrypter = ValnoroSecureDataCrypter.getInstance();
            if (!valnoroSecureDataCrypter.isInitialized()) {
                //initializing SDS crypter with previous passcode
                valnoroSecureDataCrypter.init(context, passcode);
            }
            database = sqLiteOpenHelper.getReadableDatabase("");//the legacy database is opened with an empty password
            Cursor cursor;

            // Only rows with sync_flag = 1 are read. Every collected EntityData therefore gets
            // isMarkedForOffline true, since sync_flag == 1 holds for each row.
            cursor = database.rawQuery("select entity_type, last_sync_time, json, sync_flag, " +
                    "document_total_count, name from entity where sync_flag = 1",
                    null);
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int entity_type = cursor.getInt(0);
                long last_sync_time = cursor.getLong(1);
                String json = cursor.getString(2);
                if (json != null) {
                    //the json is stored encrypted, decrypt it before deserialization
                    json = valnoroSecureDataCrypter.decryptString(context, json);
                }
                Integer sync_flag = cursor.getInt(3);
                Integer document_total_count = cursor.getInt(4);
                String name = cursor.getString(5);
                if (name != null) {
                    //the name is stored encrypted as well
                    name = valnoroSecureDataCrypter.decryptString(context, name);
                }

                // Workspaces are keyed by room guid with no workspace id, folders by the string
                // form of their numeric id plus their room, and documents by guid plus room. new
                // Date(last_sync_time) reads the column as milliseconds since the epoch.
                switch (entity_type) {
                    case ENTITY_TYPE_WORKSPACE: {
                        FolderJson _workspaceJson = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class);
                        workspaceEntities.add(new EntityData(_workspaceJson.getRoom(), null, new Date(last_sync_time), sync_flag == 1));
                    }
                    break;
                    case ENTITY_TYPE_FOLDER: {
                        FolderJson folderJson = ValnoroSDKUtils.parseLazyJson(json, FolderJson.class);
                        folderEntities.add(new EntityData(String.valueOf(folderJson.getId()),
                                String.valueOf(folderJson.getRoom()), new Date(last_sync_time), sync_flag == 1));
                    }
                    break;
                    case ENTITY_TYPE_FILE: {
                        DocumentJson documentJson = ValnoroSDKUtils.parseLazyJson(json, DocumentJson.class);
                        documentEntities.add(new EntityData(documentJson.getGuid(), documentJson.getRoom(), new Date(last_sync_time), sync_flag == 1));
                    }
                    break;
                    case ENTITY_TYPE_EXCHANGE_FOLDER:
                        // Unlike the other kinds, exchange folders are synced right away, inside
                        // the cursor loop, while the legacy database is still open.
                        handleExchangeFolder(name, sync_flag, last_sync_time, document_total_count);
                        break;
                }
                cursor.moveToNext();

            }

            cursor.close();

        } catch (InvalidKeyException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (NoSuchPaddingException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (IllegalBlockSizeException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (BadPaddingException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        // Each workspace gets a one-item cache probe of its root. When that probe yields fewer
        // than two items, the whole tree is synced from the server, starting at folder path "/".
        for (EntityData entity : workspaceEntities) {
            ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(1);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            //first page of the cached root folder listing
            PagingItemListJson rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listDocuments(entity.getId(), listDocumentsVdrJson);
            if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {
                //fetch the whole folder tree from the server
                listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
                getSyncedRecursiveFolder(valnoRoApiManager, entity.getId(), null, listDocumentsVdrJson);
            }
            //updating workspace mark for offline, and updating cache date
            valnoRoApiManager.getCacheOnlyApiClient().markForCache(entity.getId(), null, null, false);
            valnoRoApiManager.getCacheOnlyApiClient().updateLastCached(entity.getId(), null, null, entity.getLastCached(), true);
        }


        for (EntityData entity : folderEntities) {
            // The folder is looked up in the cache by room and folder id first; the server is
            // asked only on a cache miss.
            FolderJson cachedFolderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(entity.getWorkspaceId(), entity.getId());
            if (cachedFolderJson == null) {
                //folder is not in cache, fetch it from the server
                cachedFolderJson = valnoRoApiManager.getSyncedCacheApiClient().getFolder(entity.getWorkspaceId(), entity.getId());
            }

            ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(1);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            // This probe lists the folder's own contents. The ancestors are handled afterwards by
            // migrateParentFolderTree, which lists each parent in turn.
            listDocumentsVdrJson.setFolderId(cachedFolderJson.getId());
            //first page of the cached folder listing
            PagingItemListJson rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listDocuments(cachedFolderJson.getRoom(), listDocumentsVdrJson);
            if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {
                //fetch the whole folder tree from the server
                listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
                // Folder ids were stored as String.valueOf of an int in the collection loop, so
                // Integer.parseInt turns them back into the same number.
                getSyncedRecursiveFolder(valnoRoApiManager, cachedFolderJson.getRoom(), Integer.parseInt(entity.getId()), listDocumentsVdrJson);
            }
            //updating folder mark for offline
            if (entity.isMarkedForOffline()) {
                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, Integer.parseInt(entity.getId()), null, false);
            }
            valnoRoApiManager.getCacheOnlyApiClient().updateLastCached(null, Integer.parseInt(entity.getId()), null, entity.getLastCached(), true);

            //now migrating the parent folder tree
            migrateParentFolderTree(valnoRoApiManager, cachedFolderJson);

        }

        for (EntityData entity : documentEntities) {
            // Document info always comes through the synced client, unlike folders, which try the
            // cache first.
            DocumentJson cachedDocumentJson = valnoRoApiManager.getSyncedCacheApiClient().getDocumentInfo(entity.getId());
            // A missing room or room "0" marks an exchange document. Both the SHARED_WITH_ME and
            // SHARED_BY_ME lists then get the same cache probe, followed by a full synced listing
            // when the probe yields fewer than two items.
            if (cachedDocumentJson.getRoom() == null || cachedDocumentJson.getRoom().equals("0")) {
                //in this context, documents from exchange folders
                PagingItemListJson rootFolder;

                rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, 1, false);
                if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {

                    valnoRoApiManager.getSyncedCacheApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_WITH_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, Integer.MAX_VALUE, false);
                }
                rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, 1, false);
                if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {

                    valnoRoApiManager.getSyncedCacheApiClient().listExchangeDocuments(ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, Integer.MAX_VALUE, false);
                }
            } else {
                // Documents in a workspace have their containing folder and every ancestor up to
                // the workspace root listed.
                migrateParentFolderTree(valnoRoApiManager, cachedDocumentJson);
            }
            if (entity.isMarkedForOffline()) {
                valnoRoApiManager.getCacheOnlyApiClient().markForCache(null, null, entity.getId(), false);
            }
            valnoRoApiManager.getCacheOnlyApiClient().updateLastCached(null, null, entity.getId(), entity.getLastCached(), true);
        }

        // The legacy database must still be open here. It is closed only in the finally block
        // below, after both copy loops have read from it.
        SQLiteDatabase currentDatabase = ValnoRoComponentManager.getWdSQL().getWritableDatabase();
        // Maps each legacy entity_id of an annotation to the decrypted extra1 value stored as its
        // new entity_id. The annotator loop then rewrites its own entity_id through this map.
        Map<String, String> idToEntityId = new HashMap<>();
        try {
            currentDatabase.beginTransaction();
            //copy annotations
            Cursor cursor = database.rawQuery("select _id, annotation_user_id, guid, annotation_page_no, " +
                    "annotation_type, annotation_json, sync_status, last_modification_date, delete_status, " +
                    "extra1, entity_id from document_annotations", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", cursor.getInt(0));
                contentValues.put("annotation_user_id", cursor.getInt(1));
                contentValues.put("guid", cursor.getString(2));
                contentValues.put("annotation_page_no", cursor.getInt(3));
                contentValues.put("annotation_type", cursor.getInt(4));
                contentValues.put("annotation_json", cursor.getString(5));
                contentValues.put("sync_status", cursor.getInt(6));
                contentValues.put("last_modification_date", cursor.getInt(7));
                contentValues.put("delete_status", cursor.getInt(8));
                contentValues.put("extra1", cursor.getString(9));
                // extra1 is copied unchanged and also decrypted to give the new entity_id.
                // Example: an annotation row with legacy entity_id "12" and extra1 decrypting to
                // "abc" is stored with entity_id "abc", and idToEntityId maps "12" to "abc".
                String entityId = valnoroSecureDataCrypter.decryptString(context,cursor.getString(9));
                contentValues.put("entity_id", entityId);
                idToEntityId.put(cursor.getString(10), entityId);
                currentDatabase.insert("document_annotations", null, contentValues);
                cursor.moveToNext();
            }
            //copy annotators
            cursor = database.rawQuery("select _id, guid, annoter_id, updateDate, annotation_visible_status, " +
                    "entity_id from document_annotation_users", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_id", cursor.getInt(0));
                contentValues.put("guid", cursor.getString(1));
                contentValues.put("annoter_id", cursor.getString(2));
                contentValues.put("updateDate", cursor.getInt(3));
                contentValues.put("annotation_visible_status", cursor.getInt(4));
                contentValues.put("entity_id", idToEntityId.get(cursor.getString(5)));
                currentDatabase.insert("document_annotation_users", null, contentValues);
                cursor.moveToNext();
            }
            // Only after both loops succeed is the transaction marked successful. Any exception
            // skips this line, so endTransaction rolls back every inserted row.
            currentDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            throw e;
        } finally {
            currentDatabase.endTransaction();
            database.close();
        }

        // Deleting valnoro.db is what makes isMigrationRequired return false. A failed annotation
        // copy is rolled back and rethrown above, so the file is kept for the next attempt.
        String databaseFilePath = context.getDatabasePath(String.valueOf("valnoro")).getAbsolutePath();
        databaseFilePath += ".db";
        //after DB is closed, the legacy database files are deleted
        new File(databaseFilePath).delete();

        // The journal file next to the legacy database is deleted as well, so no leftover journal
        // file remains beside the current database.
        databaseFilePath = context.getDatabasePath(String.valueOf("valnoro")).getAbsolutePath() + ".db-journal";
        new File(databaseFilePath).delete();

    }

    /**
     * The test is on the document's folder path split on "/". "/Reports/Q1" splits into ["",
     * "Reports", "Q1"], length 3, so the containing folder is listed and its ancestors are walked.
     * "/" splits into an empty array, so only the workspace root at path "/" is listed.
     */
    public void migrateParentFolderTree(ValnoRoApiManager valnoRoApiManager, DocumentJson documentJson) throws ValnoroSDKException {

        if (documentJson.getFolder().split("/").length > 1) {
            // The containing folder comes from the document's room and folder id, from the cache
            // first and otherwise from the server.
            FolderJson cachedFolderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(documentJson.getRoom(), String.valueOf(documentJson.getFolderId()));
            if (cachedFolderJson == null) {
                //folder is not in cache, fetch it from the server
                cachedFolderJson = valnoRoApiManager.getSyncedCacheApiClient().getFolder(documentJson.getRoom(), String.valueOf(documentJson.getFolderId()));
            }
            ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(1);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listDocumentsVdrJson.setFolderId(cachedFolderJson.getId());

            PagingItemListJson rootFolder;
            //first page of the cached folder listing
            rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listDocuments(cachedFolderJson.getRoom(), listDocumentsVdrJson);
            if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {
                //fetch the full listing from the server
                listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
                valnoRoApiManager.getSyncedCacheApiClient().listDocuments(cachedFolderJson.getRoom(), listDocumentsVdrJson);
            }
            // The recursion hands over to the FolderJson overload, which lists each parent, one
            // level at a time.
            migrateParentFolderTree(valnoRoApiManager, cachedFolderJson);
        } else {
            ListDocumentsVdrJson listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(1);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listDocumentsVdrJson.setFolderPath("/");
            PagingItemListJson rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listDocuments(documentJson.getRoom(), listDocumentsVdrJson);
            if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {
                //fetch the full listing from the server
                listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
                valnoRoApiManager.getSyncedCacheApiClient().listDocuments(documentJson.getRoom(), listDocumentsVdrJson);
            }
        }
    }

    /**
     * For a folder whose full path has more than one part, this lists its parent, not the folder
     * itself, then recurses on that parent. The recursion ends at a folder whose path splits into
     * at most one part, and there the workspace root "/" is listed. Example: for "/A/B", A's
     * listing is probed, and then the walk continues from A.
     */
    public void migrateParentFolderTree(ValnoRoApiManager valnoRoApiManager, FolderJson folderJson) throws ValnoroSDKException {
        ListDocumentsVdrJson listDocumentsVdrJson;
        if (folderJson.getFullPath().split("/").length > 1) {
            // The parent comes from folderJson.getParentId(), looked up in the cache first and
            // fetched from the server on a miss.
            FolderJson cachedFolderJson = valnoRoApiManager.getCacheOnlyApiClient().getFolder(folderJson.getRoom(), String.valueOf(folderJson.getParentId()));
            if (cachedFolderJson == null) {
                //folder is not in cache, fetch it from the server
                cachedFolderJson = valnoRoApiManager.getSyncedCacheApiClient().getFolder(folderJson.getRoom(), String.valueOf(folderJson.getParentId()));
            }
            listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(1);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listDocumentsVdrJson.setFolderId(cachedFolderJson.getId());

            PagingItemListJson rootFolder;
            //first page of the cached folder listing
            rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listDocuments(cachedFolderJson.getRoom(), listDocumentsVdrJson);
            if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {
                //fetch the full listing from the server
                listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
                valnoRoApiManager.getSyncedCacheApiClient().listDocuments(cachedFolderJson.getRoom(), listDocumentsVdrJson);
            }
            migrateParentFolderTree(valnoRoApiManager, cachedFolderJson);
        } else {
            listDocumentsVdrJson = new ListDocumentsVdrJson();
            listDocumentsVdrJson.setFolders(true);
            listDocumentsVdrJson.setPageNumber(0);
            listDocumentsVdrJson.setPageSize(1);
            listDocumentsVdrJson.setDocumentFilter(VdrDocumentFilter.ALL);
            listDocumentsVdrJson.setDocumentOrder(VdrDocumentOrder.LAST_UPDATED);
            listDocumentsVdrJson.setFolderPath("/");
            PagingItemListJson rootFolder = valnoRoApiManager.getCacheOnlyApiClient().listDocuments(folderJson.getRoom(), listDocumentsVdrJson);
            if (rootFolder == null || rootFolder.getItems() == null || rootFolder.getItems().size() <= 1) {
                //fetch the full listing from the server
                listDocumentsVdrJson.setPageSize(Integer.MAX_VALUE);
                valnoRoApiManager.getSyncedCacheApiClient().listDocuments(folderJson.getRoom(), listDocumentsVdrJson);
            }
        }
    }

    /**
     * Only a case-insensitive match of "SHARED_WITH_ME" picks that list; any other name is treated
     * as SHARED_BY_ME. name must be non-null. The full list is synced, marked for offline use, and
     * given the legacy document_total_count as its file count.
     */
    private void handleExchangeFolder(String name, Integer sync_flag, Long last_sync_time, Integer document_total_count) throws ValnoroSDKException {
        ValnoRoApiManager valnoRoApiManager;
        // This gets its own API manager from the same context and account, since it runs from
        // inside the cursor loop in migrateDB.
        valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
        boolean shared_with_me = name.equalsIgnoreCase("SHARED_WITH_ME");
        valnoRoApiManager.getSyncedCacheApiClient().listExchangeDocuments(shared_with_me ? ApiDocumentFilter.SHARED_WITH_ME : ApiDocumentFilter.SHARED_BY_ME, ApiDocumentOrderSDS.MODIFIED_DATE, false, 0, Integer.MAX_VALUE, false);
        valnoRoApiManager.getCacheOnlyApiClient().markExchangeFolderForOffline(shared_with_me, false);
        valnoRoApiManager.getCacheOnlyApiClient().setExchangeFileCount(shared_with_me, document_total_count);
    }

    /**
     * The existence of the legacy valnoro.db file is the only signal; migrateDB deletes it at the
     * end of an attempt.
     */
    public static boolean isMigrationRequired(Context context) {
        // Example: if the database path for "valnoro" is D/valnoro, the method checks whether
        // D/valnoro.db exists.
        String databaseFilePath = context.getDatabasePath(String.valueOf("valnoro")).getAbsolutePath();
        databaseFilePath += ".db";
        return new File(databaseFilePath).exists();
    }

    /**
     * Depth-first walk. Each call points the shared listDocumentsVdrJson at either root path "/"
     * or a folder id, lists through the synced client, then recurses into every FolderJson item.
     * Example: a root with folders 7 and 9 is listed, then folder 7's subtree, then folder 9's.
     * Reusing the one request object works because each call resets both fields before it lists.
     */
    private void getSyncedRecursiveFolder(ValnoRoApiManager valnoRoApiManager, String workspaceGuid, Integer folderId,
                                          ListDocumentsVdrJson listDocumentsVdrJson) throws ValnoroSDKException {
        PagingItemListJson folderItemsPage;
        if (folderId == null) {
            listDocumentsVdrJson.setFolderPath("/");
            listDocumentsVdrJson.setFolderId(null);
        } else {
            listDocumentsVdrJson.setFolderPath(null);
            listDocumentsVdrJson.setFolderId(folderId);
        }
        folderItemsPage = valnoRoApiManager.getSyncedCacheApiClient().listDocuments(workspaceGuid, listDocumentsVdrJson);

        if (folderItemsPage != null && folderItemsPage.getItems() != null) {
            for (BaseJson baseJson : folderItemsPage.getItems()) {
                if (baseJson instanceof FolderJson) {
                    FolderJson _folderJson = (FolderJson) baseJson;
                    getSyncedRecursiveFolder(valnoRoApiManager, workspaceGuid, _folderJson.getId(), listDocumentsVdrJson);
                }
            }
        }
    }

    /**
     * Holds one legacy entity row in the form used after collection: its id, its room (null for
     * workspaces), its last sync time as a Date, and its offline flag.
     */
    private class EntityData {
        private String id;
        private String workspaceId;
        private Date lastCached;
        private boolean isMarkedForOffline;

        public EntityData(String id, String workspaceId, Date lastCached, boolean isMarkedForOffline) {
            this.id = id;
            this.workspaceId = workspaceId;
            this.lastCached = lastCached;
            this.isMarkedForOffline = isMarkedForOffline;
        }

        public String getId() {
            return id;
        }

        public Date getLastCached() {
            return lastCached;
        }

        public boolean isMarkedForOffline() {
            return isMarkedForOffline;
        }

        public String getWorkspaceId() {
            return workspaceId;
        }

        /**
         * Two entries are equal when their ids are equal; room, date and flag are ignored.
         */
        @Override
        public boolean equals(Object object) {
            if (object instanceof EntityData) {
                EntityData _entityData = (EntityData) object;
                return id.equals(_entityData.getId());
            }
            return false;
        }
    }

}
