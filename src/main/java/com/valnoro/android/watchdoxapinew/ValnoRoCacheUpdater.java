/*
 * Mirrors the results of server API calls into the local SQLCipher database so that later reads
 * can be answered from the cache. Each public update method gets the value a web call returned
 * plus that call's arguments, usually packed as an Object[] in params[0]. It takes the current
 * cached state as a baseline, either from direct queries or from a local call on cacheApiClient.
 * It then upserts every returned item and deletes, or clears flags on, baseline items the server
 * no longer reports. webApiClient is used only to ask the server follow-up questions before
 * deleting. The shared writers insertFile, insertFolder and updateGetDocumentInfoNoTransaction
 * store rows with zipped JSON and run inside whatever transaction their caller has open.
 */
package com.valnoro.android.watchdoxapinew;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.WDKeyStore;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.IManageUtil;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.enums.CacheDocumentStatus;
import com.valnoro.api.sdk.enums.DocumentAccessLevel;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FoldersDocumentsJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IManageDocumentJson;
import com.valnoro.api.sdk.json.IManageFolderJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.LastDocWithActivityJson;
import com.valnoro.api.sdk.json.LastDocsWithActivityJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListUserRoomUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsJson;
import com.valnoro.api.sdk.json.ListUserRoomsUpdatedDocumentsResultJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.RecentSharedWithMeJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.SharedWithMeJson;
import com.valnoro.api.sdk.json.SharedWithMeListResponseJson;
import com.valnoro.api.sdk.json.SharedWithMeResponseJson;
import com.valnoro.api.sdk.json.TransientDocumentJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFolderDataJson;
import com.valnoro.api.sdk.json.UpdatedWorkspaceFoldersJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.api.sdk.json.UserKeysJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.api.sdk.json.cached.IManageDocumentJsonCached;
import com.valnoro.api.sdk.json.cached.TransientDocumentJsonCached;
import com.valnoro.api.sdk.json.cached.TransientFolderJsonCached;
import com.valnoro.connectors.common.BaseJson;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This class takes the result of each function of ValnoRoApiClient and perform it own implementation
 * The main goal of this class is to intercept any function call and refresh the relevant objects
 * in the cache
 */
public class ValnoRoCacheUpdater {

    /**
     * Every write goes to this database. Several methods open a transaction and then call helpers
     * that open their own, so transactions nest, for example updateListFoldersAndDocuments calling
     * updateGetDocumentInfo.
     */
    private SQLiteDatabase wdDb;
    /**
     * Client used for local calls: the baseline listings and the existence checks this class
     * compares server results against, plus helpers such as deleteAllSubItemsFromFolder and
     * setExchangeFileCount.
     */
    private ValnoRoApiClient cacheApiClient;
    /**
     * Client used only for follow-up server requests: getFolderInfo to confirm a folder is gone,
     * and listUsersUpdatedDocuments to fetch room changes.
     */
    private ValnoRoApiClient webApiClient;
    /**
     * Alias handed to WDKeyStore.EncryptKeyStore when the user's private key is stored in
     * updateGetUserKeys.
     */
    private String mAlias;

    public ValnoRoCacheUpdater(SQLiteDatabase wdDb, ValnoRoApiClient cacheApiClient, ValnoRoApiClient webApiClient, String mAlias) {
        this.wdDb = wdDb;
        this.cacheApiClient = cacheApiClient;
        this.webApiClient = webApiClient;
        this.mAlias = mAlias;
    }

    //
    // implementations for specific functions
    //

