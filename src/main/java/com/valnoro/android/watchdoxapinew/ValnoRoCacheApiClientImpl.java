/*
 * Serves the app's API calls from a local SQLCipher database instead of the network, and keeps
 * device-side state in the same tables. Every read goes through query, which runs raw SQL, hands
 * each cursor row to a reader lambda and drops the rows that reader turns into null; first, text
 * and number narrow that to one row or one value. Stored item JSON is zipped, and parseZipped and
 * parse turn it back into SDK classes. Request objects are read as Jackson property maps, and
 * answers are built back from maps the same way. Listings are gathered in memory and cut into
 * pages by page.
 */
package com.valnoro.android.watchdoxapinew;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Pair;

import com.valnoro.android.WDLog;
import com.valnoro.android.model.FolderAndDocumentList;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.WDFolder;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.DocumentStorage;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.WDKeyStore;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ApiDocumentFilter;
import com.valnoro.api.sdk.enums.ApiDocumentOrderSDS;
import com.valnoro.api.sdk.json.BulkOperationResultJson;
import com.valnoro.api.sdk.json.CreateActivityLogRecordJson;
import com.valnoro.api.sdk.json.DefaultWorkspacePermissionsJson;
import com.valnoro.api.sdk.json.DeleteFolderJson;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.DeviceTypeJson;
import com.valnoro.api.sdk.json.DocumentCommentJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetFolderInfoJson;
import com.valnoro.api.sdk.json.IsActiveDirectoryConfiguredResultJson;
import com.valnoro.api.sdk.json.IsActiveDirectorySettingsEnabledJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListBulkFolderPermissionsJson;
import com.valnoro.api.sdk.json.ListDocumentCommentsJson;
import com.valnoro.api.sdk.json.ListDocumentsPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListFolderPermissionRequestsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesResponseJson;
import com.valnoro.api.sdk.json.ListPermissionDetailsJson;
import com.valnoro.api.sdk.json.ListRoomEntitiesJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionDetailsJson;
import com.valnoro.api.sdk.json.ReadConfirmationUnreadJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.UserDeviceNotificationTypeSettingsJson;
import com.valnoro.api.sdk.json.UserKeysJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Answers from the local database what ValnoRoCacheUpdater stored from the server (tables of
 * ValnoRoSQLiteOpenHelper: workspace, folder, file, user_data, ...), and keeps the state that only
 * lives on the device: offline marks, favourites, counters, recent items, logged actions and read
 * confirmations waiting to be sent. null means "not in the cache".
 */
public class ValnoRoCacheApiClientImpl implements ValnoRoApiClient {

	/**
	 * Column order matters: document reads the zipped JSON at index 0, last_cached at 1 and
	 * marked_for_cache at 2.
	 */
	private static final String ITEM_COLUMNS = "json, last_cached, marked_for_cache";
	private final Context context;
	private final Account account;
	private final SQLiteDatabase db;

	public ValnoRoCacheApiClientImpl(Context context, Account account, SQLiteDatabase db) {
		this.context = context;
		this.account = account;
		this.db = db;
	}

	// ---- reading

