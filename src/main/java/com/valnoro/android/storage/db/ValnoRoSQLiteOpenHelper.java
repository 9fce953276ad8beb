/*
 * Opens a SQLCipher-encrypted database under a fixed schema version of 22 and keeps its tables
 * current. A new file gets every table, seed row and index at the latest shape in onCreate. An
 * older file goes through onUpgrade, whose numbered steps call the private create and Add helpers
 * that build or alter tables. The key is read once into dbKey and used by both database getters.
 * When an open fails because the file is still unencrypted, the file is first exported into an
 * encrypted copy and the open is retried; setNewPassword re-encrypts the file and then swaps dbKey
 * so later opens use the new key.
 */
package com.valnoro.android.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ValnoRoSQLiteOpenHelper extends SQLiteOpenHelper {
	private Context context;
	/**
	 * File name with the .db suffix, the same name given to the superclass; the unencrypted-file
	 * migration finds the file on disk by this name.
	 */
	private String dbName;
	/**
	 * Key for every open and for the encrypted copy made during migration. setNewPassword replaces
	 * it; while it is null, setNewPassword adopts the new value without rekeying the file.
	 */
	private String dbKey;

	public ValnoRoSQLiteOpenHelper(Context ctx, String name) {
		// The superclass compares 22 with the version stored in the file: a file with no stored
		// version goes to onCreate, and a lower one goes to onUpgrade with that number as
		// oldVersion.
		super(ctx, name + ".db", null, 22);
		context = ctx;
		dbName = name + ".db";
		// Read once at construction, so the getters below open with this value until
		// setNewPassword changes it.
		dbKey = ValnoroSecureDataCrypter.getInstance().getKeyForDB(ctx);
	}

	/**
	 * Builds the version-22 schema in one pass, so a new file never runs any upgrade step. Any
	 * column an upgrade step adds must also be declared here, or new and upgraded installs end up
	 * with different tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(
				"CREATE TABLE `workspace` ("+
						"	`id`	INTEGER NOT NULL UNIQUE,"+
						"	`name`	TEXT NOT NULL,"+
						"	`creation_date`	INTEGER NOT NULL,"+
						"	`last_synced`	INTEGER NOT NULL,"+
						"	`last_cached`	INTEGER,"+
						"	`last_accessed`	INTEGER,"+
						"	`marked_for_cache`	INTEGER,"+
						"	`force_pin`	INTEGER DEFAULT 0,"+
						"	`fully_synced`	INTEGER,"+
						"	`json`	BLOB NOT NULL,"+
						"	`current_total_files`	INTEGER,"+
						"	`connector_uuid`	TEXT,"+
						"	`permissions_entities`	TEXT,"+
						" `marked_favorite`	INTEGER,"+
						"	`aggregated_permissions_entities`	TEXT,"+
						"	`notifications_state` INTEGER,"+
						"	PRIMARY KEY(id)"+
						");");

		db.execSQL(
				"CREATE TABLE `folder` ("+
						"	`id`	INTEGER NOT NULL UNIQUE,"+
						"	`uuid`	TEXT,"+
						"	`name`	TEXT NOT NULL,"+
						"	`last_updated`	INTEGER NOT NULL,"+
						"	`parent_folder_id`	INTEGER,"+
						"	`workspace_id`	INTEGER NOT_NULL,"+
						"	`last_synced`	INTEGER NOT NULL,"+
						"	`last_cached`	INTEGER,"+
						"	`last_accessed`	INTEGER,"+
						"	`marked_for_cache`	INTEGER,"+
						"	`fully_synced`	INTEGER,"+
						" `marked_favorite`	INTEGER,"+
						"	`json`	BLOB NOT NULL,"+
						"	`aggregated_permissions_entities`	TEXT,"+
						"	PRIMARY KEY(id)"+
						");");

		// Unlike workspace and folder, which are keyed by an integer id, file rows are keyed by
		// their uuid text.
		db.execSQL(
				"CREATE TABLE `file` ("+
						"	`uuid`	TEXT NOT NULL UNIQUE,"+
						"	`name`	TEXT NOT NULL,"+
						"	`container_type`	INTEGER NOT NULL,"+
						"	`parent_folder_id`	INTEGER,"+
						"	`workspace_id`	INTEGER,"+
						"	`last_updated`	INTEGER NOT NULL,"+
						"	`last_synced`	INTEGER NOT NULL,"+
						"	`last_cached`	INTEGER,"+
						"	`last_accessed`	INTEGER,"+
						"	`marked_for_cache`	INTEGER,"+
						" `marked_favorite`	INTEGER,"+
						"	`json`	BLOB NOT NULL,"+
						"	`aggregated_permissions_entities`	TEXT,"+
						"	`cacheable`	INTEGER,"+
						" `read_confirmation`	INTEGER,"+
						" `read_acknowledged`	INTEGER,"+
						"	`last_action_type`	TEXT,"+
						"	PRIMARY KEY(uuid)"+
						");");

		// Holds one row per email, its primary key; the user_data upgrade steps back-fill every
		// existing row without a WHERE clause.
		db.execSQL(
				"CREATE TABLE `user_data` ( " +
				"`email` TEXT NOT NULL, " +
				"`json` TEXT NOT NULL, " +
						"`key` TEXT, " +
						"`inbox_last_count` INTEGER, " +
						"`sent_items_last_count` INTEGER, " +
						"`inbox_marked_offline` INTEGER, " +
						"`sent_items_marked_offline` INTEGER, " +
						"`permissions_templates` TEXT, " +
						"`is_active_directory` INTEGER, " +
						"`aggregated_permission_requests` TEXT, " +
						"`aggregated_permission_requests_transient` TEXT, " +
						"`aggregated_permission_requests_folders` TEXT, " +
						"`aggregated_permission_requests_transient_folders` TEXT, " +
						"`aggregated_permission_requests_imanage` TEXT, " +
						"`aggregated_permission_requests_imanage_folders` TEXT, " +
						"`default_workspace_permissions` TEXT, " +
						"`pending_read_ack_last_count` INTEGER, " +
						"PRIMARY KEY(email));");

		db.execSQL(" " +
				"CREATE TABLE `document_annotations` (" +
				"				`_id`	INTEGER," +
				"				`entity_id`	TEXT," +
				"				`annotation_user_id`	INTEGER," +
				"				`guid`	TEXT," +
				"				`annotation_page_no`	INTEGER," +
				"				`annotation_type`	INTEGER," +
				"				`annotation_json`	TEXT," +
				"				`sync_status`	INTEGER," +
				"				`last_modification_date`	INTEGER," +
				"				`delete_status`	INTEGER DEFAULT 0," +
				"				`extra1`	TEXT," +
				"				PRIMARY KEY(_id)" +
				"			);");

		db.execSQL("CREATE TABLE `document_annotation_users` (" +
				"				`_id`	INTEGER," +
				"				`entity_id`	TEXT," +
				"				`guid`	TEXT," +
				"				`annoter_id`	TEXT," +
				"				`updateDate`	INTEGER," +
				"				`annotation_visible_status`	INTEGER," +
				"				PRIMARY KEY(_id));");

		// Declared here with was_clicked and is_inbound already present. Upgraded files instead
		// get the three-column shape from createExternalRepositoryDataTable, and steps 6 and 20
		// add those two columns.
		db.execSQL("CREATE TABLE `external_repository_data` (" +
				"				`uuid`	TEXT," +
				"				`name`	TEXT," +
				"				`repository_type`	TEXT," +
				"				`was_clicked`	INTEGER," +
				"				`is_inbound`	INTEGER," +
				"				PRIMARY KEY(uuid));");

		// Also inserts the three built-in role rows, so a new file starts with the same roles as a
		// file upgraded from version 1.
		CreateWorkspaceRolesTable(db);

		createDocumentLogActionTable(db);
		createDocumentCommentsTable(db);
		createDocumentReadConfirmationTable(db);
		CreateEmbeddedNotificationsTable(db);
		// Creates the settings table and inserts its single row with every flag set to 1.
		CreateEmbeddedNotificationsSettingsTable(db);

		// Indexes come after all the CREATE TABLE statements because each one names a table that
		// must already exist.
		db.execSQL("CREATE INDEX idx_folder_parent_folder_id on folder(parent_folder_id);");
		db.execSQL("CREATE INDEX idx_file_parent_folder_id on file(parent_folder_id);");
		db.execSQL("CREATE INDEX idx_folder_workspace_id on folder(workspace_id);");
		db.execSQL("CREATE INDEX idx_file_workspace_id on file(workspace_id);");
		db.execSQL("CREATE INDEX idx_file_marked_for_cache on file(marked_for_cache);");
		db.execSQL("CREATE INDEX idx_file_container_type on file(container_type);");
		db.execSQL("CREATE INDEX idx_file_read_confirmation on file(read_confirmation);");
		db.execSQL("CREATE INDEX idx_file_read_acknowledged on file(read_acknowledged);");
		db.execSQL("CREATE INDEX idx_folder_marked_for_cache on folder(marked_for_cache);");
		db.execSQL("CREATE INDEX idx_workspace_marked_for_cache on workspace(marked_for_cache);");
		db.execSQL("CREATE INDEX idx_workspace_force_pin on workspace(force_pin);");
		db.execSQL("CREATE INDEX idx_workspace_current_total_files on workspace(current_total_files);");
		db.execSQL("CREATE INDEX idx_workspace_last_cached on workspace(last_cached);");
		db.execSQL("CREATE INDEX idx_folder_last_cached on folder(last_cached);");
		db.execSQL("CREATE INDEX idx_file_last_cached on file(last_cached);");
		db.execSQL("CREATE INDEX idx_annotation_guid on document_annotations(guid);");
		db.execSQL("CREATE INDEX idx_annotation_entity_id on document_annotations(entity_id);");
		db.execSQL("CREATE INDEX idx_annotation_user_id on document_annotations(annotation_user_id);");
		db.execSQL("CREATE INDEX idx_delete_status on document_annotations(delete_status);");
		db.execSQL("CREATE INDEX idx_annotation_sync_status on document_annotations(sync_status);");
		db.execSQL("CREATE INDEX idx_document_annotation_users_guid on document_annotation_users(guid);");
		db.execSQL("CREATE INDEX idx_document_annotation_users_entity_id on document_annotation_users(entity_id);");
		db.execSQL("CREATE INDEX idx_document_annotation_users_annotation_visible_status on document_annotation_users(annotation_visible_status);");
		db.execSQL("CREATE INDEX idx_folder_last_accessed on folder(last_accessed);");
		db.execSQL("CREATE INDEX idx_workspace_last_accessed on workspace(last_accessed);");
		db.execSQL("CREATE INDEX idx_workspace_connector_uuid on workspace(connector_uuid);");
		db.execSQL("CREATE INDEX idx_workspace_permissions_entities on workspace(permissions_entities);");
		db.execSQL("CREATE INDEX idx_workspace_aggregated_permissions_entities on workspace(aggregated_permissions_entities);");
		db.execSQL("CREATE INDEX idx_folder_aggregated_permissions_entities on folder(aggregated_permissions_entities);");
		db.execSQL("CREATE INDEX idx_file_aggregated_permissions_entities on file(aggregated_permissions_entities);");
	}

	/**
	 * Creates workspace_roles and seeds three built-in rows with uuids "1", "2" and "3". It runs
	 * from onCreate and from the upgrade step for version 1 only. A second call on the same file
	 * fails at CREATE TABLE because the table already exists.
	 */
	private void CreateWorkspaceRolesTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `workspace_roles` ("+
				" `uuid` TEXT NOT NULL UNIQUE,"+
		" `name` TEXT NOT NULL,"+
		" `description` TEXT,"+
		" `acronym` TEXT,"+
		" `roomCapabilities` TEXT," +
		" `isBuiltIn` INTEGER," +
		" PRIMARY KEY(uuid));");

		// One ContentValues per row. description and acronym are not set, so they stay null for
		// the built-in roles.
		ContentValues cv = new ContentValues();
		cv.put("uuid", "1");
		cv.put("name", "ADMINS");
		cv.put("roomCapabilities", "[EXPORT_ROOM_LOG, SHARE_ROOM, CRU_FOLDERS, VIEW_GROUPS, MANIPULATE_CLASSIFICATION, RESTORE_ROOM_RECYCLE_BIN_OBSOLETE, VIEW_ROOM, DELETE_ALL_DOCS, MOVE_DOCS_FOLDERS, MANIPULATE_ALERTS, CRUD_GROUPS, TRACK_ALL_DOCS, LIST_DOCUMENT_VERSIONS, EDIT_PERMISSIONS, CAN_COPY_DOC_TO_EXCHANGE, SET_DOCUMENT_CURRENT_VERSION, MANIPULATE_TAGS, DELETE_ROOM, CAN_APPROVE_PERMISSION_REQUESTS, UPLOAD_DOCUMENT, OPEN_ALL_DOCS, VIEW_ALL_DOCS, SEND_EMAILS, UPDATE_ALL_DOCS, VIEW_PERMISSIONS, EDIT_ENTITIES_PERMISSIONS]");
		cv.put("isBuiltIn", true);
		db.insert("workspace_roles", null, cv);

		cv = new ContentValues();
		cv.put("uuid", "2");
		cv.put("name", "CONTRIBUTORS");
		cv.put("roomCapabilities", "[UPLOAD_DOCUMENT, DELETE_ALL_DOCS, LIST_DOCUMENT_VERSIONS, CRU_FOLDERS, MOVE_DOCS_FOLDERS, CAN_COPY_DOC_TO_EXCHANGE, SEND_EMAILS, UPDATE_ALL_DOCS, SET_DOCUMENT_CURRENT_VERSION, MANIPULATE_TAGS, VIEW_ROOM]");
		cv.put("isBuiltIn", true);
		db.insert("workspace_roles", null, cv);

		cv = new ContentValues();
		cv.put("uuid", "3");
		cv.put("name", "VISITORS");
		cv.put("roomCapabilities", "[VIEW_ROOM]");
		cv.put("isBuiltIn", true);
		db.insert("workspace_roles", null, cv);
	}

	/**
	 * Creates the version-3 shape, with only uuid, name and repository_type. The later upgrade
	 * steps add was_clicked and is_inbound on top of it.
	 */
	private void createExternalRepositoryDataTable(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE `external_repository_data` ("+
				"				`uuid`	TEXT," +
				"				`name`	TEXT," +
				"				`repository_type`	TEXT," +
				"				PRIMARY KEY(uuid));");
	}

	/**
	 * Steps are cumulative. Each one runs when the stored version is at or below its number (the
	 * embedded_notifications column steps skip tables that step 13 built in full), so a
	 * file several versions behind gets every later step in ascending order. The order matters
	 * because later steps alter tables created or rebuilt by earlier ones.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// A file with no stored version goes to onCreate instead, so 1 is the lowest oldVersion
		// this method receives, and this equality test behaves like the "<=" tests below.
		if(oldVersion == 1 && newVersion > 1){
			CreateWorkspaceRolesTable(db);
		}

		if(oldVersion <= 2 && newVersion > 2){
			AddFavoritesAndLastAccessedToFilesTable(db);
		}

		if(oldVersion <= 3 && newVersion > 3){
			// The external repository table has to exist here, before step 6 alters it to add
			// was_clicked.
			createExternalRepositoryDataTable(db);
			AddLastUsage(db);
		}

		if(oldVersion <= 4 && newVersion > 4){
			createDocumentLogActionTable(db);
		}

		// The rebuild copies rows by column name, so it depends on workspace having exactly the
		// version-5 column set. That is why it runs before the steps that add connector_uuid,
		// force_pin and the other workspace columns.
		if(oldVersion <= 5 && newVersion > 5){
			removeUniqueFromWSName(db);
		}

		if(oldVersion <= 6 && newVersion > 6){
			// Runs after the step-5 rebuild, because that rebuild recreates workspace with a fixed
			// column list that does not include connector_uuid.
			AddConnectorUUID(db);
			AddWasClickedToExternalRepositoryDataTable(db);
		}

		if(oldVersion <= 7 && newVersion > 7){
			createDocumentCommentsTable(db);
			createDocumentReadConfirmationTable(db);
		}

		if(oldVersion <= 8 && newVersion > 8){
			// Adds the permission columns to workspace, folder, file and user_data, then copies a
			// stored preference into user_data; cacheable on file is added alongside.
			AddPermissionsToTables(db);
			AddCacheableToFileTable(db);
		}

		if(oldVersion <= 9 && newVersion > 9){
			AddPermissionsRequestsToUserData(db);
		}

		if(oldVersion <= 10 && newVersion > 10){
			// Adds force_pin and fills it from each workspace's stored JSON.
			AddForcePin(db);
		}

		if(oldVersion <= 11 && newVersion > 11){
			AddReadConfirmationToFilesTable(db);
		}

		if(oldVersion <= 12 && newVersion > 12){
			AddFavoritesFoldersWorkspaces(db);
		}

		if(oldVersion <= 13 && newVersion > 13){
			// The table is created with item_json and name already present, which is why the
			// column steps for those two run only when oldVersion is above 13.
			CreateEmbeddedNotificationsTable(db);
		}

		if(oldVersion <= 14 && newVersion > 14){
			CreateEmbeddedNotificationsSettingsTable(db);
			AddNotificationsStateInWorkspaceTable(db);
		}

		if(oldVersion <= 15 && newVersion > 15){
			AddPermissionsDefaultToUserData(db);
		}

		if(oldVersion <= 16 && newVersion > 16){
			AddLastPendingReadAckToUserData(db);
		}

		// Example: oldVersion 15 passes this test and gets item_json added here; oldVersion 10
		// fails it, because step 13 has already created the table with item_json.
		if(oldVersion > 13 && oldVersion <= 17 && newVersion > 17){
			AddItemJsonToEmbeddedNotifications(db);
		}

		if(oldVersion <= 18 && newVersion > 18){
			AddLastActionTypeToFile(db);
		}

		if(oldVersion <= 19 && newVersion > 19){

			AddIManagePermissionsRequestsToUserData(db);
		}

		if(oldVersion <= 20 && newVersion > 20){
			AddIsInboundToExternalRepositoryData(db);
		}

		// The same rule applies to name. For oldVersion 12, step 13 creates the table with name,
		// so adding it here again would fail as a duplicate column.
		if(oldVersion > 13 && oldVersion <= 21 && newVersion > 21){
			AddNameToEmbeddedNotifications(db);
		}

	}

	/**
	 * Creates the notifications table at its full current shape, used both by onCreate and by
	 * upgrade step 13.
	 */
	private void CreateEmbeddedNotificationsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `embedded_notifications` ("+
				"	`notification_uuid`	TEXT NOT NULL UNIQUE,"+
				"	`action_date`	INTEGER,"+
				"	`date_read`	INTEGER,"+
				"	`action_title`	TEXT,"+
				"	`action_type`	TEXT," +
				" `json` TEXT NOT NULL," +
				" `item_json` BLOB," +
				"	`name`	TEXT,"+
				"	PRIMARY KEY(notification_uuid));");

		// The index duplicates the lookup on notification_uuid that its primary key already
		// provides.
		db.execSQL("CREATE INDEX idx_embedded_notifications_notification_uuid on embedded_notifications(notification_uuid);");
	}

	/**
	 * The settings table has no key. This method inserts exactly one row, and that row starts with
	 * every notification type switched on.
	 */
	private void CreateEmbeddedNotificationsSettingsTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE `embedded_notifications_settings` ("+
				"	`pending_permission_request`	INTEGER,"+
				"	`edit_file`	INTEGER,"+
				"	`shared_file`	INTEGER,"+
				"	`comment_replied`	INTEGER,"+
				"	`comment_mentioned`	INTEGER,"+
				"	`other_notifications`	INTEGER);");

		ContentValues cv = new ContentValues();
		cv.put("pending_permission_request", 1);
		cv.put("edit_file", 1);
		cv.put("shared_file", 1);
		cv.put("comment_replied", 1);
		cv.put("comment_mentioned", 1);
		cv.put("other_notifications", 1);
		db.insert("embedded_notifications_settings", null, cv);
	}

	private void AddNotificationsStateInWorkspaceTable(SQLiteDatabase db) {
		// Existing workspaces get 1 through the update below. The column has no default, so rows
		// inserted later hold null unless their writer sets a value.
		db.execSQL("ALTER TABLE workspace ADD COLUMN notifications_state INTEGER");
		ContentValues cv = new ContentValues();
		cv.put("notifications_state", 1);
		db.update("workspace", cv, null, null);
	}

	private void AddFavoritesFoldersWorkspaces(SQLiteDatabase db) {
		// Adds marked_favorite to folder and workspace; file already received its marked_favorite
		// in step 2.
		db.execSQL("ALTER TABLE folder ADD COLUMN marked_favorite INTEGER");
		db.execSQL("ALTER TABLE workspace ADD COLUMN marked_favorite INTEGER");
	}

	private void createDocumentCommentsTable(SQLiteDatabase db) {
		// Comments are keyed by comment_uuid, and an index on parent_comment_uuid supports lookups
		// of a comment's replies.
		db.execSQL("CREATE TABLE `document_comments` ("+
				"	`comment_uuid`	TEXT NOT NULL UNIQUE,"+
				"	`data`	TEXT,"+
				"	`document_uuid`	TEXT,"+
				"	`room_id`	INTEGER,"+
				"	`is_read`	INTEGER,"+
				"	`parent_comment_uuid`	INTEGER,"+
				"	`creating_user_address`	TEXT," +
				" `json` TEXT NOT NULL," +
				"	PRIMARY KEY(comment_uuid));");
		db.execSQL("CREATE INDEX idx_document_comments_parent_comment_uuid on document_comments(parent_comment_uuid);");
	}

	private void createDocumentReadConfirmationTable(SQLiteDatabase db) {
		// guid is declared UNIQUE and is also part of the two-column primary key with
		// version_uuid.
		db.execSQL("CREATE TABLE `document_read_confirmation` ("+
				"	`guid`	TEXT NOT NULL UNIQUE,"+
				"	`version_uuid`	TEXT," +
				" `sent_to_server` INTEGER," +
				"	PRIMARY KEY(guid, version_uuid));");
		// The index on sent_to_server serves lookups of confirmations by their sent state.
		db.execSQL("CREATE INDEX idx_document_read_confirmation_sent on document_read_confirmation(sent_to_server);");
	}

	private void AddWasClickedToExternalRepositoryDataTable(SQLiteDatabase db) {
		// Rows that already exist are marked as clicked (1); the column has no default, so rows
		// added later hold null unless their writer sets a value.
		db.execSQL("ALTER TABLE external_repository_data ADD COLUMN was_clicked INTEGER");

		ContentValues cv = new ContentValues();
		cv.put("was_clicked", 1);
		db.update("external_repository_data", cv, null, null);
	}

	/**
	 * Adds connector_uuid and fills it from each workspace's zipped JSON blob, one row at a time.
	 */
	private void AddConnectorUUID(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE workspace ADD COLUMN connector_uuid TEXT");
		db.execSQL("CREATE INDEX idx_workspace_connector_uuid on workspace(connector_uuid);");

		Cursor c1 = db.rawQuery("select json, id from workspace", null);
		// On an empty table the cursor is already after the last row, so the loop body never runs.
		c1.moveToFirst();

		while (!c1.isAfterLast()) {
			try {
				// The blob is unzipped and then parsed into WorkspaceInfoJson; a failure in either
				// step is caught below for this row only.
				WorkspaceInfoJson wsjson = ValnoroSDKUtils
						.parseLazyJson(ValnoroSDKUtils.unzip(c1.getBlob(0)), WorkspaceInfoJson.class);
				// Rows with no external identifier keep connector_uuid null.
				if (wsjson.getExternalIdentifier() != null) {
					ContentValues cv1 = new ContentValues();
					cv1.put("connector_uuid", wsjson.getExternalIdentifier().getExternalRepositoryUuid());
					db.update("workspace", cv1, "id = ?", new String[]{c1.getString(1)});
				}
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
			}
			c1.moveToNext();

		}
		c1.close();
	}

	/**
	 * SQLite cannot drop a column constraint in place, so the table is renamed, recreated without
	 * it, refilled and the old copy dropped. The recreated name column has no UNIQUE constraint.
	 */
	private void removeUniqueFromWSName(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE workspace RENAME TO workspace_temp");

		db.execSQL(
				"CREATE TABLE `workspace` ("+
						"	`id`	INTEGER NOT NULL UNIQUE,"+
						"	`name`	TEXT NOT NULL,"+
						"	`creation_date`	INTEGER NOT NULL,"+
						"	`last_synced`	INTEGER NOT NULL,"+
						"	`last_cached`	INTEGER,"+
						"	`last_accessed`	INTEGER,"+
						"	`marked_for_cache`	INTEGER,"+
						"	`fully_synced`	INTEGER,"+
						"	`json`	BLOB NOT NULL,"+
						"	`current_total_files`	INTEGER,"+
						"	PRIMARY KEY(id)" +
						");");

		// Columns are copied by name. The new table must list the same columns as workspace had
		// at version 5.
		db.execSQL("insert into workspace (id, name, creation_date, last_synced, last_cached, last_accessed, marked_for_cache, fully_synced, json, current_total_files) select id, name, creation_date, last_synced, last_cached, last_accessed, marked_for_cache, fully_synced, json, current_total_files from workspace_temp");
		// Dropping the renamed table also drops any indexes that were moved along with it by the
		// rename.
		db.execSQL("drop table workspace_temp");
	}

	private void AddFavoritesAndLastAccessedToFilesTable(SQLiteDatabase db) {
		// Step 2 covers the file table only; folder and workspace receive last_accessed in step 3.
		db.execSQL("ALTER TABLE file ADD COLUMN marked_favorite INTEGER");
		db.execSQL("ALTER TABLE file ADD COLUMN last_accessed INTEGER");
	}

	private void AddLastUsage(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE folder ADD COLUMN last_accessed INTEGER");
		db.execSQL("ALTER TABLE workspace ADD COLUMN last_accessed INTEGER");
		// These two indexes match the ones onCreate declares, so queries by last_accessed see the
		// same indexes on new and upgraded files.
		db.execSQL("CREATE INDEX idx_folder_last_accessed on folder(last_accessed);");
		db.execSQL("CREATE INDEX idx_workspace_last_accessed on workspace(last_accessed);");
	}

	private void createDocumentLogActionTable(SQLiteDatabase db) {
		// The primary key is action_date, so two log rows cannot share the same action_date value.
		db.execSQL("CREATE TABLE `document_log_action` ("+
				"				`uuid`	TEXT," +
				"				`action_type`	TEXT," +
				"				`action_date`	INTEGER," +
				"				PRIMARY KEY(action_date));");
	}

	/**
	 * Tries the key once. If the open throws, the exception is passed to the migration handler and
	 * the open is retried a single time. An exception from the retry reaches the caller.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		try {
			return getReadableDatabase(dbKey);
		} catch (Exception e) {
			// For an unencrypted file this replaces it with an encrypted copy; any other error is
			// only logged before the retry.
			handleMigrationFromNonEncryptedDB(e);
		}
		return getReadableDatabase(dbKey);
	}

	/**
	 * Follows the same try, migrate, retry sequence as getReadableDatabase, but for a writable
	 * handle.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		try {
			return getWritableDatabase(dbKey);
		} catch (Exception e) {
			handleMigrationFromNonEncryptedDB(e);
		}
		return getWritableDatabase(dbKey);
	}

	/**
	 * Three cases. If no key is held, the given value is adopted without touching the file. If it
	 * equals the current key, nothing happens. Otherwise the file is rekeyed.
	 */
	public void setNewPassword(String newPasswords){
		if (dbKey == null) {
			dbKey = newPasswords;
		} else if (!dbKey.equals(newPasswords)) {
			// The database is opened with the current key first, because rekeying needs a handle
			// that is already unlocked.
			SQLiteDatabase db = getWritableDatabase(dbKey);
			db.rawExecSQL("PRAGMA key = '" + dbKey + "';");
			db.rawExecSQL("PRAGMA rekey = '" + newPasswords + "';");
			// The field is updated only after the rekey, so the getters switch to the new key only
			// once the file has actually been re-encrypted with it.
			dbKey = newPasswords;
		}
	}
	
	// An unencrypted database is exported into an encrypted copy that then replaces it
	private void handleMigrationFromNonEncryptedDB(Exception e){
		// SQLCipher reports this message when the key does not match the file, and an unencrypted
		// file is one such case. Only this case triggers the migration.
		if(e instanceof SQLiteException && e.getMessage().contains("file is encrypted or is not a database")){
			try{
				File oldDBFile = context.getDatabasePath(dbName);
				// When no file exists at that path, nothing is changed and the caller's retry runs
				// against the same state.
				if(oldDBFile.exists()){
					// The encrypted copy is built in a temporary file in the cache directory and
					// only later moved over the original.
					File tmpDBFile = File.createTempFile("wdcvt", "tmp", context.getCacheDir());
					SQLiteDatabase db = SQLiteDatabase.openDatabase(oldDBFile.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
					// The temporary file is attached under dbKey, so the export below writes it in
					// encrypted form.
					db.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", tmpDBFile.getAbsolutePath(), dbKey));
					// sqlcipher_export copies the schema and data of the open database into the
					// attached one.
					db.rawExecSQL("SELECT sqlcipher_export('encrypted')");
					db.rawExecSQL("DETACH DATABASE encrypted;");
					// The version is read from the original file before it is closed and then
					// written onto the copy. Without it, the retry would treat the copy as a new
					// file and call onCreate on tables that already exist.
					int oldDbVersion = db.getVersion();
					db.close();
					SQLiteDatabase dbNew = SQLiteDatabase.openDatabase(tmpDBFile.getAbsolutePath(), dbKey, null, SQLiteDatabase.OPEN_READWRITE);
					dbNew.setVersion(oldDbVersion);
					dbNew.close();
					// The original is deleted first, and the encrypted copy is then renamed into
					// its place, so the caller's retry opens the encrypted file under the same
					// name.
					oldDBFile.delete();
					tmpDBFile.renameTo(oldDBFile);
				}
			}catch (Exception ex){
				// Any failure here is printed and swallowed. The caller's retry then reports the
				// open error.
				ex.printStackTrace();
			}
		} else {
			// Any other open failure is logged without changing the file, and the caller still
			// retries once.
			WDLog.getLog().printStackTrace(e);
		}
	}
	
	
	private void AddPermissionsToTables(SQLiteDatabase db)
	{
		// Each new workspace, folder and file column gets an index, the same index names that
		// onCreate declares.
		db.execSQL("ALTER TABLE workspace ADD COLUMN permissions_entities TEXT");
		db.execSQL("CREATE INDEX idx_workspace_permissions_entities on workspace(permissions_entities);");
		
		db.execSQL("ALTER TABLE workspace ADD COLUMN aggregated_permissions_entities TEXT");
		db.execSQL("CREATE INDEX idx_workspace_aggregated_permissions_entities on workspace(aggregated_permissions_entities);");
		
		db.execSQL("ALTER TABLE folder ADD COLUMN aggregated_permissions_entities TEXT");
		db.execSQL("CREATE INDEX idx_folder_aggregated_permissions_entities on folder(aggregated_permissions_entities);");
		
		db.execSQL("ALTER TABLE file ADD COLUMN aggregated_permissions_entities TEXT");
		db.execSQL("CREATE INDEX idx_file_aggregated_permissions_entities on file(aggregated_permissions_entities);");
		
		db.execSQL("ALTER TABLE user_data ADD COLUMN permissions_templates TEXT");
		db.execSQL("CREATE INDEX idx_user_data_permissions_templates on user_data(permissions_templates);");
		
		db.execSQL("ALTER TABLE user_data ADD COLUMN is_active_directory TEXT");
		db.execSQL("CREATE INDEX idx_user_data_is_active_directory on user_data(is_active_directory);");
	
	
		try
		{
			// The preference copy runs after the schema changes. If it throws, the new columns
			// stay in place and the upgrade goes on.
			SharedPreferences prefs 		= ValnoroSDKUtils.getSharedPreferences(context);			
			
			// The preference key is built per account through getAccountedPrefKey. When no such
			// key is stored, permissions_templates stays null in every row.
			if ( prefs.contains(ValnoRoAccountManager.getAccountedPrefKey( "permissions_templates", context)))
			{
				// get setting
				String permissions_templates = prefs.getString(ValnoRoAccountManager.getAccountedPrefKey( "permissions_templates", context),null);
				
				// update new columns
				ContentValues cv = new ContentValues();
				cv.put("permissions_templates", permissions_templates);
				db.update("user_data",cv,null,null);
			}
		}
		catch (Exception e)
		{
			// can ignore
			// log it though
			WDLog.getLog().printStackTrace(e);
		}	
		
	}

	private void AddCacheableToFileTable(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE file ADD COLUMN cacheable INTEGER");
	}

	/**
	 * Adds the four permission-request columns; the two iManage variants come later, in step 19.
	 */
	private void AddPermissionsRequestsToUserData(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests TEXT");
		db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_transient TEXT");
		db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_folders TEXT");
		db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_transient_folders TEXT");
	}

	/**
	 * Adds force_pin with a default of 0, then marks for caching the workspaces whose JSON asks
	 * for a forced pin.
	 */
	private void AddForcePin(SQLiteDatabase db){
		//workspace
		db.execSQL("ALTER TABLE workspace ADD COLUMN force_pin INTEGER DEFAULT 0");
		db.execSQL("CREATE INDEX idx_workspace_force_pin on workspace(force_pin);");

		// The loop works like the one in AddConnectorUUID: each row's blob is unzipped and parsed,
		// and a parse failure skips only that row.
		Cursor c1 = db.rawQuery("select json, id from workspace", null);
		c1.moveToFirst();

		while (!c1.isAfterLast()) {
			try{
				WorkspaceInfoJson wsjson = ValnoroSDKUtils
						.parseLazyJson(ValnoroSDKUtils.unzip(c1.getBlob(0)), WorkspaceInfoJson.class);
				// A forced pin sets both marked_for_cache and force_pin to 1; every other row
				// keeps the default 0 for force_pin and its existing marked_for_cache.
				if (wsjson.isForcePin()) {
					ContentValues cv1 = new ContentValues();
					cv1.put("marked_for_cache", 1);
					cv1.put("force_pin", 1);
					db.update("workspace", cv1, "id = ?", new String[]{c1.getString(1)});
				}

			}catch (Exception e){
				WDLog.getLog().printStackTrace(e);
			}
			c1.moveToNext();
		}
		c1.close();
	}

	/**
	 * Adds the two read-tracking columns to file, which onCreate also indexes.
	 */
	private void AddReadConfirmationToFilesTable(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE file ADD COLUMN read_confirmation INTEGER");
		db.execSQL("ALTER TABLE file ADD COLUMN read_acknowledged INTEGER");
	}

	private void AddPermissionsDefaultToUserData(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE user_data ADD COLUMN default_workspace_permissions TEXT");
		ContentValues cv = new ContentValues();
		// Existing rows get an empty string rather than null.
		cv.put("default_workspace_permissions", "");
		db.update("user_data",cv,null,null);
	}

	private void AddLastPendingReadAckToUserData(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE user_data ADD COLUMN pending_read_ack_last_count INTEGER");
		ContentValues cv = new ContentValues();
		// Existing rows start with a count of 0 rather than null.
		cv.put("pending_read_ack_last_count", 0);
		db.update("user_data",cv,null,null);
	}

	private void AddItemJsonToEmbeddedNotifications(SQLiteDatabase db)
	{
		// Reached only for files whose embedded_notifications table came from a version before
		// this column existed.
		db.execSQL("ALTER TABLE embedded_notifications ADD COLUMN item_json BLOB");
	}

	private void AddNameToEmbeddedNotifications(SQLiteDatabase db)
	{
		// Like item_json, this runs only when the table was created without the name column.
		db.execSQL("ALTER TABLE embedded_notifications ADD COLUMN name TEXT");
	}

	private void AddLastActionTypeToFile(SQLiteDatabase db)
	{
		// Adds last_action_type to file; existing rows hold null until they are next written.
		db.execSQL("ALTER TABLE file ADD COLUMN last_action_type TEXT");

	}

	private void AddIManagePermissionsRequestsToUserData(SQLiteDatabase db)
	{
		// Adds the iManage counterparts of the permission-request columns added in step 9.
		db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_imanage TEXT");
		db.execSQL("ALTER TABLE user_data ADD COLUMN aggregated_permission_requests_imanage_folders TEXT");
	}

	private void AddIsInboundToExternalRepositoryData(SQLiteDatabase db)
	{
		db.execSQL("ALTER TABLE external_repository_data ADD COLUMN is_inbound INTEGER");
		ContentValues cv = new ContentValues();
		// Existing repository rows get 0. New rows hold null unless their writer sets a value,
		// because the column has no default.
		cv.put("is_inbound",  0);
		db.update("external_repository_data", cv, null, null);
	}


}