    public void updateListRooms(ItemListJson itemListJson, Object[] params) {
        // Reconciles the workspace table with a room listing. It collects the cached ids in scope,
        // updates the ids that were returned, inserts new ones, and deletes the rest together with
        // their folders and files. externalRepositoryUuid stays empty unless the call's first
        // argument is a ListRoomsByTypeJson that names a repository.
        String externalRepositoryUuid = "";
        // Any cast or index failure while reading params is only logged, so an unexpected argument
        // shape falls back to the scope used when no repository is named.
        try {
            Object[] objects = (Object[]) params[0];
            Serializable jsonObj = (Serializable) objects[0];

            if (jsonObj instanceof ListRoomsByTypeJson) {
                ListRoomsByTypeJson listRoomsByTypeJson = (ListRoomsByTypeJson) jsonObj;
                if(listRoomsByTypeJson != null && listRoomsByTypeJson.getExternalRepositoryUuid()!=null)
                    externalRepositoryUuid = listRoomsByTypeJson.getExternalRepositoryUuid();
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        Cursor cursor;
        Set<Integer> workspaceIdsToRemove = new HashSet<Integer>();
        // Picks which cached workspaces may be removed. With a repository uuid, only that
        // connector's rooms are candidates. With LIST_ROOMS_SEPARATION set, only rooms without a
        // connector are candidates. Otherwise every cached room is. So listing connector rooms
        // never deletes native rooms, and the other way round when separation is on.
        if (!externalRepositoryUuid.isEmpty())
            cursor = wdDb.rawQuery("select " + "id" + " from " + "workspace" + " where connector_uuid = ?", new String[]{externalRepositoryUuid});
        else if(ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) != null)
                cursor = wdDb.rawQuery("select " + "id" + " from " + "workspace" + " where connector_uuid is null", null);
            else
                cursor = wdDb.rawQuery("select " + "id" + " from " + "workspace", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            workspaceIdsToRemove.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();

        // The upserts, the deletions and the was_clicked flag are committed together at the end of
        // the method.
        wdDb.beginTransaction();
        if (itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                // Items are expected to be WorkspaceInfoJson; any other type fails this cast.
                WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) json;
                // Non-explicit workspaces are neither written nor taken out of
                // workspaceIdsToRemove, so a cached row for one is deleted below along with its
                // folders and files.
                if (!workspaceInfoJson.isExplicit())
                    continue;

                ContentValues contentValues = new ContentValues();
                contentValues.put("name", workspaceInfoJson.getName());
                contentValues.put("last_synced", System.currentTimeMillis());
                contentValues.put("json", ValnoroSDKUtils.zip(workspaceInfoJson.writeJson()));
                // Rows from a listing are expected to carry a creation date, because it is read
                // without a null check.
                contentValues.put("creation_date", workspaceInfoJson.getCreationDate().getTime());
                if (workspaceInfoJson.getExternalIdentifier() != null)
                    contentValues.put("connector_uuid", workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid());

                // A force-pinned room is also marked for caching. An unpinned room only gets
                // force_pin 0, and on update its existing marked_for_cache value is left alone, so
                // a pin the user set keeps its value.
                if (workspaceInfoJson.isForcePin()) {
                    contentValues.put("marked_for_cache", 1);
                    contentValues.put("force_pin", 1);
                } else {
                    contentValues.put("force_pin", 0);
                }

                // marked_favorite stores when the item was starred: the starred date if the server
                // sent one, otherwise the current time. It is set to null when the item is not
                // starred.
                if (workspaceInfoJson.getStarred() != null && workspaceInfoJson.getStarred())
                    contentValues.put("marked_favorite", workspaceInfoJson.getStarredDate() != null ? workspaceInfoJson.getStarredDate().getTime() : System.currentTimeMillis());
                else
                    contentValues.putNull("marked_favorite");

                // Workspace ids are numeric here; an id that is not numeric throws
                // NumberFormatException before any write for that item.
                int id = Integer.parseInt(workspaceInfoJson.getId());
                // An id that is already cached is updated and taken out of the removal set. A new
                // id is inserted with its id column set, because the update path keys on id and
                // never writes it.
                if (workspaceIdsToRemove.contains(id)) {
                    //update
                    WDLog.getLog().debug(getClass(), "*** updating workspace: " + workspaceInfoJson.getId());

                    wdDb.update("workspace", contentValues, "id = ?", new String[]{workspaceInfoJson.getId()});

                    workspaceIdsToRemove.remove(id);
                } else {
                    //insert
                    WDLog.getLog().debug(getClass(), "*** inserting workspace: " + workspaceInfoJson.getId());

                    contentValues.put("id", id);
                    wdDb.insert("workspace", null, contentValues);
                }
            }
        }

        // What is left was cached within scope but missing from the listing. The set's text form,
        // for example "[3, 7]", becomes "(3, 7)" for the IN clauses, and rows in workspace, folder
        // and file for those ids are deleted.
        if (!workspaceIdsToRemove.isEmpty()) {
            WDLog.getLog().debug(getClass(), "*** removing workspaces: " + workspaceIdsToRemove.toString());

            wdDb.delete("workspace", "id in " + workspaceIdsToRemove.toString().replace("[", "(").replace("]", ")"), null);
            wdDb.delete("folder", "workspace_id in " + workspaceIdsToRemove.toString().replace("[", "(").replace("]", ")"), null);
            wdDb.delete("file", "workspace_id in " + workspaceIdsToRemove.toString().replace("[", "(").replace("]", ")"), null);
        }

        // Once a connector's rooms have been listed, its external_repository_data row is flagged
        // was_clicked = 1.
        if (!externalRepositoryUuid.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("was_clicked", 1);
            wdDb.update("external_repository_data", values, "uuid" + " = ?", new String[]{externalRepositoryUuid});
        }

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListDocuments(PagingItemListJson itemListJson, Object[] params) {
        // A null result changes nothing. Note that a result with null items still runs the method,
        // and the reconciliation then treats it as an empty listing.
        if (itemListJson == null)
            return;

        wdDb.beginTransaction();

        // params[0] is expected to be {roomId, ListDocumentsVdrJson}. A folder id in the request
        // scopes everything below to that folder; without one the scope is the workspace root.
        ListDocumentsVdrJson listDocumentsVdrJsonReq = (ListDocumentsVdrJson) ((Object[]) params[0])[1];
        String roomId = (String) ((Object[]) params[0])[0];
        // Two timestamps are read from the cache: lastUpdate, the folder's or workspace's own last
        // sync, and lastUpdateDeep, the sync of its whole tree. lastUpdateDeep selects the folder
        // deletion strategy, and lastUpdate is the start point when asking the server for document
        // changes.
        Date lastUpdate = null;
        Date lastUpdateDeep = null;
        if (listDocumentsVdrJsonReq.getFolderId() != null) {
            lastUpdate = cacheApiClient.getFolderLastUpdate(String.valueOf(listDocumentsVdrJsonReq.getFolderId()), false);
            lastUpdateDeep = cacheApiClient.getFolderLastUpdate(String.valueOf(listDocumentsVdrJsonReq.getFolderId()), true);
        } else {
            lastUpdate = cacheApiClient.getWorkspaceLastUpdate(roomId, false);
            lastUpdateDeep = cacheApiClient.getWorkspaceLastUpdate(roomId, true);
        }
        // Captured before any comparison work, and written as last_synced at the end.
        long now = System.currentTimeMillis();

        PagingItemListJson webDocumentsPagingItemListJson = null;
        try {
            // The cached answer to the same request is the baseline. If it fails, the baseline is
            // empty and nothing is removed from the cache.
            webDocumentsPagingItemListJson = cacheApiClient.listDocuments(roomId, listDocumentsVdrJsonReq);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        Set<String> guidsToRemove = new HashSet<String>();
        Set<Integer> folderIdsToRemove = new HashSet<Integer>();
        // The baseline is split into document guids and folder ids. Each returned item is taken
        // out of these sets, so what remains are the deletion candidates. Any baseline item that
        // is not a DocumentJson is assumed to be a FolderJson.
        if (webDocumentsPagingItemListJson != null && webDocumentsPagingItemListJson.getItems() != null) {
            for (BaseJson json : webDocumentsPagingItemListJson.getItems()) {
                if (json instanceof DocumentJson) {
                    guidsToRemove.add(((DocumentJson) json).getGuid());
                } else {
                    folderIdsToRemove.add(((FolderJson) json).getId());
                }
            }
        }

        if (itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                // A plain folder is stored with the requested folder as its parent when its own
                // data names no parent id.
                if (json instanceof FolderJson) {
                    FolderJson folderJson = (FolderJson) json;
                    insertFolder(folderJson, false, true, listDocumentsVdrJsonReq.getFolderId());
                    folderIdsToRemove.remove(folderJson.getId());
                } else if (json instanceof IManageFolderJson) {
                    // An iManage folder is converted to a FolderJson and falls back to its own
                    // parent id instead of the requested folder.
                    FolderJson folderJson = IManageUtil.convertIManageFolderJsonToFolderJson((IManageFolderJson)json);
                    insertFolder(folderJson, false, true, folderJson.getParentId());
                    folderIdsToRemove.remove(folderJson.getId());
                } else if (json instanceof IManageDocumentJson) {
                    IManageDocumentJson iManageDocumentJson = (IManageDocumentJson)json;
                    DocumentJson documentJson = IManageUtil.convertIManageDocumentJsonToDocumentJson(iManageDocumentJson);
                    // The iManage item id is used only for the cache-flag check below. The
                    // converted documentJson guid is the key written to the file table.
                    String imanageGuid = iManageDocumentJson.getItemId(); //not to be confused with documentJson.getGuid()

                    ContentValues cv = new ContentValues();

                    // Copies marked_for_cache from a related cached file. When the item id has a
                    // prefix before a dot (item "abc.12" gives group "abc"), the prefix is
                    // URL-encoded. The first cached guid that starts with that group, and whose
                    // path is not this very item id, is looked up. If that file is marked, the
                    // flag is carried over. The loop stops at that first prefix match whether or
                    // not the file was marked.
                    if (imanageGuid.indexOf(".") > 0 && guidsToRemove.size() > 0){
                        String group = imanageGuid.substring(0, imanageGuid.indexOf("."));
                        try {
                            // If encoding fails, the raw group text is used for the prefix match.
                            group = URLEncoder.encode(group, "utf-8");
                        } catch (Exception ignored) {}

                        for(String key: guidsToRemove){
                            if (key != null && !ValnoroSdkCmis.getPathFromGuid(key).equals(imanageGuid)) {
                                if (key.startsWith(group)) {
                                    Cursor cursor = wdDb.rawQuery("select " + "uuid" + " from " + "file" + " where marked_for_cache = 1" + " AND " + "uuid" + " = ?", new String[]{key});
                                    cursor.moveToFirst();
                                    if (!cursor.isAfterLast()) {
                                        cv.put("marked_for_cache", 1);
                                    }
                                    cursor.close();
                                    break;
                                }
                            }
                        }
                    }

                    // The parent folder comes from the converted document's own folder id, not
                    // from the request.
                    insertFile(documentJson, true, "WORKSPACE", documentJson.getFolderId());

                    // The flag is applied after insertFile so it lands on the row just inserted or
                    // updated, which carries the converted guid. It runs as a nested transaction
                    // inside the outer one.
                    if (cv.size() > 0) {
                        wdDb.beginTransaction();
                        wdDb.update("file", cv, "uuid" + " = ?", new String[]{documentJson.getGuid()});
                        wdDb.setTransactionSuccessful();
                        wdDb.endTransaction();
                    }

                    // The converted guid is what the baseline holds for this document, so removing
                    // it keeps the document off the deletion list.
                    guidsToRemove.remove(documentJson.getGuid());
                } else {
                    DocumentJson documentJson = (DocumentJson) json;
                    String containerType = "WORKSPACE";
                    // A document with no room, or room "0", does not belong to a workspace. With
                    // FULL access it goes to SENT_ITEMS, otherwise to INBOX. Example: a received
                    // read-only file is stored as INBOX.
                    if (documentJson.getRoom() == null || documentJson.getRoom().equals("0"))
                        containerType = documentJson.getAccessLevel() == DocumentAccessLevel.FULL ? "SENT_ITEMS" : "INBOX";

                    insertFile(documentJson, true, containerType, listDocumentsVdrJsonReq.getFolderId());
                    guidsToRemove.remove(documentJson.getGuid());
                }
            }
        }

        // Decides how folders missing from the listing are removed. If the tree was deep-synced
        // before, or nothing is missing, each missing folder id is checked on the server and only
        // FOLDER_NOT_FOUND answers lead to deletion. Without a prior deep sync, every missing
        // folder is deleted outright.
        if (lastUpdateDeep != null || folderIdsToRemove.isEmpty()) {
            if (!folderIdsToRemove.isEmpty()) {
                //our database may require checking if certain folders were deleted:
                //ask the server which of the remaining folders no longer exist

                Set<Integer> folderIdsToRemove2 = new HashSet<Integer>();
                for (Integer id : folderIdsToRemove) {
                    GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();
                    getFolderInfoJson.setFolderId(id);
                    // The server lookup needs the numeric room id, which is derived from roomId
                    // through getWorkspaceCmisId.
                    getFolderInfoJson.setRoomId(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(roomId)));
                    try {
                        webApiClient.getFolderInfo(getFolderInfoJson);
                    } catch (ValnoroSDKException e) {
                        // A folder that the server still returns, or that fails with any other
                        // error type, is kept in the cache.
                        if (e.getErrorType().equals(ResultCode.FOLDER_NOT_FOUND.name())) {
                            folderIdsToRemove2.add(id);
                        }
                    }
                }
                folderIdsToRemove = folderIdsToRemove2;
            }

            if (!folderIdsToRemove.isEmpty()) {
                wdDb.delete("folder", "id in " + folderIdsToRemove.toString().replace('[', '(').replace(']', ')'), null);
                // Besides the folder rows, their contents are removed through the cache client,
                // keyed by roomId.
                cacheApiClient.deleteAllSubItemsFromFolder(roomId, folderIdsToRemove);
            }
        } else {
            wdDb.delete("folder", "id in " + folderIdsToRemove.toString().replace('[', '(').replace(']', ')'), null);
            cacheApiClient.deleteAllSubItemsFromFolder(roomId, folderIdsToRemove);
        }

        // The listing phase commits here. Document deletions below may first call the server and
        // then run their own transactions.
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();

        // Documents missing from the listing are handled in one of two ways. For a CMIS workspace
        // they are treated as deleted: a sync result listing them under deleted guids is built and
        // fed to updateListUsersUpdatedDocuments. For any other workspace, the server is asked
        // what changed in the room.
        if (!guidsToRemove.isEmpty()) {
            if (ValnoroSdkCmis.isWorkspaceCmis(roomId)) {
                ListUserRoomsUpdatedDocumentsResultJson listUserRoomsUpdatedDocumentsResultJson = new ListUserRoomsUpdatedDocumentsResultJson();
                List<ListUserRoomUpdatedDocumentsResultJson> listUserRoomUpdatedDocumentsResultJson = new ArrayList<ListUserRoomUpdatedDocumentsResultJson>();
                ListUserRoomUpdatedDocumentsResultJson listUserRoomUpdatedDocumentsResultJsonSub = new ListUserRoomUpdatedDocumentsResultJson();
                listUserRoomUpdatedDocumentsResultJsonSub.setDeletedDocumentGuids(guidsToRemove);
                listUserRoomUpdatedDocumentsResultJson.add(listUserRoomUpdatedDocumentsResultJsonSub);
                listUserRoomsUpdatedDocumentsResultJson.setUserRoomSyncUpdate(listUserRoomUpdatedDocumentsResultJson);
                updateListUsersUpdatedDocuments(listUserRoomsUpdatedDocumentsResultJson, null);
            } else {
                try {
                    ListUserRoomsUpdatedDocumentsJson listUserRoomsUpdatedDocumentsJson = new ListUserRoomsUpdatedDocumentsJson();
                    // The change window starts one minute (60,000 ms) before the cached
                    // lastUpdate. For example, a last update at 12:00:30 asks for changes since
                    // 11:59:30.
                    listUserRoomsUpdatedDocumentsJson.setFromDate(new Date(lastUpdate.getTime() - 1000 * 60)); //take one minute back
                    List<Integer> roomIds = new ArrayList<Integer>();
                    roomIds.add(Integer.parseInt(ValnoroSdkCmis.getWorkspaceCmisId(roomId)));
                    listUserRoomsUpdatedDocumentsJson.setRoomIds(roomIds);
                    ListUserRoomsUpdatedDocumentsResultJson listUserRoomsUpdatedDocumentsResultJson = webApiClient.listUsersUpdatedDocuments(listUserRoomsUpdatedDocumentsJson);
                    // If the server reports a reset for the first room entry, every missing guid
                    // is deleted locally before the server's modified, deleted and revoked lists
                    // are applied.
                    if (listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate() != null && listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate().size() > 0 && listUserRoomsUpdatedDocumentsResultJson.getUserRoomSyncUpdate().get(0).isReset()) {
                        try {
                            wdDb.beginTransaction();
                            wdDb.delete("file", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(guidsToRemove), null);
                            wdDb.setTransactionSuccessful();
                            wdDb.endTransaction();
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    // The server's change lists are applied whether or not a reset was reported.
                    updateListUsersUpdatedDocuments(listUserRoomsUpdatedDocumentsResultJson, null);
                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("last_synced", now);

        // fully_synced 0 marks the folder's or workspace's own listing as synced (1: its whole tree);
        // the cache answers no listing it has not synced.
        ContentValues listed = new ContentValues();
        // Only a null fully_synced is raised to 0. A value of 1 from an earlier full-tree sync is
        // kept.
        listed.put("fully_synced", 0);

        wdDb.beginTransaction();
        if (listDocumentsVdrJsonReq.getFolderId() != null) {
            wdDb.update("folder", values, "id = ?", new String[]{String.valueOf(listDocumentsVdrJsonReq.getFolderId())});
            wdDb.update("folder", listed, "id = ? and fully_synced is null", new String[]{String.valueOf(listDocumentsVdrJsonReq.getFolderId())});
        } else {
            // Each workspace update is keyed differently: last_synced matches roomId as passed in,
            // and fully_synced matches the id returned by getWorkspaceCmisId(roomId).
            wdDb.update("workspace", values, "id = ?", new String[]{roomId});
            wdDb.update("workspace", listed, "id = ? and fully_synced is null", new String[]{ValnoroSdkCmis.getWorkspaceCmisId(roomId)});
        }
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListExchangeDocuments(PagingItemListJson itemListJson, Object[] params) {
        // Returns only when items are null while the total is non-zero. Null items with a total of
        // 0 go on as an empty listing, so every cached document on that page becomes a deletion
        // candidate.
        if (itemListJson.getItems() == null && itemListJson.getTotal() != 0)
            return;

        wdDb.beginTransaction();

        // params[0] is expected to be {filter, order, Boolean, Integer, Integer}. SHARED_BY_ME
        // rows go to SENT_ITEMS and every other filter goes to INBOX.
        ApiDocumentFilter filter = (ApiDocumentFilter) ((Object[]) params[0])[0];
        String containerType = filter == ApiDocumentFilter.SHARED_BY_ME ? "SENT_ITEMS" : "INBOX";

        PagingItemListJson webPagingItemListJson = null;
        try {
            // The same page is read from the cache as the baseline; its guids start as removal
            // candidates.
            webPagingItemListJson = cacheApiClient.listExchangeDocuments((ApiDocumentFilter) ((Object[]) params[0])[0], (ApiDocumentOrderSDS) ((Object[]) params[0])[1], (Boolean) ((Object[]) params[0])[2], (Integer) ((Object[]) params[0])[3], (Integer) ((Object[]) params[0])[4], false);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        Set<String> guidsToRemove = new HashSet<String>();
        if (webPagingItemListJson != null) {
            if (webPagingItemListJson.getItems() != null) {
                for (BaseJson json : webPagingItemListJson.getItems()) {
                    DocumentJson documentJson = (DocumentJson) json;
                    guidsToRemove.add(documentJson.getGuid());
                }
            }
        }

        // The count covers only documents that have not expired: those with no permissions, no
        // expiration date, or an expiration date not before now. An expired document is still
        // written to the cache.
        int validFilesCount = 0;
        if (itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                DocumentJson documentJson = (DocumentJson) json;
                // Exchange documents have no workspace folder, so the parent is null.
                insertFile(documentJson, true, containerType, null);
                guidsToRemove.remove(documentJson.getGuid());

                //count only files that are not expired
                if (documentJson.getPermissionsJson() == null || documentJson.getPermissionsJson().getExpirationDate() == null || !documentJson.getPermissionsJson().getExpirationDate().before(new Date()))
                    validFilesCount++;
            }
        }

        // Candidates are checked against the whole cached list for the same filter, order and
        // flag, and only guids found there are deleted.
        if (!guidsToRemove.isEmpty()) {
            //our database may require checking if certain documents were deleted or moved

            Set<String> guidsToRemove2 = new HashSet<String>();

            try {
                // Offset 0 with a page size of Integer.MAX_VALUE returns the entire cached list in
                // a single page.
                PagingItemListJson localPagingItemListJson = cacheApiClient.listExchangeDocuments((ApiDocumentFilter) ((Object[]) params[0])[0], (ApiDocumentOrderSDS) ((Object[]) params[0])[1], (Boolean) ((Object[]) params[0])[2], 0, Integer.MAX_VALUE, false);

                for (BaseJson json : localPagingItemListJson.getItems()) {
                    DocumentJson documentJson = (DocumentJson) json;
                    if (guidsToRemove.contains(documentJson.getGuid())) {
                        guidsToRemove2.add(documentJson.getGuid());
                    }
                }

            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            if (!guidsToRemove2.isEmpty())
                wdDb.delete("file", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(guidsToRemove2), null);
        }

        // The file writes and deletions are committed before the count is stored through the cache
        // client.
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();

        // The stored count selects its box by container: SENT_ITEMS passes false and INBOX passes
        // true to setExchangeFileCount.
        if (containerType.compareTo("SENT_ITEMS") == 0)
            cacheApiClient.setExchangeFileCount(false, validFilesCount);
        else if (containerType.compareTo("INBOX") == 0)
            cacheApiClient.setExchangeFileCount(true, validFilesCount);
    }

    /**
     * Writes one document row to the file table. With checkExisting, the row is updated when its
     * uuid is already cached and inserted otherwise; without it, the row is always inserted.
     * containerType decides whether workspace and parent columns are set.
     */
    public void insertFile(DocumentJson doc, boolean checkExisting, String containerType, Integer parentFolderId) {
        ContentValues values = new ContentValues();
        values.put("name", doc.getFilename());
        values.put("last_synced", System.currentTimeMillis());
        values.put("json", ValnoroSDKUtils.zip(doc.writeJson()));
        values.put("container_type", containerType);
        values.put("uuid", doc.getGuid());

        if (doc.getStarred() != null && doc.getStarred())
            values.put("marked_favorite", doc.getStarredDate() != null ? doc.getStarredDate().getTime() : System.currentTimeMillis());
        else
            values.putNull("marked_favorite");

        // The read-confirmation columns are written only when the server supports
        // READ_ACKNOWLEDGED. Otherwise an update leaves the stored values alone.
        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null) {
            values.put("read_confirmation", doc.getReadConfirmation());
            values.put("read_acknowledged", doc.getReadAcknowledged());
        }

        // last_updated is the latest of four optional dates, each taken as 0 when missing.
        // Example: a version date of 1000, a modified date of 3000 and two nulls give 3000. All
        // four missing give 0.
        long lastUpdatedV = (doc.getDocumentCurrentVersion() != null && doc.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate() != null) ? doc.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate().getTime() : 0;
        long lastUpdatedM = (doc.getModifiedDate() != null) ? doc.getModifiedDate().getTime() : 0;
        long lastUpdatedLUD = (doc.getLastUpdateDate() != null) ? doc.getLastUpdateDate().getTime() : 0;
        long lastUpdatedLU = (doc.getLastUpdated() != null) ? doc.getLastUpdated().getTime() : 0;
        long lastUpdated = Math.max(Math.max(Math.max(lastUpdatedV, lastUpdatedM), lastUpdatedLUD), lastUpdatedLU);

        values.put("last_updated", lastUpdated);

        // Only WORKSPACE rows get workspace_id and parent_folder_id. SENT_ITEMS and INBOX rows
        // leave both columns unset.
        if (containerType.equals("WORKSPACE")) {
            // A document that is not in iManage and whose folder is null, "" or "/" sits at the
            // workspace root, so it gets no parent. iManage documents always take the branch that
            // reads folder ids.
            if (!(IManageUtil.isImanage(doc.getRoom())) && (doc.getFolder() == null || doc.getFolder().equals("") || doc.getFolder().equals("/")))
                values.putNull("parent_folder_id");
            else {
                if (doc.getFolderId() != null) {
                    // In an iManage room, the workspace's external id is the root folder's id. A
                    // document whose folder id matches it is therefore stored at the root with a
                    // null parent. The workspace's external identifier is read without a null
                    // check.
                    WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(doc.getRoom());
                    if (IManageUtil.isImanage(doc.getRoom()) && workspaceInfoJson != null && Util.getIntegerFromString(workspaceInfoJson.getExternalIdentifier().getExternalId()).equals(doc.getFolderId()))
                        values.putNull("parent_folder_id");
                    else
                        values.put("parent_folder_id", doc.getFolderId());
                } else {
                    // When the document names no folder id, the caller's parentFolderId is used;
                    // it may be null.
                    values.put("parent_folder_id", parentFolderId);
                }
            }
            values.put("workspace_id", ValnoroSdkCmis.getWorkspaceId(doc.getRoom()));
        }

        if (checkExisting) {
            Cursor cursor = wdDb.rawQuery("select " + "uuid" + " from " + "file" + " where " + "uuid" + " = ?", new String[]{doc.getGuid()});

            try {
                // On update, a computed 0 is dropped so it does not overwrite a real timestamp. A
                // fresh insert keeps the 0.
                if (values.get("last_updated") != null && (long) values.get("last_updated") == 0)
                    values.remove("last_updated");

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    //update
                    wdDb.update("file", values, "uuid = ?", new String[]{doc.getGuid()});
                    // Returning here skips the insert below; the finally block still closes the
                    // cursor.
                    return;
                }
            } finally {
                cursor.close();
            }
        }

        //insert
        wdDb.insert("file", null, values);
    }

    /**
     * Stores the protected copy the server sent in the app's offline storage, where the cache client reads it.
     */
    public void updateDownloadProtectedPdfForAndroid(InputStream in, Object[] params) throws IOException {
        ((ValnoRoCacheApiClientImpl) cacheApiClient).storeProtectedPdf((String) ((Object[]) params[0])[0], in);
    }

    public void updateGetFolder(FolderJson itemJson, Object[] params) {
        // Stores a single folder in its own transaction, with no fallback parent and without its
        // sub-folders.
        wdDb.beginTransaction();
        insertFolder(itemJson, false, true, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Writes one folder row keyed by its numeric id. With subTree, the sub-folders of a newly
     * inserted folder are also inserted, recursively.
     */
    public void insertFolder(FolderJson folderJson, boolean subTree, boolean checkExisting, Integer parentFolderId) {
        ContentValues values = new ContentValues();
        values.put("id", folderJson.getId());
        values.put("name", folderJson.getName());
        values.put("last_synced", System.currentTimeMillis());
        // A CMIS room folder with no uuid gets a uuid derived from its full path and room, so the
        // same path always maps to the same uuid.
        values.put("uuid", (ValnoroSdkCmis.isWorkspaceCmis(folderJson.getRoom()) && folderJson.getUuid() == null) ? ValnoroSdkCmis.getTransientGuid(folderJson.getFullPath(), folderJson.getRoom()) : folderJson.getUuid());
        // A folder with no update date is stamped with the current time, unlike insertFile, which
        // falls back to 0.
        values.put("last_updated", folderJson.getUpdateDate() == null ? System.currentTimeMillis() : folderJson.getUpdateDate().getTime());

        values.put("json", ValnoroSDKUtils.zip(folderJson.writeJson()));
        values.put("workspace_id", ValnoroSdkCmis.getWorkspaceId(folderJson.getRoom()));

        if (folderJson.getStarred() != null && folderJson.getStarred())
            values.put("marked_favorite", folderJson.getStarredDate() != null ? folderJson.getStarredDate().getTime() : System.currentTimeMillis());
        else
            values.putNull("marked_favorite");

        // The root test matches insertFile: a folder outside iManage whose folder is null, "" or
        // "/" gets no parent. Every iManage folder takes the branch that reads parent ids.
        if (!(IManageUtil.isImanage(folderJson.getRoom())) && (folderJson.getFolder() == null || folderJson.getFolder().equals("") || folderJson.getFolder().equals("/")))
            values.putNull("parent_folder_id");
        else {
            if (folderJson.getParentId() == null)
                values.put("parent_folder_id", parentFolderId);
            else {
                WorkspaceInfoJson workspaceInfoJson = ValnoroSdkCmis.getWorkspace(folderJson.getRoom());
                // An iManage folder whose parent id equals the workspace's external id sits at the
                // root, so its parent is stored as null. The workspace lookup result is used
                // without a null check here.
                if (IManageUtil.isImanage(folderJson.getRoom()) && Util.getIntegerFromString(workspaceInfoJson.getExternalIdentifier().getExternalId()).equals(folderJson.getParentId()))
                    values.putNull("parent_folder_id");
                else
                    values.put("parent_folder_id", folderJson.getParentId());
            }
        }

        // An existing folder is updated and the method returns. Its sub-folders are not visited on
        // that path, even when subTree is true.
        if (checkExisting) {
            Cursor cursor = wdDb.rawQuery("select " + "id" + " from " + "folder" + " where " + "id" + " = ?", new String[]{String.valueOf(folderJson.getId())});

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                //update
                cursor.close();
                wdDb.update("folder", values, "id = ?", new String[]{String.valueOf(folderJson.getId())});
                return;
            }
            cursor.close();
        }

        //insert
        wdDb.insert("folder", null, values);

        // Children are inserted with checkExisting false and receive the top-level parentFolderId
        // as their fallback. A child whose own data names a parent id uses that id instead.
        if (subTree && folderJson.getSubFolders() != null) {
            for (FolderJson folder : folderJson.getSubFolders()) {
                insertFolder(folder, true, false, parentFolderId);
            }
        }
    }

    /**
     * Removes every cached file and folder of one workspace. params[1] holds the workspace id, and
     * any failure is only logged.
     */
    public void clearListDocuments(Object[] params) {
        //delete all documents and folders of the workspace
        try {
            String workspaceId = params[1].toString();

            wdDb.beginTransaction();
            wdDb.delete("file", "workspace_id = ?", new String[]{workspaceId});
            wdDb.delete("folder", "workspace_id = ?", new String[]{workspaceId});
            wdDb.setTransactionSuccessful();
            wdDb.endTransaction();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Runs the document write in its own transaction. iManage documents first get their parent
     * information added by IManageUtil, so parent_folder_id can be set.
     */
    public void updateGetDocumentInfo(DocumentJson doc, Object[] params) {
        wdDb.beginTransaction();
        if (IManageUtil.isImanage(doc)) {
            doc = IManageUtil.addIManageDocumentParentToDocumentJson(doc);
        }
        updateGetDocumentInfoNoTransaction(doc, params);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Upserts one document row, keyed by guid, using the params layout {Date lastAccessed, Boolean
     * fromTransient, String actionType}. Each slot is used only when present and of that type.
     * Documents without a guid, from CMIS rooms or flagged as transient, get a synthesized guid
     * and a parent folder looked up first.
     */
    private void updateGetDocumentInfoNoTransaction(DocumentJson doc, Object[] params) {

        Boolean getFromTransient = false;
        if (params != null && params.length > 1 && params[1] instanceof Boolean)
            getFromTransient = (Boolean) params[1];

        String fileName = doc.getName();
        Date lastUpdatedV = null;

        // When the server does not support modified dates, the current version's update date is
        // used if present. Otherwise the modified date is used.
        boolean isDocCurrentVersionUpdate = !ValnoroSDKUtils.isServerSupportsModifiedDate && (doc.getDocumentCurrentVersion() != null && doc.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate() != null);
        if (isDocCurrentVersionUpdate)
            lastUpdatedV = doc.getDocumentCurrentVersion().getCurrentDocVersionUpdateDate();
        else
            lastUpdatedV = doc.getModifiedDate();

        // lastUpdated stays 0 for any document that already has a guid or is outside the
        // CMIS/transient case. Such rows therefore keep their stored last_updated on update and
        // get 0 on insert.
        long lastUpdated = 0;

        if ((ValnoroSdkCmis.isWorkspaceCmis(doc.getRoom()) || Boolean.TRUE.equals(getFromTransient)) && doc.getGuid() == null) {
            //brand new document
            String path = (String) doc.getMap().get("path");
            // A new guid is built from the document's "path" entry and the room's CMIS guid, so
            // the cached row is keyed by path within the room.
            doc.setGuid(ValnoroSdkCmis.getTransientGuid(path, ValnoroSdkCmis.getWorkspaceCmisGuid(doc.getRoom())));

            GetFolderInfoJson getFolderInfoJson = new GetFolderInfoJson();

            // Only a path with at least two slashes has a parent folder. For "/a/b.txt", the name
            // becomes "b.txt", the folder path "/a", and the folder id is the integer that Util
            // derives from "<roomGuid>:/a". A single-slash path such as "/b.txt" lies at the root
            // and gets no folder lookup.
            if (path != null && path.indexOf("/") >= 0 && path.indexOf("/") != path.lastIndexOf("/")) {
                String name = null;
                if (path != null) {
                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
                getFolderInfoJson.setPath(path.substring(0, path.lastIndexOf("/")));
                getFolderInfoJson.setFolderId(Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(doc.getRoom()) + ":" + path.substring(0, path.lastIndexOf("/"))));
                if (fileName == null && name != null) fileName = name;
                // With a parent folder but no date, the current time is used. Otherwise the date
                // applies, and the current time only when the date is null.
                if (lastUpdatedV == null) {
                    lastUpdated = System.currentTimeMillis();
                }
            }
            if (lastUpdated == 0) {
                if (lastUpdatedV != null)
                    lastUpdated = lastUpdatedV.getTime();
                else
                    lastUpdated = System.currentTimeMillis();
            }
            Integer roomId = null;
            // A room id that is not numeric leaves the request without a room id instead of
            // failing.
            try {
                roomId = Integer.valueOf(ValnoroSdkCmis.getWorkspaceCmisId(doc.getRoom()));
            } catch (NumberFormatException ignored) {

            }
            if (roomId != null)
                getFolderInfoJson.setRoomId(roomId);

            try {
                FolderJson folderJson = null;
                // The cached folder is looked up only when an id or guid was set. When it is
                // found, its id becomes the document's folder id and feeds parent_folder_id below.
                if (getFolderInfoJson.getFolderId() != null || getFolderInfoJson.getFolderGuid() != null) {
                    folderJson = cacheApiClient.getFolderInfo(getFolderInfoJson);
                }
                if (folderJson != null) {
                    doc.setFolderId(folderJson.getId());
                }
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        ContentValues values = new ContentValues();
        values.put("name", fileName);
        // Slot 0 must be a Date to count as the access time. A room id string in that slot, as
        // passed by updateListFoldersAndDocuments, is ignored.
        if (params != null && params[0] instanceof Date)
            values.put("last_accessed", ((Date) params[0]).getTime());
        if (params != null && params.length > 2 && params[2] instanceof String)
            values.put("last_action_type", (String) params[2]);
        values.put("last_synced", System.currentTimeMillis());
        values.put("json", ValnoroSDKUtils.zip(doc.writeJson()));
        values.put("uuid", doc.getGuid());

        if (ServerDependentValues.getValue(ServerDependentValues.Value.READ_ACKNOWLEDGED) != null) {
            values.put("read_confirmation", doc.getReadConfirmation());
            values.put("read_acknowledged", doc.getReadAcknowledged());
        }

        values.put("last_updated", lastUpdated);

        // Because && binds tighter than ||, the parent is set when the folder is a non-root path,
        // or when the guid is an iManage guid regardless of folder. Otherwise it is cleared.
        if (doc.getFolder() != null && !doc.getFolder().equals("/") && !doc.getFolder().equals("") || IManageUtil.isImanageGuid(doc.getGuid()))
            values.put("parent_folder_id", doc.getFolderId());
        else
            values.putNull("parent_folder_id");

        values.put("workspace_id", ValnoroSdkCmis.getWorkspaceId(doc.getRoom()));

        if (doc.getStarred() != null && doc.getStarred())
            values.put("marked_favorite", doc.getStarredDate() != null ? doc.getStarredDate().getTime() : System.currentTimeMillis());
        else
            values.putNull("marked_favorite");

        try {
            // The cache client's document lookup decides between update and insert. If that lookup
            // throws, the document is neither updated nor inserted, and the error is only logged.
            DocumentJson check = cacheApiClient.getDocumentInfo(doc.getGuid());
            if (check != null) {
                //update
                if (values.get("last_updated") != null && (long) values.get("last_updated") == 0)
                    values.remove("last_updated");
                wdDb.update("file", values, "uuid = ?", new String[]{doc.getGuid()});
            } else {
                //insert
                String containerType;
                // Unlike insertFile, the container type is set only on insert. An existing row
                // keeps its container on update.
                if (doc.getRoom() != null && !doc.getRoom().equals("0")) {
                    containerType = "WORKSPACE";
                } else {
                    containerType = doc.getAccessLevel() == DocumentAccessLevel.FULL ? "SENT_ITEMS" : "INBOX";
                }
                values.put("container_type", containerType);
                wdDb.insert("file", null, values);
            }
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Upserts one workspace row by id. The existence check and the write share a transaction.
     */
    public void updateGetWorkspaceInfo(WorkspaceInfoJson workspaceInfoJson, Object[] params) {
        ContentValues values = new ContentValues();
        values.put("id", workspaceInfoJson.getId());
        values.put("name", workspaceInfoJson.getName());
        values.put("json", ValnoroSDKUtils.zip(workspaceInfoJson.writeJson()));
        Date creation_date = workspaceInfoJson.getCreationDate();
        // A missing creation date leaves the column untouched instead of failing, as it would in
        // updateListRooms.
        if (creation_date != null)
            values.put("creation_date", creation_date.getTime());
        values.put("last_synced", System.currentTimeMillis());
        if (workspaceInfoJson.getExternalIdentifier() != null)
            values.put("connector_uuid", workspaceInfoJson.getExternalIdentifier().getExternalRepositoryUuid());

        // Same pin rule as updateListRooms: force-pinned rooms are also marked for caching, and
        // unpinned rooms keep their existing marked_for_cache.
        if (workspaceInfoJson.isForcePin()) {
            values.put("marked_for_cache", 1);
            values.put("force_pin", 1);
        } else {
            values.put("force_pin", 0);
        }

        if (workspaceInfoJson.getStarred() != null && workspaceInfoJson.getStarred())
            values.put("marked_favorite", workspaceInfoJson.getStarredDate() != null ? workspaceInfoJson.getStarredDate().getTime() : System.currentTimeMillis());
        else
            values.putNull("marked_favorite");

        try {
            wdDb.beginTransaction();

            WorkspaceInfoJson check = cacheApiClient.getWorkspaceInfo(workspaceInfoJson.getId());
            if (check != null) {
                //update
                wdDb.update("workspace", values, "id = ?", new String[]{workspaceInfoJson.getId()});
            } else {

                //insert
                wdDb.insert("workspace", null, values);
            }

            wdDb.setTransactionSuccessful();
            wdDb.endTransaction();

        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
            wdDb.endTransaction();
        }
    }

    /**
     * Applies a server change set in one transaction: modified documents are rewritten and deleted
     * or revoked guids are dropped. A null list of room updates does nothing.
     */
    public void updateListUsersUpdatedDocuments(ListUserRoomsUpdatedDocumentsResultJson itemJson, Object[] params) {
        List<ListUserRoomUpdatedDocumentsResultJson> listUserRoomUpdatedDocumentsResultJsons = itemJson.getUserRoomSyncUpdate();
        if (listUserRoomUpdatedDocumentsResultJsons != null) {

            wdDb.beginTransaction();
            for (ListUserRoomUpdatedDocumentsResultJson listUserRoomUpdatedDocumentsResultJson : listUserRoomUpdatedDocumentsResultJsons) {
                List<DocumentJson> modifiedDocuments = listUserRoomUpdatedDocumentsResultJson.getModifiedDocuments();
                if (modifiedDocuments != null) {
                    for (DocumentJson documentJson : modifiedDocuments) {
                        // Modified documents are written with null params, so no access time,
                        // transient flag or action type is recorded for them.
                        updateGetDocumentInfoNoTransaction(documentJson, null);
                    }
                }

                // Deleted and revoked guids are handled the same way, and null entries are
                // skipped. Example: deleted {a} and revoked {b, null} delete a and b.
                List<String> guidsToRemove = new ArrayList<String>();
                if (listUserRoomUpdatedDocumentsResultJson.getDeletedDocumentGuids() != null)
                    for (String s : listUserRoomUpdatedDocumentsResultJson.getDeletedDocumentGuids()) {
                        if (s != null)
                            guidsToRemove.add(s);
                    }
                if (listUserRoomUpdatedDocumentsResultJson.getRevokedDocumentGuids() != null)
                    for (String s : listUserRoomUpdatedDocumentsResultJson.getRevokedDocumentGuids()) {
                        if (s != null)
                            guidsToRemove.add(s);
                    }

                for (String guid : guidsToRemove) {
                    wdDb.delete("file", "uuid = ?", new String[]{guid});
                }
            }
            wdDb.setTransactionSuccessful();
            wdDb.endTransaction();
        }
    }

    /**
     * Takes the folder data of every updated workspace entry, skipping null ones, and stores each
     * FolderJson through updateGetFolder, one transaction per folder.
     */
    public void updateListUsersWorkspacesUpdatedFolders(UpdatedWorkspaceFoldersJson updatedWorkspaceFoldersJson, Object[] params) {
        List<BaseJson> foldersJson = new ArrayList<BaseJson>();
        if (updatedWorkspaceFoldersJson.getUpdatedWorkspacesData() != null) {
            for (UpdatedWorkspaceFolderDataJson updatedWorkspaceFolderDataJson : updatedWorkspaceFoldersJson.getUpdatedWorkspacesData()) {
                if (updatedWorkspaceFolderDataJson.getFolderData() != null)
                    foldersJson.add(updatedWorkspaceFolderDataJson.getFolderData());
            }
        }
        if (!foldersJson.isEmpty()) {
            for (BaseJson json : foldersJson) {
                if (json instanceof FolderJson)
                    updateGetFolder((FolderJson) json, null);
            }
        }
    }

    /**
     * Stores a workspace's full tree: every document, then the recursive folder tree, then
     * fully_synced on the workspace. params[0] is the room id, and the same params are passed on
     * to updateGetDocumentInfo, where slot 0 is not a Date and is ignored.
     */
    public void updateListFoldersAndDocuments(FoldersDocumentsJson foldersDocumentsJson, Object[] params) {
        String roomId = params[0].toString();

        wdDb.beginTransaction();

        if (foldersDocumentsJson.getDocuments() != null && foldersDocumentsJson.getDocuments().getItems() != null) {
            for (DocumentJson documentJson : (List<DocumentJson>) (List) foldersDocumentsJson.getDocuments().getItems()) {
                updateGetDocumentInfo(documentJson, params);
            }
        }

        if (foldersDocumentsJson.getFolderTree() != null) {
            // The whole tree is written with insert-only calls (checkExisting false), starting at
            // the root with no fallback parent.
            insertFolder(foldersDocumentsJson.getFolderTree(), true, false, null);
        }

        // Records that the workspace's whole tree is cached (fully_synced 1), as opposed to the 0
        // that updateListDocuments writes for a single listing.
        setWorkspaceFullySynced(roomId);

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * ContentValues stores the Boolean true in SQLite as 1.
     */
    private void setWorkspaceFullySynced(String roomId) {
        ContentValues values = new ContentValues();
        values.put("fully_synced", true);
        wdDb.update("workspace", values, "id = ?", new String[]{roomId});
    }

    /**
     * Folder counterpart of setWorkspaceFullySynced, keyed by folder id; no method shown here
     * calls it.
     */
    public void setFolderFullySynced(String folderId) {
        ContentValues values = new ContentValues();
        values.put("fully_synced", true);
        wdDb.update("folder", values, "id = ?", new String[]{folderId});
    }

    /**
     * user_data is treated as a single-row table. A row is inserted when none exists, otherwise
     * every row is updated, since there is no where clause.
     */
    public void updateGetUserData(UserDataJson userDataJson, Object[] params) {
        Cursor cursor =
                wdDb.rawQuery("select " + "json" + " from " + "user_data", null);

        ContentValues values = new ContentValues();
        values.put("email", userDataJson.getEmail());
        values.put("json", userDataJson.getJson());

        wdDb.beginTransaction();
        if (!cursor.moveToFirst()) {
            wdDb.insert("user_data", null, values);
        } else {
            wdDb.update("user_data", values, null, null);
        }

        cursor.close();
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Stores a room's file count; params[0] is expected to be an Object[] whose first element is
     * the room id.
     */
    public void updateGetTotalNumberOfDocumentsInWorkspace(Integer itemJson, Object[] params) {

        ContentValues values = new ContentValues();
        values.put("current_total_files", itemJson);

        wdDb.beginTransaction();
        wdDb.update("workspace", values, "id = ?", new String[]{((Object[]) params[0])[0].toString()});

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Stores the user's private key in user_data, encrypted. params[0][0] must be a Context. On
     * KitKat (API 19) and newer, the key is first wrapped through WDKeyStore under mAlias; on
     * older versions the raw key is used. Either result is then encrypted with
     * ValnoroSecureDataCrypter. Any failure is only logged, and nothing is written.
     */
    public void updateGetUserKeys(UserKeysJson userKeysJson, Object[] params) {
        Context context = (Context) ((Object[]) params[0])[0];

        ContentValues values = new ContentValues();
        try {
            String userKeyStored;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                userKeyStored = new WDKeyStore().EncryptKeyStore(mAlias, userKeysJson.getUserKeys().getPrivateKey(),context);
            }else{
                userKeyStored = userKeysJson.getUserKeys().getPrivateKey();
            }

            values.put("key", ValnoroSecureDataCrypter.getInstance().encryptString(context, userKeyStored));

            wdDb.beginTransaction();
            wdDb.update("user_data", values, null, null);
            wdDb.setTransactionSuccessful();
            wdDb.endTransaction();

        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * params[0][0] is the inbox flag: true stores the count for INBOX, false for SENT_ITEMS.
     */
    public void updateGetTotalNumberOfDocumentsInExchange(Integer itemJson, Object[] params) {
        boolean checkInbox = (boolean) ((Object[]) params[0])[0];
        cacheApiClient.setExchangeFileCount(checkInbox, itemJson);
    }

    /**
     * Syncs workspace_roles by comparing whole rows. A cached role survives only when some listed
     * role has the identical uuid###name###acronym###capabilities text; every other cached role is
     * deleted. Listed roles whose uuid was not kept are then inserted.
     */
    public void updateListOrganizationWorkspaceRoles(ItemListJson itemListJson, Object[] params) {
        //we may have some new rows

        Cursor cursor = wdDb.rawQuery("select uuid, name, acronym, roomCapabilities from workspace_roles", null);
        cursor.moveToFirst();
        List<String> dbUuidsRemove = new ArrayList<String>();
        List<String> dbUuidsKeep = new ArrayList<String>();
        while (!cursor.isAfterLast()) {
            String dbUuid = cursor.getString(0);
            String dbName = cursor.getString(1);
            String dbAcronym = cursor.getString(2);
            String dbRoomCapabilities = cursor.getString(3);
            // Example: if a role was renamed on the server, its text no longer matches. The cached
            // row is deleted, and because its uuid is not in the keep list, the new version is
            // inserted below.
            String dbValue = dbUuid + "###" + dbName + "###" + dbAcronym + "###" + dbRoomCapabilities;
            boolean check = false;
            // The listing's items are iterated here without a null check.
            for (BaseJson json : itemListJson.getItems()) {
                ListOrganizationWorkspaceRolesResponseJson listOrganizationWorkspaceRolesResponseJson = (ListOrganizationWorkspaceRolesResponseJson) json;
                String listValue = listOrganizationWorkspaceRolesResponseJson.getUuid() + "###" + listOrganizationWorkspaceRolesResponseJson.getName() + "###" + listOrganizationWorkspaceRolesResponseJson.getAcronym() + "###" + listOrganizationWorkspaceRolesResponseJson.getRoomCapabilities().toString();
                if (listValue.compareTo(dbValue) == 0) {
                    check = true;
                    break;
                }
            }
            if (!check) {
                dbUuidsRemove.add(cursor.getString(0));
            } else {
                dbUuidsKeep.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();

        wdDb.beginTransaction();
        if (dbUuidsRemove.size() > 0)
            wdDb.delete("workspace_roles", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(dbUuidsRemove), null);

        // description and isBuiltIn are not part of the compared text. A change to only those
        // fields keeps the old row and is not written.
        for (BaseJson json : itemListJson.getItems()) {
            ListOrganizationWorkspaceRolesResponseJson listOrganizationWorkspaceRolesResponseJson = (ListOrganizationWorkspaceRolesResponseJson) json;
            if (dbUuidsKeep.contains(listOrganizationWorkspaceRolesResponseJson.getUuid())) {
                continue;
            }

            ContentValues values = new ContentValues();
            values.put("uuid", listOrganizationWorkspaceRolesResponseJson.getUuid());
            values.put("name", listOrganizationWorkspaceRolesResponseJson.getName());
            values.put("description", listOrganizationWorkspaceRolesResponseJson.getDescription());
            values.put("acronym", listOrganizationWorkspaceRolesResponseJson.getAcronym());
            values.put("roomCapabilities", listOrganizationWorkspaceRolesResponseJson.getRoomCapabilities().toString());
            values.put("isBuiltIn", listOrganizationWorkspaceRolesResponseJson.getIsBuiltIn());
            wdDb.insert("workspace_roles", null, values);
        }

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Converts both connector result types to the simple form the connector sync compares. Any
     * other item type returns null, and callers skip it.
     */
    private ListExternalRepositorySimpleDataResultJson getExternalRepositoryInfo(BaseJson json) {
        if (json instanceof ListExternalRepositorySimpleDataResultJson)
            return (ListExternalRepositorySimpleDataResultJson) json;
        else if (json instanceof ListExternalConnectorsResultJson)    //because generic method passes this way entire list, but different class
        {
            ListExternalConnectorsResultJson listExternalConnectorsResultJson = (ListExternalConnectorsResultJson) json;
            ListExternalRepositorySimpleDataResultJson listExternalRepositorySimpleDataResultJson = new ListExternalRepositorySimpleDataResultJson();
            listExternalRepositorySimpleDataResultJson.setExternalRepositoryUuid(listExternalConnectorsResultJson.getExternalRepositoryUuid());
            listExternalRepositorySimpleDataResultJson.setExternalRepositoryName(listExternalConnectorsResultJson.getExternalRepositoryName());
            listExternalRepositorySimpleDataResultJson.setExternalRepositoryType(listExternalConnectorsResultJson.getExternalRepositoryType());
            listExternalRepositorySimpleDataResultJson.setIsInbound(listExternalConnectorsResultJson.getIsInbound());

            return listExternalRepositorySimpleDataResultJson;
        }

        return null;
    }

    /**
     * Syncs external_repository_data the same way updateListExternalConnectors' sibling syncs
     * roles: a cached row is kept only if a listed connector has identical uuid, name and type
     * text. The inbound flag is added to that text when the server supports
     * CREATE_INBOUND_TRANSIENT_ROOM. Mismatched rows are deleted and unmatched listed connectors
     * are inserted.
     */
    public void updateListExternalConnectors(ItemListJson itemListJson, Object[] params) {
        //we may have some new rows

        Cursor cursor = wdDb.rawQuery("select uuid, name, repository_type, is_inbound from external_repository_data", null);
        cursor.moveToFirst();
        List<String> dbUuidsRemove = new ArrayList<String>();
        List<String> dbUuidsKeep = new ArrayList<String>();
        while (!cursor.isAfterLast()) {
            String dbUuid = cursor.getString(0);
            String dbName = cursor.getString(1);
            String dbType = cursor.getString(2);
            String dbValue = dbUuid + "###" + dbName + "###" + dbType;
            //check if supports inbound
            if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null) {
                String dbInbound = cursor.getString(3);
                // The stored is_inbound is read back as text. The listed side renders its flag as
                // "1" or "0" so the two can match; example: stored 1 and listed true both end in
                // "###1".
                dbValue += "###" + dbInbound;
            }
            boolean check = false;
            for (BaseJson json : itemListJson.getItems()) {
                ListExternalRepositorySimpleDataResultJson listExternalRepositorySimpleDataResultJson = getExternalRepositoryInfo(json);
                if (listExternalRepositorySimpleDataResultJson == null)
                    continue;

                String listValue = listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid() + "###" + listExternalRepositorySimpleDataResultJson.getExternalRepositoryName() + "###" + listExternalRepositorySimpleDataResultJson.getExternalRepositoryType();
                //check if supports inbound
                if (ServerDependentValues.getValue(ServerDependentValues.Value.CREATE_INBOUND_TRANSIENT_ROOM) != null) {
                    listValue += "###" + (listExternalRepositorySimpleDataResultJson.getIsInbound() ? "1" : "0");
                }
                if (listValue.compareTo(dbValue) == 0) {
                    check = true;
                    break;
                }
            }
            if (!check) {
                dbUuidsRemove.add(cursor.getString(0));
            } else {
                dbUuidsKeep.add(cursor.getString(0));
            }
            cursor.moveToNext();
        }
        cursor.close();

        wdDb.beginTransaction();
        if (dbUuidsRemove.size() > 0)
            wdDb.delete("external_repository_data", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(dbUuidsRemove), null);

        try {
            if (itemListJson.getItems() != null) {
                for (BaseJson json : itemListJson.getItems()) {
                    ListExternalRepositorySimpleDataResultJson listExternalRepositorySimpleDataResultJson = getExternalRepositoryInfo(json);
                    if (listExternalRepositorySimpleDataResultJson == null)
                        continue;

                    if (dbUuidsKeep.contains(listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid())) {
                        continue;
                    }

                    ContentValues values = new ContentValues();
                    values.put("uuid", listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid());
                    values.put("name", listExternalRepositorySimpleDataResultJson.getExternalRepositoryName());
                    // The repository type is stored by enum name. An exception while inserting is
                    // logged, and the transaction is still committed, so rows inserted before the
                    // failure remain.
                    values.put("repository_type", listExternalRepositorySimpleDataResultJson.getExternalRepositoryType().name());
                    values.put("is_inbound", listExternalRepositorySimpleDataResultJson.getIsInbound());
                    wdDb.insert("external_repository_data", null, values);
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Converts simple repository results to connector results and passes them to
     * updateListExternalConnectors, where getExternalRepositoryInfo converts them back. A null
     * list or null items does nothing, and no connectors are deleted.
     */
    public void updateListExternalRepositoriesSimpleData(ItemListJson itemListJson, Object[] params) {
        List<BaseJson> baseJsonList = new ArrayList<BaseJson>();
        if (itemListJson != null && itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                ListExternalRepositorySimpleDataResultJson listExternalRepositorySimpleDataResultJson = (ListExternalRepositorySimpleDataResultJson) json;
                ListExternalConnectorsResultJson listExternalConnectorsResultJson = new ListExternalConnectorsResultJson();
                listExternalConnectorsResultJson.setExternalRepositoryType(listExternalRepositorySimpleDataResultJson.getExternalRepositoryType());
                listExternalConnectorsResultJson.setExternalRepositoryUuid(listExternalRepositorySimpleDataResultJson.getExternalRepositoryUuid());
                listExternalConnectorsResultJson.setExternalRepositoryName(listExternalRepositorySimpleDataResultJson.getExternalRepositoryName());
                listExternalConnectorsResultJson.setIsInbound(listExternalRepositorySimpleDataResultJson.getIsInbound());
                baseJsonList.add((BaseJson) listExternalConnectorsResultJson);
            }
            // The caller's list is replaced in place. The inbound flag is carried into the
            // converted items.
            itemListJson.setItems(baseJsonList);
            // The caller's ItemListJson now holds ListExternalConnectorsResultJson items.
            updateListExternalConnectors(itemListJson, params);
        }
    }

    public void updateCreateFoldersInFolder(FolderJson folderJson, Object[] params) {
        if (folderJson.getRoom() == null) {
            // When the created folder names no room, the room comes from the request's
            // CreateFolderJson. A CMIS room is replaced by its workspace CMIS guid, so
            // workspace_id and the uuid derivation in insertFolder work from that form.
            String room = ((CreateFolderJson) ((Object[]) params[0])[0]).getRoomGuid();
            folderJson.setRoom(ValnoroSdkCmis.isWorkspaceCmis(room) ? ValnoroSdkCmis.getWorkspaceCmisGuid(room) : room);
        }
        insertFolder(folderJson, false, true, null);
    }

    public void updateGetFolderInfo(FolderJson folderJson, Object[] params) {
        if (folderJson.getRoom() == null) {
            // When the response names no room, the room guid comes from the GetFolderInfoJson
            // request in params[0][0].
            folderJson.setRoom(((GetFolderInfoJson) ((Object[]) params[0])[0]).getRoomGuid());
        }
        insertFolder(folderJson, false, true, null);
    }

    /**
     * Inserts a newly created room without an existence check. It needs a creation date and
     * records the current time as last_accessed.
     */
    public void updateCreateRoom(RoomJson roomJson, Object[] params) {
        ContentValues values = new ContentValues();
        values.put("id", roomJson.getId());
        values.put("name", roomJson.getName());
        values.put("last_synced", System.currentTimeMillis());
        values.put("json", ValnoroSDKUtils.zip(roomJson.writeJson()));
        values.put("creation_date", roomJson.getCreationDate().getTime());
        values.put("last_accessed", System.currentTimeMillis());

        wdDb.beginTransaction();
        wdDb.insert("workspace", null, values);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Only the name and the zipped JSON change; pin, favorite and sync columns are kept.
     */
    public void updateEditRoom(RoomJson roomJson, Object[] params) {
        ContentValues values = new ContentValues();
        values.put("name", roomJson.getName());
        values.put("json", ValnoroSDKUtils.zip(roomJson.writeJson()));

        wdDb.beginTransaction();
        wdDb.update("workspace", values, "id = ?", new String[]{roomJson.getId()});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListFavoriteDocuments(PagingItemListJson itemListJson, Object[] params) {
        //clear the favorite mark of items which are no longer favorite
        ContentValues values = new ContentValues();
        values.putNull("marked_favorite");
        // An empty or missing favorites listing clears the favorite mark on every cached file.
        if (itemListJson == null || itemListJson.getItems() == null || itemListJson.getItems().size() <= 0) {
            wdDb.update("file", values, "marked_favorite is not null", null);
        } else {
            Set<String> guids = new HashSet<String>();
            for (BaseJson json : itemListJson.getItems()) {
                DocumentJson documentJson = (DocumentJson) json;
                // For a CMIS transient document, the guid is rebuilt from its path and room, the
                // same way cached transient rows are keyed, so the marks of listed files are kept.
                if (ValnoroSdkCmis.isWorkspaceCmis(documentJson.getRoom()) && json instanceof TransientDocumentJson) {
                    TransientDocumentJson transientDocumentJson = (TransientDocumentJson) json;
                    guids.add(ValnoroSdkCmis.getTransientGuid(transientDocumentJson.getPath(), ValnoroSdkCmis.getWorkspaceCmisGuid(transientDocumentJson.getRoom())));
                } else
                    guids.add(documentJson.getGuid());
            }
            // Clears the mark on every file not in the listing; listed files are then rewritten
            // below.
            wdDb.update("file", values, "marked_favorite is not null" + " AND " + "uuid" + " not in " + ValnoroSDKUtils.separateByCommaForSQL(guids), null);
        }

        if (itemListJson != null && itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                // Each listed document is rewritten, which sets marked_favorite from its starred
                // flag. This method opens no transaction around these writes.
                updateGetDocumentInfoNoTransaction((DocumentJson) json, null);
            }
        }
    }

    /**
     * Applies the same update as updateListFavoriteDocuments.
     */
    public void updateListFavoriteDocuments2Calls(PagingItemListJson itemListJson, Object[] params) {
        updateListFavoriteDocuments(itemListJson, params);
    }

    /**
     * Room listings by type share updateListRooms' reconciliation, including its connector
     * scoping.
     */
    public void updateListRoomsByType(ItemListJson itemListJson, Object[] params) {
        updateListRooms(itemListJson, params);
    }

    public void updateListComments(ItemListJson itemListJson, Object[] params) {

        // params[0][0] is expected to be a ListDocumentCommentsJson; its document uuid scopes the
        // cached comments compared here.
        String documentUuid = ((ListDocumentCommentsJson) ((Object[]) params[0])[0]).getDocumentUuid();

        // Every cached comment of this document, replies included, starts as a deletion candidate.
        // updateComment takes out each one still present, at any depth.
        Set<String> commentsToRemove = new HashSet<String>();
        Cursor cursor = wdDb.rawQuery("select " + "comment_uuid" + " from " + "document_comments" +
                " where document_uuid = ?", new String[]{documentUuid});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            commentsToRemove.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        wdDb.beginTransaction();

        // only top level comments are listed here; replies are handled recursively by updateComment
        if (itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                DocumentCommentJson comment = (DocumentCommentJson) json;
                // Comment rows are queried by document uuid, so each listed comment is stamped
                // with it before being written.
                comment.setDocumentUuid(documentUuid);
                updateComment(comment, commentsToRemove);
            }
        }

        // Leftovers are comments or replies no longer present on the server; they are deleted in
        // the same transaction.
        if (commentsToRemove.size() > 0) {
            wdDb.delete("document_comments", "comment_uuid in " + ValnoroSDKUtils.separateByCommaForSQL(commentsToRemove), null);
        }

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Upserts one comment and then its replies recursively. Each reply inherits the document uuid
     * of the comment it belongs to.
     */
    private void updateComment(DocumentCommentJson commentJson, Set<String> commentsToRemove) {

        ContentValues values = new ContentValues();
        values.put("comment_uuid", commentJson.getCommentUuid());
        values.put("data", commentJson.getData());
        values.put("document_uuid", commentJson.getDocumentUuid());
        values.put("room_id", commentJson.getRoomId());
        values.put("is_read", commentJson.getIsRead());
        values.put("parent_comment_uuid", commentJson.getParentCommentUuid());
        values.put("creating_user_address", commentJson.getCreatingUserAddress());
        values.put("json", ValnoroSDKUtils.zip(commentJson.writeJson()));

        // Whether the uuid is still in the candidate set decides between update and insert.
        // Removing it from the set keeps the row out of the final deletion.
        if (commentsToRemove.contains(commentJson.getCommentUuid())) {
            // exists, just update the row
            wdDb.update("document_comments", values, "comment_uuid = ?", new String[]{commentJson.getCommentUuid()});

            commentsToRemove.remove(commentJson.getCommentUuid());
        } else {
            // row does not exist, insert
            wdDb.insert("document_comments", null, values);
        }

        if (commentJson.getReplyCommentsList() != null && !commentJson.getReplyCommentsList().isEmpty()) {
            List<DocumentCommentJson> replyCommentsList = commentJson.getReplyCommentsList();
            for (DocumentCommentJson reply : replyCommentsList) {
                reply.setDocumentUuid(commentJson.getDocumentUuid());
                updateComment(reply, commentsToRemove);
            }
        }
    }

    /**
     * The raw listing JSON is stored in every user_data row, replacing the previous templates.
     */
    public void updateListPermissionTemplates(ItemListJson itemListJson, Object[] params) {
        String json = itemListJson.getJson();

        ContentValues values = new ContentValues();
        values.put("permissions_templates", json);

        wdDb.beginTransaction();
        wdDb.update("user_data", values, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateIsActiveDirectorySettingsEnabled(IsActiveDirectoryConfiguredResultJson json, Object[] params) throws ValnoroSDKException {
        ContentValues values = new ContentValues();

        // Stores 1 when Active Directory is configured and -1 when it is not.
        boolean is_active_directory_configured = json.isConfigured();
        if (is_active_directory_configured) {
            values.put("is_active_directory", 1);
        } else {
            values.put("is_active_directory", -1);
        }

        wdDb.beginTransaction();
        wdDb.update("user_data", values, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateEntityPagedList(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        String json = itemListJson.getJson();
        // An empty JSON is only logged and is still written to the workspace row.
        if (TextUtils.isEmpty(json)) WDLog.getLog().debug(ValnoRoCacheUpdater.class, "   updateEntityPagedList --- empty json");


        // params[0][0] is expected to be a ListRoomEntitiesJson; its room id selects the workspace
        // row.
        ListRoomEntitiesJson listRoomEntitiesJson = (ListRoomEntitiesJson) ((Object[]) params[0])[0];
        Integer roomId = listRoomEntitiesJson.getRoomId();

        ContentValues values = new ContentValues();
        values.put("permissions_entities", json);

        wdDb.beginTransaction();
        wdDb.update("workspace", values, "id = ?", new String[]{roomId.toString()});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListPermissionDetails(PermissionDetailsJson itemListJson, Object[] params) throws ValnoroSDKException {
        String json = itemListJson.getJson();

        ListPermissionDetailsJson listPermissionDetailsJson = (ListPermissionDetailsJson) ((Object[]) params[0])[0];
        String doucmentGuid = null;
        // Only the first requested document guid, in the collection's iteration order, receives
        // the JSON; any other requested guids are not updated.
        for (String item : listPermissionDetailsJson.getDocumentGuids()) {
            doucmentGuid = item;
            break;
        }

        ContentValues values = new ContentValues();
        values.put("aggregated_permissions_entities", json);

        wdDb.beginTransaction();
        wdDb.update("file", values, "uuid = ?", new String[]{doucmentGuid});
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListFolderPermissionsBulk(PermissionDetailsJson itemListJson, Object[] params) throws ValnoroSDKException {
        String json = itemListJson.getJson();

        ListBulkFolderPermissionsJson listBulkFolderPermissionsJson = (ListBulkFolderPermissionsJson) ((Object[]) params[0])[0];
        Integer folderId = null;
        // Only the first path-or-id entry is used. In a CMIS room, "/" means the workspace itself,
        // and any other path maps to the integer Util derives from "<roomGuid>:<path>", as in
        // updateGetDocumentInfoNoTransaction. Outside CMIS the entry's folder id is used. A null
        // folder id targets the workspace row.
        Iterator<PathOrFolderIdJson> iterator = listBulkFolderPermissionsJson.getFolderPathsOrIds().iterator();
        if (iterator.hasNext()) {
            PathOrFolderIdJson path = iterator.next();
            if (ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(listBulkFolderPermissionsJson.getRoomId()))) {
                if (!"/".equals(path.getPath()))
                    folderId = Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(listBulkFolderPermissionsJson.getRoomId().toString()) + ":" + path.getPath());
            } else
                folderId = path.getFolderId();
        }

        ContentValues values = new ContentValues();
        values.put("aggregated_permissions_entities", json);

        wdDb.beginTransaction();
        if (folderId == null) {
            wdDb.update("workspace", values, "id = ?", new String[]{listBulkFolderPermissionsJson.getRoomId().toString()});
        } else {
            wdDb.update("folder", values, "id = ?", new String[]{folderId.toString()});
        }
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListDocumentsPermissionRequests(ItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;
        //user requests
        boolean internal = ((Boolean) ((Object[]) params[0])[1]).equals(true);
        boolean imanage = ((Boolean) ((Object[]) params[0])[2]).equals(true);
        String columnName = imanage ? "aggregated_permission_requests_imanage" :
                (internal ? "aggregated_permission_requests_transient" : "aggregated_permission_requests");
        ContentValues values = new ContentValues();
        values.put(columnName, itemListJson.getJson());
        wdDb.beginTransaction();
        wdDb.update("user_data", values, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListFolderPermissionRequests(ItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;
        //folder requests
        boolean internal = ((Boolean) ((Object[]) params[0])[1]).equals(true); //WD
        boolean imanage = ((Boolean) ((Object[]) params[0])[2]).equals(true); //imanage
        String folderTypePermissionRequest = imanage ? "aggregated_permission_requests_imanage_folders" :
                (internal ? "aggregated_permission_requests_transient_folders" : "aggregated_permission_requests_folders");

        ContentValues values = new ContentValues();
        values.put(folderTypePermissionRequest, itemListJson.getJson());
        wdDb.beginTransaction();
        wdDb.update("user_data", values, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    /**
     * Applies the same update as updateListDocumentsReadConfirmedUnread.
     */
    public void updateListDocumentsReadConfirmedUnreadReturnSyncedFromWeb(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        updateListDocumentsReadConfirmedUnread(itemListJson, params);
    }

    public void updateListDocumentsReadConfirmedUnread(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;

        // params[0] is expected to be {ReadConfirmationUnreadJson, String filter}. The same pair
        // drives the local baseline query.
        ReadConfirmationUnreadJson readConfirmationUnreadJson = (ReadConfirmationUnreadJson) ((Object[]) params[0])[0];
        String filter = (String) ((Object[]) params[0])[1];

        // do local call
        PagingItemListJson local = null;
        try {
            local = cacheApiClient.listDocumentsReadConfirmedUnread(readConfirmationUnreadJson, filter);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        wdDb.beginTransaction();
        Set<String> localGuids = new HashSet<String>();
        //populate local guids
        if (local != null && local.getItems() != null) {
            for (BaseJson json : local.getItems()) {
                DocumentJson documentJson = (DocumentJson) json;
                localGuids.add(documentJson.getGuid());
            }
        }

        //update files
        if (itemListJson.getItems() != null) {
            for (BaseJson json : itemListJson.getItems()) {
                String containerType = "WORKSPACE";
                DocumentJson documentJson = (DocumentJson) json;
                // Items for which hasExtRepoType is false are neither written nor taken out of
                // localGuids. If they are cached, they become deletion candidates below.
                if (!ValnoroSDKUtils.hasExtRepoType(documentJson))
                    continue;
                if (documentJson.getRoom() == null || documentJson.getRoom().equals("0"))
                    containerType = documentJson.getAccessLevel() == DocumentAccessLevel.FULL ? "SENT_ITEMS" : "INBOX";

                // Documents with no room, or room "0", use the same SENT_ITEMS/INBOX rule as
                // updateListDocuments.
                insertFile(documentJson, true, containerType, documentJson.getFolderId());
                localGuids.remove(documentJson.getGuid());
            }
        }

        //delete remaining
        if (!localGuids.isEmpty()) {
            Set<String> localGuids2 = new HashSet<String>();
            for (BaseJson json : local.getItems()) {
                DocumentJson documentJson = (DocumentJson) json;
                if (localGuids.contains(documentJson.getGuid()))
                    if (documentJson.getCacheStatus() == CacheDocumentStatus.NOT_EXIST)
                        localGuids2.add(documentJson.getGuid());
            }
            localGuids = localGuids2;

            if (!localGuids.isEmpty()) {
                wdDb.delete("file", "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(localGuids), null);
            }
        }

        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateGetAllFavorites(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;

        // params[0][0] is expected to be a ListAllFavoriteItemsJson; the local call with it gives
        // the cached favorites to compare.
        ListAllFavoriteItemsJson listAllFavoriteItemsJson = (ListAllFavoriteItemsJson) ((Object[]) params[0])[0];
        //do local call
        PagingItemListJson local = null;

        try {
            local = cacheApiClient.getAllFavorites(listAllFavoriteItemsJson);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }

        List<String> documentGuids = new ArrayList<String>();
        List<String> folderGuids = new ArrayList<String>();
        List<String> workspaceGuids = new ArrayList<String>();

        // Cached favorites that pass hasExtRepoType are grouped by kind: documents by guid,
        // folders by numeric id as text, and workspaces by id. Anything that is neither a document
        // nor a folder is cast to WorkspaceInfoJson.
        if (local != null && local.getItems() != null)
        for (BaseJson json : local.getItems()) {

            if (!ValnoroSDKUtils.hasExtRepoType(json))
                continue;

            if (json instanceof DocumentJson) {
                DocumentJson documentJson = (DocumentJson) json;
                if (!ValnoroSDKUtils.hasExtRepoType(documentJson))
                    continue;
                documentGuids.add(documentJson.getGuid());
            } else if (json instanceof FolderJson) {
                FolderJson folderJson = (FolderJson) json;
                folderGuids.add(String.valueOf(folderJson.getId()));
            } else {
                WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) json;
                workspaceGuids.add(workspaceInfoJson.getId());
            }
        }

        //update local DB with items from this call
        if (itemListJson.getItems() != null) {
            // Each listed favorite is taken off its kind's list and rewritten, which refreshes its
            // marked_favorite. The document and workspace writers open their own transactions;
            // this method opens none.
            for (BaseJson json : itemListJson.getItems()) {

                if (json instanceof DocumentJson) {
                    DocumentJson documentJson = (DocumentJson) json;
                    if (documentGuids.contains(documentJson.getGuid()))
                        documentGuids.remove(documentJson.getGuid());
                    updateGetDocumentInfo(documentJson, null);
                } else if (json instanceof FolderJson) {
                    FolderJson folderJson = (FolderJson) json;
                    if (folderGuids.contains(String.valueOf(folderJson.getId())))
                        folderGuids.remove(String.valueOf(folderJson.getId()));
                    insertFolder(folderJson, false, true, null);
                } else {
                    WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) json;
                    if (workspaceGuids.contains(workspaceInfoJson.getId()))
                        workspaceGuids.remove(workspaceInfoJson.getId());
                    updateGetWorkspaceInfo(workspaceInfoJson, null);
                }
            }
        }

        // Favorites that were cached but not listed keep their rows; only their marked_favorite is
        // cleared.
        ContentValues values = new ContentValues();
        values.putNull("marked_favorite");
        //remove not relevant rows
        if (documentGuids.size() > 0) {
            wdDb.update("file", values, "uuid in " + ValnoroSDKUtils.separateByCommaForSQL(documentGuids), null);
        }
        if (folderGuids.size() > 0) {
            wdDb.update("folder", values, "id in " + ValnoroSDKUtils.separateByCommaForSQL(folderGuids), null);
        }
        if (workspaceGuids.size() > 0) {
            wdDb.update("workspace", values, "id in " + ValnoroSDKUtils.separateByCommaForSQL(workspaceGuids), null);
        }
    }

    /**
     * Caches every search hit: documents and folders through their writers, and any other item as
     * a WorkspaceInfoJson. Null JSON or null items do nothing.
     */
    public void updateSearchAutocomplete(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;
        List<? extends BaseJson> items = itemListJson.getItems();
        if (items == null)
            return;

        for (BaseJson baseJson : items) {
            if (baseJson instanceof DocumentJson)
                updateGetDocumentInfo((DocumentJson) baseJson, null);
            else if (baseJson instanceof FolderJson)
                insertFolder((FolderJson) baseJson, false, true, null);
            else
                updateGetWorkspaceInfo((WorkspaceInfoJson) baseJson, null);
        }
    }

    /**
     * Same per-item caching as updateSearchAutocomplete, for advanced search results.
     */
    public void updateSearchAdvanced(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;

        for (BaseJson baseJson : itemListJson.getItems()) {
            if (baseJson instanceof DocumentJson)
                updateGetDocumentInfo((DocumentJson) baseJson, null);
            else if (baseJson instanceof FolderJson)
                insertFolder((FolderJson) baseJson, false, true, null);
            else
                updateGetWorkspaceInfo((WorkspaceInfoJson) baseJson, null);
        }
    }

    public void updateListAllEmbeddedNotificationsList(PagingItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;

        // params[0][0] is expected to be a ListAllNotificationsJson. Stale notifications are
        // deleted only for page 0 of that request.
        ListAllNotificationsJson listAllNotificationsJson = (ListAllNotificationsJson) ((Object[]) params[0])[0];
        internalUpdateListAllEmbeddedNotificationsList(itemListJson.getItems(), listAllNotificationsJson, false);
    }

    /**
     * Merges notifications into embedded_notifications in one transaction. The method is
     * synchronized on this updater, so two merges through the same instance do not interleave
     * their reads and writes.
     */
    private synchronized void internalUpdateListAllEmbeddedNotificationsList(List<? extends BaseJson> baseJsonList, ListAllNotificationsJson listAllNotificationsJson, boolean requiredItemJsonInResponse) {

        boolean inTransaction = false;
        try {
            //do local call
            ItemListJson localRead = null;
            ItemListJson localAll = null;
            try {
                // localRead holds the cached notifications under the request's own filter; these
                // are the deletion candidates.
                localRead = cacheApiClient.listAllEmbeddedNotificationsList(listAllNotificationsJson);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            try {
                // The filter on the caller's request object is changed to "ALL" and stays that way
                // after this method returns. localAll then lists every cached uuid, which decides
                // between update and insert.
                listAllNotificationsJson.setFilter("ALL");
                localAll = cacheApiClient.listAllEmbeddedNotificationsList(listAllNotificationsJson);
            } catch (ValnoroSDKException e) {
                WDLog.getLog().printStackTrace(e);
            }

            wdDb.beginTransaction();
            inTransaction = true;

            Set<String> localReadGuids = new HashSet<String>();
            //populate local guids
            if (localRead != null && localRead.getItems() != null) {
                for (BaseJson json : localRead.getItems()) {
                    EmbeddedNotificationJson embeddedNotificationJson = (EmbeddedNotificationJson) json;
                    localReadGuids.add(embeddedNotificationJson.getNotificationUuid());
                }
            }

            Set<String> localAllGuids = new HashSet<String>();
            //populate local guids
            if (localAll != null && localAll.getItems() != null) {
                for (BaseJson json : localAll.getItems()) {
                    EmbeddedNotificationJson embeddedNotificationJson = (EmbeddedNotificationJson) json;
                    localAllGuids.add(embeddedNotificationJson.getNotificationUuid());
                }
            }

            //update notifications
            if (baseJsonList != null) {
                for (BaseJson json : baseJsonList) {
                    EmbeddedNotificationJson embeddedNotificationJson = (EmbeddedNotificationJson) json;

                    ContentValues values = new ContentValues();
                    values.put("notification_uuid", embeddedNotificationJson.getNotificationUuid());
                    // Dates are stored as epoch milliseconds, or as null when absent.
                    values.put("action_date", embeddedNotificationJson.getActionDate() == null ? null : embeddedNotificationJson.getActionDate().getTime());
                    values.put("date_read", embeddedNotificationJson.getReadDate() == null ? null : embeddedNotificationJson.getReadDate().getTime());
                    values.put("action_title", embeddedNotificationJson.getActionTitle());
                    values.put("action_type", embeddedNotificationJson.getActionType());

                    BaseJson itemJson = embeddedNotificationJson.getItemJson();
                    // The enclosed item is stored zipped, and its map's "name" entry is copied to
                    // the name column so the row can be shown without unzipping.
                    if (itemJson != null) {
                        byte[] zipJson = ValnoroSDKUtils.zip(itemJson.writeJson());
                        if (zipJson != null) {
                            values.put("item_json", zipJson);
                            if (itemJson.getMap() != null && itemJson.getMap().get("name") != null) {
                                values.put("name", itemJson.getMap().get("name").toString());
                            }
                        }
                    } else {
                        if (requiredItemJsonInResponse && listAllNotificationsJson.getPaginationJson().getPageNumber() == 0) {
                            values.remove("item_json");
                            values.remove("name");
                        }
                    }

                    values.put("json", ValnoroSDKUtils.zip(embeddedNotificationJson.writeJson()));

                    // A uuid cached under any filter is updated, otherwise inserted. Removing it
                    // from localReadGuids keeps it from being deleted below.
                    if (localAllGuids.contains(embeddedNotificationJson.getNotificationUuid())) {
                        //update

                        try {
                            wdDb.update("embedded_notifications", values, "notification_uuid = ?", new String[]{embeddedNotificationJson.getNotificationUuid()});

                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            // The error is rethrown so the outer catch ends the open transaction
                            // without success before passing the error on.
                            throw e;
                        }

                        localReadGuids.remove(embeddedNotificationJson.getNotificationUuid());
                    } else {
                        //insert

                        try {
                            wdDb.insert("embedded_notifications", null, values);
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                            throw e;
                        }

                    }
                }
            }

            //delete remaining
            if (!localReadGuids.isEmpty() && listAllNotificationsJson.getPaginationJson().getPageNumber() == 0) {
                wdDb.delete("embedded_notifications", "notification_uuid in " + ValnoroSDKUtils.separateByCommaForSQL(localReadGuids), null);
            }

            wdDb.setTransactionSuccessful();
            // The flag is cleared before endTransaction, so if endTransaction itself throws, the
            // catch does not end the transaction a second time.
            inTransaction = false;
            wdDb.endTransaction();
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            if (inTransaction)
                wdDb.endTransaction();
            throw e;
        }

    }

    public void updateGetUserDeviceNotificationSettingsList(UserDeviceNotificationTypeSettingsJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getJson() == null)
            return;

        ContentValues values = new ContentValues();
        // Each flag is stored as 1 for enabled and 2 for disabled. The update touches every
        // existing row and inserts none, so an empty settings table stays empty.
        values.put("pending_permission_request", itemListJson.getPendingPermissionRequest() ? 1 : 2);
        values.put("edit_file", itemListJson.getEditFile() ? 1 : 2);
        values.put("shared_file", itemListJson.getSharedFile() ? 1 : 2);
        values.put("comment_replied", itemListJson.getCommentReplied() ? 1 : 2);
        values.put("comment_mentioned", itemListJson.getCommentMentioned() ? 1 : 2);
        values.put("other_notifications", itemListJson.getOtherNotifications() ? 1 : 2);

        wdDb.beginTransaction();
        wdDb.update("embedded_notifications_settings", values, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListRecentDocuments(LastDocsWithActivityJson itemListJson, Object[] params) throws ValnoroSDKException {
        if (itemListJson == null || itemListJson.getItems() == null)
            return;

        for (LastDocWithActivityJson lastDocWithActivityJson : itemListJson.getItems()) {
            // A transient entry carries a transient or iManage document; any other entry carries a
            // regular DocumentJson.
            boolean internal = Boolean.TRUE.equals(lastDocWithActivityJson.getTransient());
            DocumentJson documentJson = null;
            if (internal) {
                Integer errorCode = lastDocWithActivityJson.getTransientErrorCode();
                // The entry is skipped when either the transient document or the iManage document
                // fails hasExtRepoType.
                if (!ValnoroSDKUtils.hasExtRepoType(lastDocWithActivityJson.getTransientDocumentJson()) ||
                        !ValnoroSDKUtils.hasExtRepoType(lastDocWithActivityJson.getImanageDocumentJson()))
                    continue;

                // an error code means the document is skipped, except 10608 for non iManage documents
                boolean notFound = false;
                if (errorCode != null)
                    if (lastDocWithActivityJson.getImanageDocumentJson() != null || errorCode != ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH)
                        notFound = true;
                if (!notFound) {
                    // Prefers the transient document and falls back to the iManage one.
                    documentJson = lastDocWithActivityJson.getTransientDocumentJson();
                    if (documentJson == null)
                        documentJson = lastDocWithActivityJson.getImanageDocumentJson();
                }
            } else
                documentJson = lastDocWithActivityJson.getDocumentJson();

            if (documentJson != null) {

                if (internal) {
                    //room unknown locally: use the workspace uuid from the json
                    String room = documentJson.getRoom();
                    // When the room is not known to getWorkspace, the map's non-empty
                    // "workspaceUuid" replaces it, so workspace_id and guid derivation use a room
                    // the cache can resolve.
                    if (room != null && ValnoroSdkCmis.getWorkspace(room) == null) {
                        Map<String, Object> map = documentJson.getMap();
                        if (map != null) {
                            String workspaceUuid = (String) map.get("workspaceUuid");
                            if (!TextUtils.isEmpty(workspaceUuid)) {
                                documentJson.setRoom(workspaceUuid);
                            }
                        }
                    }
                }

                Date lastActionDate = lastDocWithActivityJson.getLastActionDate();
                String actionType = lastDocWithActivityJson.getActionType();
                // Packs params in the layout updateGetDocumentInfoNoTransaction reads: the last
                // action date goes to last_accessed, internal acts as the transient flag so a
                // missing guid is synthesized, and the action type goes to last_action_type.
                updateGetDocumentInfo(documentJson, new Object[]{lastActionDate, internal, actionType});
            }
        }
    }

    public void updateListDefaultWorkspacePermissions(DefaultWorkspacePermissionsJson itemListJson, Object[] params) throws ValnoroSDKException {

        ContentValues values = new ContentValues();

        // The raw JSON is stored in every user_data row.
        String json = itemListJson.getJson();

        values.put("default_workspace_permissions", json);
        wdDb.beginTransaction();
        wdDb.update("user_data", values, null, null);
        wdDb.setTransactionSuccessful();
        wdDb.endTransaction();
    }

    public void updateListRecentSharedWithMe(SharedWithMeListResponseJson responseJson, Object[] params) throws ValnoroSDKException {
        if (responseJson == null || responseJson.getJson() == null)
            return;

        List<SharedWithMeResponseJson> items = responseJson.getItems();
        // params[0][0] is expected to be a RecentSharedWithMeJson; only its sort order is used.
        RecentSharedWithMeJson recentSharedWithMeJson = (RecentSharedWithMeJson) ((Object[]) params[0])[0];
        Boolean orderAscending = recentSharedWithMeJson.getOrderAscending();

        // The merge is treated as page 0 with size 99999, so notifications that are cached under
        // that filter but missing from this list are deleted.
        internalUpdateListSharedWithMe(items, orderAscending, 0, 99999, "ALL");
    }

    /**
     * Caches each shared item, then merges the matching notifications under the
     * HOME_PAGE_SHARED_WITH_ME filter. Items skipped for an error code or an external repository
     * type are neither cached nor kept in the notification list.
     */
    private void internalUpdateListSharedWithMe(List<SharedWithMeResponseJson> items, Boolean orderAscending, Integer pageNumber, Integer pageSize, String filter) {
        List<EmbeddedNotificationJson> baseJsonList = new ArrayList<EmbeddedNotificationJson>();
        if (items != null) {
            for (SharedWithMeResponseJson json : items) {

                Integer errorCode = json.getTransientErrorCode();

                if (!ValnoroSDKUtils.hasExtRepoType(json.getItemJson()))
                    continue;

                // any error code except 10608 means the item is skipped
                boolean notFound = false;
                if (errorCode != null)
                    if (errorCode != ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH)
                        notFound = true;
                if (!notFound) {
                    EmbeddedNotificationJson embeddedNotificationJson = json.getEmbeddedNotificationJson();
                    BaseJson jsonEnclosed = json.getItemJson();

                    // The first matching branch wins. The iManage and transient cached types are
                    // tested before the plain DocumentJson, FolderJson and WorkspaceInfoJson
                    // checks.
                    if (jsonEnclosed instanceof IManageDocumentJsonCached) {
                        // iManage and transient documents pass true as the transient flag, so a
                        // missing guid is synthesized from their path. Plain documents pass false.
                        updateGetDocumentInfo(IManageUtil.convertIManageDocumentJsonToDocumentJson(((IManageDocumentJsonCached) jsonEnclosed)), new Object[]{null, true});
                    } else {
                        if (jsonEnclosed instanceof TransientDocumentJsonCached) {
                            // Transient documents may lack a name; fixFilenameIfRequired fills it
                            // from the path before the row is written.
                            updateGetDocumentInfo(fixFilenameIfRequired((DocumentJson) jsonEnclosed), new Object[]{null, true});
                        } else if (jsonEnclosed instanceof TransientFolderJsonCached) {
                            insertFolder((FolderJson) jsonEnclosed, false, true, null);
                        } else if (jsonEnclosed instanceof TransientWorkspaceJson) {
                            updateGetWorkspaceInfo((WorkspaceInfoJson) jsonEnclosed, null);
                        } else if (jsonEnclosed instanceof DocumentJson) {
                            updateGetDocumentInfo((DocumentJson) jsonEnclosed, new Object[]{null, false});
                        } else if (jsonEnclosed instanceof FolderJson) {
                            insertFolder((FolderJson) jsonEnclosed, false, true, null);
                        } else if (jsonEnclosed instanceof WorkspaceInfoJson) {
                            WorkspaceInfoJson workspaceInfoJson = (WorkspaceInfoJson) jsonEnclosed;
                            // A plain workspace without an id is not cached, but its notification
                            // is still merged.
                            if (workspaceInfoJson.getId() != null)
                                updateGetWorkspaceInfo(workspaceInfoJson, null);
                        }
                    }


                    // Setting the item back on the notification lets the merge fill item_json and
                    // the name column.
                    embeddedNotificationJson.setItemJson(jsonEnclosed);
                    baseJsonList.add(embeddedNotificationJson);
                }
            }
        }

        ListAllNotificationsJson listAllNotificationsJson = new ListAllNotificationsJson();
        if (orderAscending != null)
            listAllNotificationsJson.setOrderAscending(orderAscending);
        listAllNotificationsJson.setFilter("HOME_PAGE_SHARED_WITH_ME");
        PaginationJson paginationJson = new PaginationJson();
        paginationJson.setPageNumber(pageNumber);
        paginationJson.setPageSize(pageSize);
        listAllNotificationsJson.setPaginationJson(paginationJson);

        // Passes true for requiredItemJsonInResponse and uses the page number given here to decide
        // whether stale entries are deleted.
        internalUpdateListAllEmbeddedNotificationsList(baseJsonList, listAllNotificationsJson, true);
    }

    /**
     * Fills a missing filename or name from the last segment of the map's "path", and only when
     * that path has at least two slashes. Example: "/docs/a.pdf" gives "a.pdf"; "/a.pdf" changes
     * nothing. The same object is modified and returned.
     */
    public static DocumentJson fixFilenameIfRequired(DocumentJson doc) {

        Object fileNameObj = doc.getMap().get("filename");
        Object objName = doc.getMap().get("name");
        String fileName = null;
        if (fileNameObj == null || objName == null) {
            String path = (String) doc.getMap().get("path");
            if (path != null && path.indexOf("/") >= 0 && path.indexOf("/") != path.lastIndexOf("/")) {
                String name = null;
                if (path != null) {
                    name = path.substring(path.lastIndexOf("/") + 1, path.length());
                }
                if (name != null) fileName = name;

            }
        }

        if (fileName != null) {
            if (fileNameObj == null)
                doc.setFilename(fileName);

            if (objName == null)
                doc.setName(fileName);
        }
        return doc;
    }

    public void updateListSharedWithMe(SharedWithMeListResponseJson responseJson, Object[] params) throws ValnoroSDKException {
        if (responseJson == null || responseJson.getJson() == null)
            return;

        List<SharedWithMeResponseJson> itemList = responseJson.getItems();
        if (itemList == null)
            return;

        int responseSize = itemList.size();
        // Merges only a non-empty page whose reported total is at least its size. An empty page
        // leaves the cache as it is.
        if (responseSize != 0 && responseJson.getTotal() >= responseSize) {
            // params[0][0] is expected to be a SharedWithMeJson. Its page number and size are
            // passed on, so stale notifications are deleted only when page 0 is loaded.
            SharedWithMeJson sharedWithMeJson = (SharedWithMeJson) ((Object[]) params[0])[0];
            Boolean orderAscending = sharedWithMeJson.getOrderAscending();
            PaginationJson paginationJson = sharedWithMeJson.getPaginationJson();

            internalUpdateListSharedWithMe(itemList, orderAscending, paginationJson.getPageNumber(), paginationJson.getPageSize(), "ALL");
        }
    }

    public void updateListMatters(ItemListJson itemListJson, Object[] params) throws ValnoroSDKException {
        // A non-empty matter listing goes through updateListRooms. An empty one is treated as the
        // case where a connector's rooms no longer exist.
        if (itemListJson.getItems() != null && itemListJson.getItems().size() > 0)
            updateListRooms(itemListJson, params);
        else {
            //prepare the error cases
            try {
                Object[] objects = (Object[]) params[0];
                Serializable jsonObj = (Serializable) objects[0];

                if (jsonObj instanceof ListRoomsByTypeJson) {
                    ListRoomsByTypeJson listRoomsByTypeJson = (ListRoomsByTypeJson) jsonObj;
                    if (listRoomsByTypeJson != null && listRoomsByTypeJson.getExternalRepositoryUuid() != null) {
                        wdDb.beginTransaction();
                        String externalRepositoryUuid = listRoomsByTypeJson.getExternalRepositoryUuid();
                        // Deletes every cached workspace of that connector. Unlike the deletion in
                        // updateListRooms, their folder and file rows are not touched here.
                        wdDb.delete("workspace", "connector_uuid = ?", new String[]{externalRepositoryUuid});

                        ContentValues values = new ContentValues();
                        values.put("was_clicked", 1);
                        // As in updateListRooms, the connector is flagged was_clicked = 1 after
                        // its listing.
                        wdDb.update("external_repository_data", values, "uuid" + " = ?", new String[]{externalRepositoryUuid});

                        wdDb.setTransactionSuccessful();
                        wdDb.endTransaction();
                    }
                }
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }
}