	private static String[] args(Object... values) {
		// Each value becomes a bind argument through String.valueOf, so an Integer id 12 binds as
		// "12"; a null value stays null rather than becoming the text "null".
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i] == null ? null : String.valueOf(values[i]);
		}
		return result;
	}

	/**
	 * "?,?,?" for an IN list of the given size.
	 */
	private static String marks(int count) {
		// With no ids the IN list becomes "in (NULL)", which is valid SQL and matches no row, so
		// an empty set deletes or selects nothing instead of failing on "in ()".
		return count == 0 ? "NULL" : String.join(",", Collections.nCopies(count, "?"));
	}

	/**
	 * Runs the SQL, hands every row to the reader and keeps only non-null results, so a reader can
	 * filter rows or skip ones whose JSON failed to parse.
	 */
	private <R> List<R> query(String sql, String[] args, RowReader<R> reader) {
		List<R> result = new ArrayList<R>();
		Cursor cursor = db.rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				R row = reader.read(cursor);
				if (row != null) {
					result.add(row);
				}
			}
		} finally {
			// Closed in finally so the cursor is released even when a reader throws.
			cursor.close();
		}
		return result;
	}

	private interface RowReader<R> {
		R read(Cursor cursor);
	}

	/**
	 * Reads every matching row and returns the first, or null when there is none; callers use null
	 * as a cache miss.
	 */
	private <R> R first(String sql, String[] args, RowReader<R> reader) {
		List<R> rows = query(sql, args, reader);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private String text(String sql, Object... args) {
		// Null both when no row matches and when the first row's first column is SQL NULL.
		return first(sql, args(args), c -> c.isNull(0) ? null : c.getString(0));
	}

	private Long number(String sql, Object... args) {
		return first(sql, args(args), c -> c.isNull(0) ? null : c.getLong(0));
	}

	/**
	 * Stored JSON back to its class: the lazy "...Cached" class where the SDK has one, else Jackson.
	 */
	private static <T extends BaseJson> T parse(String json, Class<T> type) {
		// A missing stored value is simply a miss, not an error.
		if (json == null) {
			return null;
		}
		try {
			// The lookup only tests whether a class named package + ".cached." + simple name +
			// "Cached" exists; if it does, the lazy parser handles the text, and only the lookup's
			// ClassNotFoundException switches to plain Jackson.
			Class.forName(type.getPackage().getName() + ".cached." + type.getSimpleName() + "Cached");
			return Util.parseLazyJson(json, type);
		} catch (ClassNotFoundException e) {
			try {
				T result = APIRunner.JACKSON_CONTEXT_RESOLVER.getContext(type).readValue(json, type);
				// The raw text is kept on the object as well as the parsed fields.
				result.setJson(json);
				return result;
			} catch (Exception ex) {
				// A Jackson failure is logged and reported as a miss (null) rather than thrown.
				WDLog.getLog().printStackTrace(ex);
				return null;
			}
		}
	}

	private static <T extends BaseJson> T parseZipped(byte[] zipped, Class<T> type) {
		// The blob is unzipped before parsing; a null blob gives null without unzipping.
		return zipped == null ? null : parse(ValnoroSDKUtils.unzip(zipped), type);
	}

	/**
	 * Reads a request object's properties by name (request beans have setters only).
	 */
	private static Map<String, Object> properties(BaseJson json) {
		// A null request gives an empty map, so callers can call get on it and receive null for
		// every property.
		return json == null ? new HashMap<String, Object>()
				: APIRunner.JACKSON_CONTEXT_RESOLVER.getContext(json.getClass()).convertValue(json, Map.class);
	}

	private static <T> T build(Class<T> type, Map<String, Object> properties) {
		// Jackson turns a property map into the target class; this is how cached answers are
		// assembled from single columns.
		return APIRunner.JACKSON_CONTEXT_RESOLVER.getContext(type).convertValue(properties, type);
	}

	private DocumentJson document(Cursor c) {
		// The cache status is written into the JSON map, so it follows the document wherever its
		// map is read.
		DocumentJson document = parseZipped(c.getBlob(0), DocumentJson.class);
		// Never cached (last_cached NULL): NOT_CACHED, unless the mark below overrides it.
		if (document != null && c.isNull(1)) {
			document.getMap().put("cacheStatus", FolderOrDocument.CacheStatus.NOT_CACHED.name());
		}
		// kept offline: in the cache once stored, pending until then
		if (document != null && !c.isNull(2) && c.getLong(2) == 1) {
			document.getMap().put("cacheStatus", (c.isNull(1) ? FolderOrDocument.CacheStatus.PENDING : FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE).name());
		}
		return document;
	}

	private List<BaseJson> documents(String where, String order, Object... args) {
		// The where and order texts are pasted into the SQL, so they must be fixed fragments; only
		// args are bound.
		return new ArrayList<BaseJson>(query("select " + ITEM_COLUMNS + " from file where " + where + " order by " + order, args(args), this::document));
	}

	private List<BaseJson> folders(String where, Object... args) {
		// Folders are always listed by name, case-insensitively, whatever order documents use.
		return new ArrayList<BaseJson>(query("select json from folder where " + where + " order by name collate nocase", args(args),
				c -> parseZipped(c.getBlob(0), FolderJson.class)));
	}

	private List<BaseJson> workspaces(String where, Object... args) {
		return new ArrayList<BaseJson>(query("select json from workspace where " + where + " order by name collate nocase", args(args),
				c -> parseZipped(c.getBlob(0), WorkspaceInfoJson.class)));
	}

	/**
	 * One page of the items; a null or negative page size means all of them.
	 */
	private static PagingItemListJson page(List<BaseJson> items, Integer pageNumber, Integer pageSize) {
		// Without a positive page size the whole list is one page starting at 0.
		int from = 0;
		int to = items.size();
		if (pageSize != null && pageSize > 0) {
			// The product is computed in long so a large page number cannot overflow int, and it
			// is clamped to the list size. Example: 25 items, page 2, size 10 gives from 20 and to
			// 25, so 5 items; page 3 gives from 25 and to 25, an empty page. A null or negative
			// page number counts as 0.
			from = (int) Math.min((long) Math.max(pageNumber == null ? 0 : pageNumber, 0) * pageSize, to);
			to = (int) Math.min((long) from + pageSize, to);
		}
		// The first argument is the offset of the page, the second the full item count, so 20 and
		// 25 in the example.
		return new PagingItemListJson(from, items.size(), new ArrayList<BaseJson>(items.subList(from, to)));
	}

	private static String fileOrder(ApiDocumentOrderSDS order, boolean ascending) {
		// Any order whose enum name contains "NAME" sorts by name, case-insensitively; every other
		// order, and null, falls to last_updated, except that null sorts by name.
		String column = order == null ? "name collate nocase" : order.name().contains("NAME") ? "name collate nocase" : "last_updated";
		return column + (ascending ? " asc" : " desc");
	}

	/**
	 * Numeric workspace id for an id or the uuid of a cloud connector workspace.
	 */
	private static String workspaceId(String roomId) {
		// Every lookup by workspace id converts roomId through this, so a connector workspace uuid
		// and a numeric id reach the same row.
		return ValnoroSdkCmis.getWorkspaceCmisId(roomId);
	}

	private <T extends BaseJson> T userDataColumn(String column, Class<T> type) {
		// Takes the first user_data row; the column name is pasted into the SQL, so only fixed
		// names are passed.
		return parse(text("select " + column + " from user_data"), type);
	}

	private void updateUserData(ContentValues values) {
		// No where clause: every user_data row is updated.
		db.update("user_data", values, null, null);
	}

	// ---- user and organization

	@Override
	public UserDataJson getUserData() {
		return userDataColumn("json", UserDataJson.class);
	}

	/**
	 * The flags do not narrow the answer; the whole stored user record is returned.
	 */
	@Override
	public UserDataJson getUserData(boolean organizationPolicy, boolean exchangePolicy, boolean workspacesPolicy, boolean subdomainCustomization, boolean abilities) {
		return getUserData();
	}

	/**
	 * The private key as ValnoRoCacheUpdater.updateGetUserKeys stored it: wrapped by the key store
	 * under the user's alias, then encrypted with the app key.
	 */
	@Override
	public UserKeysJson getUserKeys(Context context, String email, String userToken) {
		// No stored key is a cache miss, not an error.
		String stored = text("select key from user_data");
		if (stored == null) {
			return null;
		}
		try {
			// Unwrapping runs in reverse of storing: first the app-level decryption, then, from
			// KitKat on, the key store under userAlias; below KitKat only the first step applies.
			String key = ValnoroSecureDataCrypter.getInstance().decryptString(context, stored);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				key = new WDKeyStore().decryptString(userAlias(), key);
			}
			Map<String, Object> userKey = new HashMap<String, Object>();
			userKey.put("privateKey", key);
			Map<String, Object> keys = new HashMap<String, Object>();
			keys.put("userKeys", userKey);
			// The answer holds only userKeys.privateKey; any other key fields stay unset.
			return build(UserKeysJson.class, keys);
		} catch (Exception e) {
			// Any failure in either decryption step or in building the object gives null.
			WDLog.getLog().printStackTrace(e);
			return null;
		}
	}

	/**
	 * The alias ValnoRoApiManager gives the cache updater: "domain_user" of the account name.
	 */
	private String userAlias() {
		// Anything after the first space is dropped, then the part after "@" and the part before
		// it are joined. Example: "user@domain Label" becomes "user@domain", then "domain_user".
		String name = account.name.contains(" ") ? account.name.substring(0, account.name.indexOf(" ")).trim() : account.name;
		return name.split("@")[1] + "_" + name.split("@")[0];
	}

	@Override
	public ItemListJson listPermissionTemplates() {
		// Stored as JSON text, not zipped, so plain parse is used.
		return userDataColumn("permissions_templates", ItemListJson.class);
	}

	@Override
	public DefaultWorkspacePermissionsJson listDefaultWorkspacePermissions() {
		return userDataColumn("default_workspace_permissions", DefaultWorkspacePermissionsJson.class);
	}

	@Override
	public IsActiveDirectoryConfiguredResultJson isActiveDirectorySettingsEnabled(IsActiveDirectorySettingsEnabledJson json) {
		// Null when user_data has no row or the column is empty; any positive value means
		// configured.
		Long configured = number("select is_active_directory from user_data");
		return configured == null ? null : build(IsActiveDirectoryConfiguredResultJson.class, Collections.<String, Object>singletonMap("configured", configured > 0));
	}

	@Override
	public ItemListJson listOrganizationWorkspaceRoles(ListOrganizationWorkspaceRolesRequestJson json) {
		// Built column by column rather than from stored JSON.
		List<BaseJson> roles = query("select uuid, name, description, acronym, roomCapabilities, isBuiltIn from workspace_roles", null, c -> {
			Map<String, Object> role = new HashMap<String, Object>();
			role.put("uuid", c.getString(0));
			role.put("name", c.getString(1));
			role.put("description", c.getString(2));
			role.put("acronym", c.getString(3));
			String capabilities = c.getString(4);
			// The capabilities are stored as bracketed text; brackets are stripped and the rest is
			// split on commas with their surrounding spaces. Example: "[a, b]" becomes the list a,
			// b.
			role.put("roomCapabilities", capabilities == null ? null
					: Arrays.asList(capabilities.replace("[", "").replace("]", "").trim().split("\\s*,\\s*")));
			// A NULL flag counts as not built-in.
			role.put("isBuiltIn", !c.isNull(5) && c.getInt(5) != 0);
			return build(ListOrganizationWorkspaceRolesResponseJson.class, role);
		});
		ItemListJson result = new ItemListJson();
		result.setItems(roles);
		// An empty table is a miss (null), not an empty list.
		return roles.isEmpty() ? null : result;
	}

	/**
	 * Index-aligned with NOTIFICATION_PROPERTIES: the column at index i feeds the property at
	 * index i, so both arrays must change together.
	 */
	private static final String[] NOTIFICATION_TYPES = {"pending_permission_request", "edit_file", "shared_file", "comment_replied", "comment_mentioned", "other_notifications"};
	private static final String[] NOTIFICATION_PROPERTIES = {"pendingPermissionRequest", "editFile", "sharedFile", "commentReplied", "commentMentioned", "otherNotifications"};

	/**
	 * Each setting is 1 (on) or 2 (off) as the server sent it, 3 or 4 when changed on the device
	 * and not sent yet.
	 */
	@Override
	public UserDeviceNotificationTypeSettingsJson getUserDeviceNotificationSettingsList(DeviceTypeJson json) {
		return first("select " + String.join(", ", NOTIFICATION_TYPES) + " from embedded_notifications_settings", null, c -> {
			Map<String, Object> settings = new HashMap<String, Object>();
			for (int i = 0; i < NOTIFICATION_TYPES.length; i++) {
				// Odd values mean on: 1 from the server and 3 changed on the device are on, 2 and
				// 4 are off.
				settings.put(NOTIFICATION_PROPERTIES[i], c.getInt(i) % 2 == 1);
			}
			return build(UserDeviceNotificationTypeSettingsJson.class, settings);
		});
	}

	@Override
	public BulkOperationResultJson setUserDeviceNotificationSettings(UserDeviceNotificationTypeSettingsJson json) {
		Map<String, Object> settings = properties(json);
		ContentValues values = new ContentValues();
		for (int i = 0; i < NOTIFICATION_TYPES.length; i++) {
			// Writes 3 or 4 so the change reads as on or off and also as not yet sent; a property
			// missing from the request counts as off.
			values.put(NOTIFICATION_TYPES[i], Boolean.TRUE.equals(settings.get(NOTIFICATION_PROPERTIES[i])) ? 3 : 4);
		}
		// Updates the single settings row in place; with no row nothing is stored, yet success is
		// still reported.
		db.update("embedded_notifications_settings", values, null, null);
		return build(BulkOperationResultJson.class, Collections.<String, Object>singletonMap("fullSuccess", true));
	}

	@Override
	public Boolean wasUserDeviceNotificationSettingsListModifiedOffline() {
		// The joined SQL reads "pending_permission_request > 2 or edit_file > 2 or ...
		// other_notifications > 2", so any one unsent setting makes the answer true.
		Long modified = number("select count(*) from embedded_notifications_settings where " + String.join(" > 2 or ", NOTIFICATION_TYPES) + " > 2");
		return modified != null && modified > 0;
	}

	@Override
	public void markUserDeviceNotificationSettingsListAsSynced() {
		for (String type : NOTIFICATION_TYPES) {
			// Subtracting 2 turns 3 into 1 and 4 into 2, keeping on or off while dropping the
			// unsent state; values already at 1 or 2 are left alone.
			db.execSQL("update embedded_notifications_settings set " + type + " = " + type + " - 2 where " + type + " > 2");
		}
	}

	@Override
	public Boolean getExternalConnectorWasClicked(String externalRepositoryUuid) {
		Long clicked = number("select was_clicked from external_repository_data where uuid = ?", externalRepositoryUuid);
		// A missing repository or NULL flag counts as not clicked.
		return clicked != null && clicked != 0;
	}

	/**
	 * The repositories ValnoRoCacheUpdater stored from the server's answer (external_repository_data),
	 * of the requested type or types.
	 */
	@Override
	public ItemListJson listExternalRepositoriesSimpleData(ListSimpleDataExternalRepositoriesSettingsJson json) {
		Map<String, Object> request = properties(json);
		// The request may name one type, a collection of types, or neither.
		Collection<?> types = (Collection<?>) request.get("externalRepositoryTypes");
		Object type = request.get("externalRepositoryType");
		List<BaseJson> repositories = query("select uuid, name, repository_type, is_inbound from external_repository_data order by name collate nocase", null, c -> {
			// A row is skipped only when some filter was given and its type neither equals the
			// single type nor is in the collection. With no filter every row is kept; with only
			// the collection given, a row of another type is dropped.
			if ((type != null || types != null) && !c.getString(2).equals(type) && (types == null || !types.contains(c.getString(2)))) {
				return null;
			}
			Map<String, Object> repository = new HashMap<String, Object>();
			repository.put("externalRepositoryUuid", c.getString(0));
			repository.put("externalRepositoryName", c.getString(1));
			repository.put("externalRepositoryType", c.getString(2));
			repository.put("isInbound", !c.isNull(3) && c.getInt(3) != 0);
			return build(ListExternalRepositorySimpleDataResultJson.class, repository);
		});
		ItemListJson result = new ItemListJson();
		result.setItems(repositories);
		// No matching repository is a miss (null).
		return repositories.isEmpty() ? null : result;
	}

	// ---- workspaces

	@Override
	public ItemListJson listRooms(boolean explicitOnly, boolean includeExternal, boolean includeTransient) {
		// The flags are ignored; every cached workspace is listed by name.
		List<BaseJson> rooms = workspaces("1 = 1");
		if (rooms.isEmpty()) {
			return null;
		}
		ItemListJson result = new ItemListJson();
		result.setItems(rooms);
		return result;
	}

	@Override
	public ItemListJson listRoomsByType(ListRoomsByTypeJson json) {
		String connector = json == null ? null : json.getExternalRepositoryUuid();
		// Without a connector uuid only workspaces that belong to no connector are listed.
		List<BaseJson> rooms = connector == null ? workspaces("connector_uuid is null") : workspaces("connector_uuid = ?", connector);
		if (rooms.isEmpty()) {
			return null;
		}
		ItemListJson result = new ItemListJson();
		result.setItems(rooms);
		return result;
	}

	@Override
	public WorkspaceInfoJson getWorkspaceInfo(String roomId) {
		// The room id is converted first, so a connector uuid finds its numeric row.
		return first("select json from workspace where id = ?", args(workspaceId(roomId)), c -> parseZipped(c.getBlob(0), WorkspaceInfoJson.class));
	}

	@Override
	public Integer getTotalNumberOfDocumentsInWorkspace(String roomId) {
		Long total = number("select current_total_files from workspace where id = ?", workspaceId(roomId));
		// Null after resetWorkspaceFileCount or when the workspace is not cached.
		return total == null ? null : total.intValue();
	}

	@Override
	public void resetWorkspaceFileCount(String roomId) {
		ContentValues values = new ContentValues();
		// Clearing rather than zeroing makes getTotalNumberOfDocumentsInWorkspace report a miss
		// instead of 0.
		values.putNull("current_total_files");
		db.update("workspace", values, "id = ?", args(workspaceId(roomId)));
	}

	/**
	 * Folders first, then documents, of the requested folder (the workspace root without one);
	 * none (no cache hit) for a folder or workspace the cache holds but whose listing it has not
	 * synced (fully_synced null) unless its whole workspace is.
	 */
	@Override
	public PagingItemListJson listDocuments(String roomId, ListDocumentsVdrJson json) {
		String workspace = workspaceId(roomId);
		Integer folderId = json.getFolderId();
		// A folder given only by guid is resolved to its cached id; an unknown guid leaves
		// folderId null and so lists the workspace root.
		if (folderId == null && json.getFolderGuid() != null) {
			Long id = number("select id from folder where uuid = ?", json.getFolderGuid());
			folderId = id == null ? null : id.intValue();
		}
		// The unsynced check picks its table by whether a folder was given. Example: folder 12 has
		// fully_synced NULL but its workspace has fully_synced 1, so the subquery excludes it, no
		// id comes back and the folder is listed anyway.
		if (number(folderId == null ? "select id from workspace where id = ? and fully_synced is null"
				: "select id from folder where id = ? and fully_synced is null and workspace_id not in (select id from workspace where fully_synced = 1)",
				folderId == null ? workspace : folderId) != null) {
			return null;
		}
		List<BaseJson> items;
		if (folderId == null) {
			// Root items are those of the workspace with no parent folder.
			items = folders("workspace_id = ? and parent_folder_id is null", workspace);
			items.addAll(documents("workspace_id = ? and parent_folder_id is null", "name collate nocase", workspace));
		} else {
			items = folders("parent_folder_id = ?", folderId);
			items.addAll(documents("parent_folder_id = ?", "name collate nocase", folderId));
		}
		// Folders and documents are paged together, so one page can hold some of each.
		return page(items, json.getPageNumber(), json.getPageSize());
	}

	@Override
	public Date getWorkspaceLastUpdate(String roomId, boolean deep) {
		// With deep, a time is returned only when the whole workspace is synced; otherwise null.
		Long synced = number("select last_synced from workspace where id = ?" + (deep ? " and fully_synced = 1" : ""), workspaceId(roomId));
		return synced == null ? null : new Date(synced);
	}

	@Override
	public BulkOperationResultJson deleteRoom(DeleteRoomJson json) {
		// The room id is used as given, without workspaceId conversion.
		Object roomId = properties(json).get("roomId");
		// Files and folders go before the workspace row, so nothing is left pointing at a removed
		// workspace.
		db.delete("file", "workspace_id = ?", args(roomId));
		db.delete("folder", "workspace_id = ?", args(roomId));
		db.delete("workspace", "id = ?", args(roomId));
		return null;
	}

	@Override
	public PagingItemListJson entityPagedList(ListRoomEntitiesJson json) {
		// Stored as JSON text, not zipped; the room id is not converted here.
		return parse(text("select permissions_entities from workspace where id = ?", json.getRoomId()), PagingItemListJson.class);
	}

	// ---- folders

	@Override
	public FolderJson getFolder(String roomId, String folderId) {
		// The room id is not used; folder ids are looked up across all workspaces.
		return first("select json from folder where id = ?", args(folderId), c -> parseZipped(c.getBlob(0), FolderJson.class));
	}

	@Override
	public FolderJson getFolderInfo(GetFolderInfoJson json) {
		Map<String, Object> request = properties(json);
		// A folder id takes precedence over a guid; with neither the answer is a miss.
		if (request.get("folderId") != null) {
			return getFolder(null, String.valueOf(request.get("folderId")));
		}
		if (request.get("folderGuid") == null) {
			return null;
		}
		return first("select json from folder where uuid = ?", args(request.get("folderGuid")), c -> parseZipped(c.getBlob(0), FolderJson.class));
	}

	@Override
	public Date getFolderLastUpdate(String folderId, boolean deep) {
		// With deep, a time is returned only for a fully synced folder.
		Long synced = number("select last_synced from folder where id = ?" + (deep ? " and fully_synced = 1" : ""), folderId);
		return synced == null ? null : new Date(synced);
	}

	@Override
	public BulkOperationResultJson deleteFolder(String roomId, DeleteFolderJson json) {
		Map<String, Object> request = properties(json);
		// The id comes from the request, or from the cached row for its guid; an unknown guid
		// gives null and nothing is deleted.
		Object folderId = request.get("folderId") != null ? request.get("folderId") : number("select id from folder where uuid = ?", request.get("folderGuid"));
		if (folderId != null) {
			db.delete("folder", "id = ?", args(folderId));
			// The id may be an Integer from the request map or a Long from number, so it is read
			// through Number.
			deleteAllSubItemsFromFolder(roomId, Collections.singleton(((Number) folderId).intValue()));
		}
		return null;
	}

	/**
	 * Deletes the documents and folders below the given folders, level by level.
	 */
	@Override
	public void deleteAllSubItemsFromFolder(String roomId, Set<Integer> folderIds) {
		// Ids become strings because they are bind arguments to the IN lists.
		List<String> level = new ArrayList<String>();
		for (Integer id : folderIds) {
			level.add(String.valueOf(id));
		}
		// Each pass removes one level. Example: folder 5 holds folder 7, which holds folder 9: the
		// level [5] deletes 5's files, collects [7] and deletes 7; then [7] collects [9]; then [9]
		// collects nothing and the loop ends.
		while (!level.isEmpty()) {
			String[] ids = level.toArray(new String[0]);
			db.delete("file", "parent_folder_id in (" + marks(ids.length) + ")", ids);
			// The child ids must be read before the next line deletes those folder rows, or the
			// deeper levels would never be reached.
			level = query("select id from folder where parent_folder_id in (" + marks(ids.length) + ")", ids, c -> c.getString(0));
			db.delete("folder", "parent_folder_id in (" + marks(ids.length) + ")", ids);
		}
	}

	@Override
	public PermissionDetailsJson listFolderPermissionsBulk(ListBulkFolderPermissionsJson json) {
		// Only the first path or id in the request is considered.
		PathOrFolderIdJson path = json.getFolderPathsOrIds().isEmpty() ? null : json.getFolderPathsOrIds().iterator().next();
		Integer folderId = null;
		if (path != null) {
			// For a connector workspace, "/" means the workspace itself and any other path is
			// turned into a folder id from the workspace guid, ":" and the path; otherwise the
			// request's folder id is used.
			folderId = ValnoroSdkCmis.isWorkspaceCmis(String.valueOf(json.getRoomId()))
					? ("/".equals(path.getPath()) ? null : Util.getIntegerFromString(ValnoroSdkCmis.getWorkspaceCmisGuid(json.getRoomId().toString()) + ":" + path.getPath()))
					: path.getFolderId();
		}
		// Without a folder the workspace's aggregated permissions answer; these are stored as JSON
		// text, not zipped.
		String column = folderId == null ? text("select aggregated_permissions_entities from workspace where id = ?", json.getRoomId())
				: text("select aggregated_permissions_entities from folder where id = ?", folderId);
		return parse(column, PermissionDetailsJson.class);
	}

	// ---- documents

	@Override
	public DocumentJson getDocumentInfo(String documentGuid) {
		// Goes through document, so the answer carries the offline cache status.
		return first("select " + ITEM_COLUMNS + " from file where uuid = ?", args(documentGuid), this::document);
	}

	/**
	 * The include flags do not change the answer; the cached document is returned as stored.
	 */
	@Override
	public DocumentJson getDocumentInfo(String documentGuid, boolean includeVersions, boolean includePermissions, boolean includeExternalData) {
		return getDocumentInfo(documentGuid);
	}

	@Override
	public Date getDocumentLastUpdate(String documentGuid, boolean cached) {
		// cached picks when the local copy was stored; otherwise the server's last update time is
		// used.
		Long time = number("select " + (cached ? "last_cached" : "last_updated") + " from file where uuid = ?", documentGuid);
		return time == null ? null : new Date(time);
	}

	/**
	 * The protected copy ValnoRoCacheUpdater.updateDownloadProtectedPdfForAndroid stored; null when there is none.
	 */
	@Override
	public InputStream downloadProtectedPdfForAndroid(String documentGuid) {
		// An I/O failure is logged and reported as a miss (null).
		try {
			return DocumentStorage.getProtectedPdf(context, account, documentGuid);
		} catch (IOException e) {
			WDLog.getLog().printStackTrace(e);
			return null;
		}
	}

	public void storeProtectedPdf(String documentGuid, InputStream in) throws IOException {
		DocumentStorage.storeProtectedPdf(context, account, documentGuid, in);
	}

	@Override
	public PermissionDetailsJson listPermissionDetails(ListPermissionDetailsJson json) {
		Collection<String> guids = json.getDocumentGuids();
		// Only the first guid is looked up; a null or empty collection is a miss.
		return guids == null || guids.isEmpty() ? null
				: parse(text("select aggregated_permissions_entities from file where uuid = ?", guids.iterator().next()), PermissionDetailsJson.class);
	}

	@Override
	public ItemListJson listComments(ListDocumentCommentsJson json) {
		// Only top-level comments, those without a parent comment, are listed.
		List<BaseJson> comments = query("select json from document_comments where document_uuid = ? and parent_comment_uuid is null",
				args(properties(json).get("documentUuid")), c -> parseZipped(c.getBlob(0), DocumentCommentJson.class));
		if (comments.isEmpty()) {
			// No cached comment is a miss (null).
			return null;
		}
		ItemListJson result = new ItemListJson();
		result.setItems(comments);
		return result;
	}

	@Override
	public void removeDocuments(Set<String> documentGuids) {
		String[] guids = documentGuids.toArray(new String[0]);
		// With an empty set marks gives "in (NULL)", which deletes nothing.
		db.delete("file", "uuid in (" + marks(guids.length) + ")", guids);
	}

	/**
	 * Kept for ReconnectActionsTask as "guid#type#millis".
	 */
	@Override
	public Object logAction(String documentGuid, CreateActivityLogRecordJson json) {
		Map<String, Object> record = properties(json);
		ContentValues values = new ContentValues();
		values.put("uuid", documentGuid);
		// The type is stored as text, or NULL when the record has none.
		values.put("action_type", record.get("type") == null ? null : String.valueOf(record.get("type")));
		// The time of logging, in milliseconds; it also serves as the id that removeLoggedAction
		// takes.
		values.put("action_date", System.currentTimeMillis());
		db.insert("document_log_action", null, values);
		return null;
	}

	@Override
	public String getLoggedAction() {
		// Oldest first, so actions are replayed in the order they were logged. Example: guid "g",
		// type "VIEW", time 1000 gives "g#VIEW#1000".
		return first("select uuid, action_type, action_date from document_log_action order by action_date", null,
				c -> c.getString(0) + "#" + c.getString(1) + "#" + c.getLong(2));
	}

	@Override
	public void removeLoggedAction(String id) {
		// The id is the time part of the string from getLoggedAction.
		db.delete("document_log_action", "action_date = ?", args(id));
	}

	@Override
	public Object addDocumentReadConfirmation(String documentGuid, String versionGuid) {
		// Any earlier confirmation of the document, of any version, is replaced, so each document
		// has at most one row.
		db.delete("document_read_confirmation", "guid = ?", args(documentGuid));
		ContentValues values = new ContentValues();
		values.put("guid", documentGuid);
		values.put("version_uuid", versionGuid);
		// 0 queues it for listCachedDocumentConfirmation until
		// markDocumentConfirmationSentToServer sets 1.
		values.put("sent_to_server", 0);
		db.insert("document_read_confirmation", null, values);
		return null;
	}

	@Override
	public Boolean isDocumentReadConfirmed(String documentGuid, String versionGuid) {
		// Counts rows whether or not they have been sent.
		Long count = number("select count(*) from document_read_confirmation where guid = ? and version_uuid = ?", documentGuid, versionGuid);
		return count != null && count > 0;
	}

	@Override
	public List<Pair<String, String>> listCachedDocumentConfirmation() {
		// Only confirmations not yet sent are returned.
		return query("select guid, version_uuid from document_read_confirmation where sent_to_server = 0", null,
				c -> new Pair<String, String>(c.getString(0), c.getString(1)));
	}

	@Override
	public void markDocumentConfirmationSentToServer(String documentGuid, String versionGuid) {
		ContentValues values = new ContentValues();
		values.put("sent_to_server", 1);
		// Only the row for that exact document and version is marked.
		db.update("document_read_confirmation", values, "guid = ? and version_uuid = ?", args(documentGuid, versionGuid));
	}

	/**
	 * Documents that require a read confirmation and have not been acknowledged; a NULL
	 * acknowledgement counts as not acknowledged.
	 */
	private static final String READ_CONFIRMATION_PENDING = "read_confirmation = 1 and (read_acknowledged is null or read_acknowledged = 0)";

	@Override
	public PagingItemListJson listDocumentsReadConfirmedUnread(ReadConfirmationUnreadJson json, String folderPath) {
		// The request and folder path do not narrow it; all such documents, newest first, come as
		// one page.
		return page(documents(READ_CONFIRMATION_PENDING, "last_updated desc"), null, null);
	}

	@Override
	public Integer getDocumentsReadConfirmedUnreadCount() {
		// count(*) always yields one row, so number is never null here.
		return number("select count(*) from file where " + READ_CONFIRMATION_PENDING).intValue();
	}

	// ---- exchange

	private static String container(ApiDocumentFilter filter) {
		// SHARED_BY_ME reads the sent items; every other filter reads the inbox.
		return filter == ApiDocumentFilter.SHARED_BY_ME ? "SENT_ITEMS" : "INBOX";
	}

	@Override
	public PagingItemListJson listExchangeDocuments(ApiDocumentFilter filter, ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, boolean includeExternal) {
		// includeExternal does not change the query.
		return page(documents("container_type = ?", fileOrder(order, ascending), container(filter)), pageNumber, pageSize);
	}

	@Override
	public Integer getTotalNumberOfDocumentsInExchange(boolean sharedWithMe) {
		// Null when the count was never stored or was cleared with setExchangeFileCount(...,
		// null).
		Long count = number("select " + (sharedWithMe ? "inbox_last_count" : "sent_items_last_count") + " from user_data");
		return count == null ? null : count.intValue();
	}

	/**
	 * A negative count is taken from the stored one (documents removed on the device), null forgets it.
	 */
	@Override
	public void setExchangeFileCount(boolean inbox, Integer count) {
		String column = inbox ? "inbox_last_count" : "sent_items_last_count";
		if (count != null && count < 0) {
			// A negative count is added to the stored one and kept at 0 or above. Example: stored
			// 5 and count -2 give 3; stored 1 and -3 give 0; a NULL stored count and -1 give 0.
			db.execSQL("update user_data set " + column + " = max(0, ifnull(" + column + ", 0) + ?)", new Object[]{count});
			return;
		}
		ContentValues values = new ContentValues();
		// Zero, a positive count or null is written as given.
		values.put(column, count);
		updateUserData(values);
	}

	@Override
	public Pair<Integer, Integer> getExchangeLastCount() {
		// Missing counts read as 0; null only when user_data has no row.
		return first("select inbox_last_count, sent_items_last_count from user_data", null,
				c -> new Pair<Integer, Integer>(c.isNull(0) ? 0 : c.getInt(0), c.isNull(1) ? 0 : c.getInt(1)));
	}

	@Override
	public void markExchangeFolderForOffline(boolean inbox, boolean mark) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0 on every user_data row.
		values.put(inbox ? "inbox_marked_offline" : "sent_items_marked_offline", mark ? 1 : 0);
		updateUserData(values);
	}

	@Override
	public Pair<Boolean, Boolean> isExchangeMarkedForOffline() {
		Pair<Boolean, Boolean> marks = first("select inbox_marked_offline, sent_items_marked_offline from user_data", null,
				c -> new Pair<Boolean, Boolean>(!c.isNull(0) && c.getInt(0) == 1, !c.isNull(1) && c.getInt(1) == 1));
		// With no user_data row both folders count as not marked.
		return marks == null ? new Pair<Boolean, Boolean>(false, false) : marks;
	}

	// ---- offline marks

	/**
	 * Exactly one of roomId, folderId and documentGuid names the item.
	 */
	private void updateItem(String roomId, Integer folderId, String documentGuid, ContentValues values) {
		// Checked in order document, folder, workspace: the first non-null one wins, and with all
		// three null nothing is updated.
		if (documentGuid != null) {
			db.update("file", values, "uuid = ?", args(documentGuid));
		} else if (folderId != null) {
			db.update("folder", values, "id = ?", args(folderId));
		} else if (roomId != null) {
			db.update("workspace", values, "id = ?", args(workspaceId(roomId)));
		}
	}

	@Override
	public void markForCache(String roomId, Integer folderId, String documentGuid, boolean unmark) {
		ContentValues values = new ContentValues();
		// Unmarking writes 0 rather than NULL; the readers treat both as not marked.
		values.put("marked_for_cache", unmark ? 0 : 1);
		updateItem(roomId, folderId, documentGuid, values);
	}

	@Override
	public void updateLastCached(String roomId, Integer folderId, String documentGuid, Date lastCached, boolean fullySynced) {
		ContentValues values = new ContentValues();
		values.put("last_cached", lastCached == null ? null : lastCached.getTime());
		// fully_synced is set only for folders and workspaces; documents have no such flag here.
		if (documentGuid == null) {
			values.put("fully_synced", fullySynced ? 1 : 0);
		} else if (lastCached == null) {
			try {
				storeProtectedPdf(documentGuid, null); // a document no longer cached keeps no stored copy
			} catch (IOException e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		updateItem(roomId, folderId, documentGuid, values);
	}

	@Override
	public Boolean isMarkedForOffline(Integer roomId, Integer folderId) {
		// A folder counts as marked when it or its workspace is marked. Example: folder 0 and
		// workspace 1 give max 1, so true. The workspace id is bound as given, without conversion.
		Long marked = folderId == null ? number("select marked_for_cache from workspace where id = ?", roomId)
				: number("select max(ifnull(f.marked_for_cache, 0), ifnull(w.marked_for_cache, 0)) from folder f left join workspace w on w.id = f.workspace_id where f.id = ?", folderId);
		return marked != null && marked == 1;
	}

	/**
	 * The recursive query starts from the folder with the given uuid, includes it, and adds the
	 * children of every folder already in the set, so it covers all depths.
	 */
	private static final String SUBFOLDERS = "with recursive sub(id) as (select id from folder where uuid = ? union all select folder.id from folder join sub on folder.parent_folder_id = sub.id) ";

	@Override
	public Boolean isFolderContainsFilesMarkedForOfflineRecursively(String folderGuid) {
		// Files directly in the folder or in any folder below it are counted.
		return number(SUBFOLDERS + "select count(*) from file where marked_for_cache = 1 and parent_folder_id in (select id from sub)", folderGuid) > 0;
	}

	@Override
	public Boolean isWorkspacerContainsFilesMarkedForOfflineRecursively(String roomId) {
		// Files at any depth count, since each file row carries its workspace id.
		return number("select count(*) from file where marked_for_cache = 1 and workspace_id = ?", workspaceId(roomId)) > 0;
	}

	/**
	 * Sets each listed item's cache status: in the cache when stored, pending when only marked.
	 */
	@Override
	public FolderAndDocumentList areSavedForOfflineDocuments(FolderAndDocumentList list) {
		for (FolderOrDocument item : list.getItems()) {
			// Documents are looked up by guid, folders and workspaces by id; a WDFolder reads the
			// folder table and anything else the workspace table.
			Pair<Long, Long> state = item instanceof WDFile
					? first("select marked_for_cache, last_cached from file where uuid = ?", args(item.getGuid()), this::cacheState)
					: first("select marked_for_cache, last_cached from " + (item instanceof WDFolder ? "folder" : "workspace") + " where id = ?", args(item.getId()), this::cacheState);
			// Only marked items get a status; unmarked or uncached items keep the status they
			// already had.
			if (state != null && state.first == 1) {
				item.setCacheStatus(state.second != null ? FolderOrDocument.CacheStatus.AVAILABLE_IN_CACHE : FolderOrDocument.CacheStatus.PENDING);
			}
		}
		return list;
	}

	private Pair<Long, Long> cacheState(Cursor c) {
		// An unmarked NULL reads as 0, while last_cached stays null so that "never stored" can be
		// told apart.
		return new Pair<Long, Long>(c.isNull(0) ? 0L : c.getLong(0), c.isNull(1) ? null : c.getLong(1));
	}

	private List<BaseJson> savedForOffline(String order) {
		// Workspaces first, then folders, then documents; only documents follow the requested
		// order.
		List<BaseJson> items = workspaces("marked_for_cache = 1");
		items.addAll(folders("marked_for_cache = 1"));
		items.addAll(documents("marked_for_cache = 1", order));
		return items;
	}

	@Override
	public PagingItemListJson listSavedForOfflineItems(ApiDocumentOrderSDS order, boolean ascending, int pageNumber, int pageSize, String folderPath) {
		// The three kinds are paged as one list.
		return page(savedForOffline(fileOrder(order, ascending)), pageNumber, pageSize);
	}

	@Override
	public Integer getSavedForOfflineLastCount() {
		// One row with the sum of the three counts, so number never returns null here.
		return number("select (select count(*) from workspace where marked_for_cache = 1) + (select count(*) from folder where marked_for_cache = 1)"
				+ " + (select count(*) from file where marked_for_cache = 1)").intValue();
	}

	// ---- favourites and recent items

	@Override
	public void markItemAsFavorite(String roomId, Integer folderId, String documentGuid, boolean favorite, long date) {
		ContentValues values = new ContentValues();
		if (favorite) {
			// The favourite date doubles as the mark; clearing it to NULL removes the mark.
			values.put("marked_favorite", date);
		} else {
			values.putNull("marked_favorite");
		}
		updateItem(roomId, folderId, documentGuid, values);
	}

	@Override
	public Integer getMarkedFavoritesCount() {
		// Adds marked workspaces, folders and documents in one query.
		return number("select (select count(*) from workspace where marked_favorite is not null) + (select count(*) from folder where marked_favorite is not null)"
				+ " + (select count(*) from file where marked_favorite is not null)").intValue();
	}

	@Override
	public PagingItemListJson getAllFavorites(ListAllFavoriteItemsJson json) {
		List<BaseJson> items = workspaces("marked_favorite is not null");
		items.addAll(folders("marked_favorite is not null"));
		// Documents are listed newest favourite first, after workspaces and folders by name.
		items.addAll(documents("marked_favorite is not null", "marked_favorite desc"));
		// The whole list is returned as one page.
		return page(items, null, null);
	}

	@Override
	public PagingItemListJson listFavoriteDocuments(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) {
		return page(documents("marked_favorite is not null", fileOrder(order, ascending)), pageNumber, pageSize);
	}

	@Override
	public PagingItemListJson listFavoriteDocuments2Calls(ApiDocumentOrderSDS order, boolean ascending, Integer pageNumber, Integer pageSize, String folderPath) {
		// Returns the same answer as listFavoriteDocuments.
		return listFavoriteDocuments(order, ascending, pageNumber, pageSize, folderPath);
	}

	/**
	 * Workspaces and folders opened lately, newest first, at most maxItems of them.
	 */
	@Override
	public PagingItemListJson listRecentWSFolders(ApiDocumentOrderSDS order, boolean ascending, int pageNumber, Integer pageSize, String folderPath, Integer maxItems) {
		// Documents are not included; only workspaces and folders with an access time are.
		List<Pair<Long, BaseJson>> recent = query("select last_accessed, json from workspace where last_accessed is not null", null,
				c -> new Pair<Long, BaseJson>(c.getLong(0), parseZipped(c.getBlob(1), WorkspaceInfoJson.class)));
		recent.addAll(query("select last_accessed, json from folder where last_accessed is not null", null,
				c -> new Pair<Long, BaseJson>(c.getLong(0), parseZipped(c.getBlob(1), FolderJson.class))));
		// Sorts by access time, newest first, across both kinds.
		recent.sort((a, b) -> Long.compare(b.first, a.first));
		List<BaseJson> items = new ArrayList<BaseJson>();
		for (Pair<Long, BaseJson> item : recent) {
			// The cut happens before paging. Example: five recent items and maxItems 3 keep the
			// three newest, and the page is taken from those three.
			if (maxItems != null && items.size() >= maxItems) {
				break;
			}
			items.add(item.second);
		}
		return page(items, pageNumber, pageSize);
	}

	@Override
	public void clearAllRecent() {
		ContentValues values = new ContentValues();
		// Recent marks are cleared on workspaces, folders and files alike.
		values.putNull("last_accessed");
		db.update("workspace", values, null, null);
		db.update("folder", values, null, null);
		db.update("file", values, null, null);
	}

	// ---- notifications and permission requests

	@Override
	public ItemListJson listAllEmbeddedNotificationsList(ListAllNotificationsJson json) {
		Object filter = properties(json).get("filter");
		// the shared-with-me ones are those stored with the item they shared (ValnoRoCacheUpdater.internalUpdateListSharedWithMe)
		String where = "UNREAD".equals(filter) ? "date_read is null" : "READ".equals(filter) ? "date_read is not null"
				: "HOME_PAGE_SHARED_WITH_ME".equals(filter) ? "item_json is not null" : "1 = 1";
		// Newest first by action date; rows that fail to parse are dropped by query.
		List<BaseJson> items = query("select json, item_json from embedded_notifications where " + where + " order by action_date desc", null, c -> {
			EmbeddedNotificationJson notification = parseZipped(c.getBlob(0), EmbeddedNotificationJson.class);
			if (notification != null && !c.isNull(1)) {
				// The shared item's JSON is unzipped and parsed as a plain BaseJson.
				notification.setItemJson(parse(ValnoroSDKUtils.unzip(c.getBlob(1)), BaseJson.class));
			}
			return notification;
		});
		PaginationJson pagination = json.getPaginationJson();
		// A request without pagination gets every notification in one page.
		return page(items, pagination == null ? null : pagination.getPageNumber(), pagination == null ? null : pagination.getPageSize());
	}

	@Override
	public ItemListJson listDocumentsPermissionRequests(ListDocumentsPermissionRequestsJson json, Boolean external, boolean imanage) {
		// iManage takes precedence over external. Example: imanage true and external true read the
		// iManage column. A null external counts as false.
		return userDataColumn(imanage ? "aggregated_permission_requests_imanage" : Boolean.TRUE.equals(external)
				? "aggregated_permission_requests_transient" : "aggregated_permission_requests", ItemListJson.class);
	}

	@Override
	public ItemListJson listFolderPermissionRequests(ListFolderPermissionRequestsJson json, boolean external, boolean imanage) {
		// Chosen the same way as for documents, but from the folder columns.
		return userDataColumn(imanage ? "aggregated_permission_requests_imanage_folders" : external
				? "aggregated_permission_requests_transient_folders" : "aggregated_permission_requests_folders", ItemListJson.class);
	}
}
