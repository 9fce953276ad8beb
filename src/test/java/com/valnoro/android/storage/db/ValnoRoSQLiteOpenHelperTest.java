/*
 * Checks that the app's database layer copes with files left on the device by earlier versions.
 * The first test writes a plain SQLite file at schema version 3 with one workspace row, then opens
 * it through ValnoRoSQLiteOpenHelper, whose getWritableDatabase must upgrade the file and keep the
 * row's values. The second plants a legacy valnoro.db holding an annotation with no entity id and
 * runs DBMigrator on a worker thread. It then checks that migration is still reported as required
 * and that the app database still accepts an insert.
 */
package com.valnoro.android.storage.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.valnoro.android.jobs.SignedIn;
import com.valnoro.android.utils.ValnoRoComponentManager;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A database file an older version of the app left behind opens through the helper's upgrade steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValnoRoSQLiteOpenHelperTest {

    /** The tables of a version-3 file that later steps alter, with one workspace, as versions 1 to 3 built them. */
    private static void writeVersion3File(Context context, String name) {
        // The file is written with the platform's SQLite classes, not SQLCipher's, in the
        // context's database directory as the given name plus .db.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name + ".db"), null);
        db.execSQL("CREATE TABLE `workspace` (`id` INTEGER NOT NULL UNIQUE, `name` TEXT NOT NULL UNIQUE, `creation_date` INTEGER NOT NULL,"
                + " `last_synced` INTEGER NOT NULL, `last_cached` INTEGER, `marked_for_cache` INTEGER, `fully_synced` INTEGER,"
                + " `json` BLOB NOT NULL, `current_total_files` INTEGER, PRIMARY KEY(id));");
        db.execSQL("CREATE TABLE `folder` (`id` INTEGER NOT NULL UNIQUE, `uuid` TEXT, `name` TEXT NOT NULL, `last_updated` INTEGER NOT NULL,"
                + " `parent_folder_id` INTEGER, `workspace_id` INTEGER NOT_NULL, `last_synced` INTEGER NOT NULL, `last_cached` INTEGER,"
                + " `marked_for_cache` INTEGER, `fully_synced` INTEGER, `json` BLOB NOT NULL, PRIMARY KEY(id));");
        db.execSQL("CREATE TABLE `file` (`uuid` TEXT NOT NULL UNIQUE, `name` TEXT NOT NULL, `container_type` INTEGER NOT NULL,"
                + " `parent_folder_id` INTEGER, `workspace_id` INTEGER, `last_updated` INTEGER NOT NULL, `last_synced` INTEGER NOT NULL,"
                + " `last_cached` INTEGER, `marked_for_cache` INTEGER, `json` BLOB NOT NULL, `marked_favorite` INTEGER,"
                + " `last_accessed` INTEGER, PRIMARY KEY(uuid));");
        db.execSQL("CREATE TABLE `user_data` (`email` TEXT NOT NULL, `json` TEXT NOT NULL, `key` TEXT, `inbox_last_count` INTEGER,"
                + " `sent_items_last_count` INTEGER, `inbox_marked_offline` INTEGER, `sent_items_marked_offline` INTEGER, PRIMARY KEY(email));");
        // Each column the test later reads gets a distinct value, so a column that an upgrade step
        // loses or shifts shows up as a mismatch.
        ContentValues workspace = new ContentValues();
        workspace.put("id", 12);
        workspace.put("name", "Alpha");
        workspace.put("creation_date", 1700000000000L);
        workspace.put("last_synced", 1700000100000L);
        workspace.put("last_cached", 1700000200000L);
        workspace.put("marked_for_cache", 1);
        workspace.put("fully_synced", 0);
        workspace.put("json", new byte[] {1, 2, 3});
        workspace.put("current_total_files", 4);
        db.insert("workspace", null, workspace);
        // The user version, stamped last, is the number an SQLiteOpenHelper compares with its own
        // to decide which upgrade steps to run.
        db.setVersion(3);
        db.close();
    }

    @Test
    public void opensAVersion3DatabaseWithItsWorkspaces() {
        Context context = RuntimeEnvironment.getApplication();
        writeVersion3File(context, "version3");

        ValnoRoSQLiteOpenHelper helper = new ValnoRoSQLiteOpenHelper(context, "version3");
        // Opening for writing runs the upgrade; the query then reads back the values written at
        // version 3.
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select name, json, marked_for_cache, fully_synced, current_total_files from workspace where id = 12", null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("Alpha", cursor.getString(0));
            assertArrayEquals(new byte[] {1, 2, 3}, cursor.getBlob(1));
            assertEquals(1, cursor.getInt(2));
            assertEquals(0, cursor.getInt(3));
            assertEquals(4, cursor.getInt(4));
        } finally {
            // Cursor and helper are closed even when an assertion fails, so the file is not left
            // open.
            cursor.close();
            helper.close();
        }
    }

    /** An older version's valnoro.db, one annotation in it without its entity id: its copy fails, so the file stays for the next start
     * (its annotations are not lost), and the app's own database can still be written to. */
    @Test
    public void migratingALegacyAnnotationWithoutEntityLeavesTheDatabaseWritable() throws Exception {
        SignedIn s = new SignedIn();
        try {
            // The legacy tables are created with the platform's SQLite in the app's database
            // directory under the name valnoro.db.
            android.database.sqlite.SQLiteDatabase legacy = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(s.app.getDatabasePath("valnoro.db"), null);
            legacy.execSQL("CREATE TABLE entity (entity_type INTEGER, last_sync_time INTEGER, json TEXT, sync_flag INTEGER, document_total_count INTEGER, name TEXT);");
            legacy.execSQL("CREATE TABLE document_annotations (_id INTEGER, annotation_user_id INTEGER, guid TEXT, annotation_page_no INTEGER, annotation_type INTEGER,"
                    + " annotation_json TEXT, sync_status INTEGER, last_modification_date INTEGER, delete_status INTEGER, extra1 TEXT, entity_id TEXT);");
            legacy.execSQL("CREATE TABLE document_annotation_users (_id INTEGER, guid TEXT, annoter_id TEXT, updateDate INTEGER, annotation_visible_status INTEGER, entity_id TEXT);");
            // The only row leaves entity_id, like every column not listed, NULL.
            legacy.execSQL("INSERT INTO document_annotations (_id, guid, annotation_page_no, annotation_json) VALUES (1, 'a1', 1, '{}');");
            legacy.close();
            // as LaunchActivity runs it, on a worker thread
            Executors.newSingleThreadExecutor().submit(() -> new DBMigrator(s.app, s.account).migrate()).get(60, TimeUnit.SECONDS);
            assertTrue(DBMigrator.isMigrationRequired(s.app));
            // Only email and json are filled, the two NOT NULL columns of user_data in the
            // version-3 layout above; the address is one no other row uses, so the primary key
            // does not clash.
            ContentValues values = new ContentValues();
            values.put("email", "later@example.com");
            values.put("json", "{}");
            // The insert runs on a fresh thread with a 10 second limit, so a database left locked
            // by the migration ends in a timeout instead of a hang; insert returns the new row id,
            // or -1 on failure, hence the check for a value above 0.
            assertTrue(Executors.newSingleThreadExecutor().submit(() -> ValnoRoComponentManager.getWdSQL().getWritableDatabase()
                    .insert("user_data", null, values)).get(10, TimeUnit.SECONDS) > 0);
        } finally {
            // The server is stopped even when the test fails.
            s.server.stop();
        }
    }
}
