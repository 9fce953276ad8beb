package com.valnoro.android.storage.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A database file an older version of the app left behind opens through the helper's upgrade steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValnoRoSQLiteOpenHelperTest {

    /** The tables of a version-3 file that later steps alter, with one workspace, as versions 1 to 3 built them. */
    private static void writeVersion3File(Context context, String name) {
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
        db.setVersion(3);
        db.close();
    }

    @Test
    public void opensAVersion3DatabaseWithItsWorkspaces() {
        Context context = RuntimeEnvironment.getApplication();
        writeVersion3File(context, "version3");

        ValnoRoSQLiteOpenHelper helper = new ValnoRoSQLiteOpenHelper(context, "version3");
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
            cursor.close();
            helper.close();
        }
    }
}
