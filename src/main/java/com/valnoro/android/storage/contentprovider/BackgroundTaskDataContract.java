/*
 * Defines the background_task table columns, the status and priority codes, and the content URIs
 * the provider answers for it, plus cursor readers for single columns. Task keys are SHA-hashed
 * before they go into a URI unless the caller uses the overload that passes the key as given.
 */
package com.valnoro.android.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.valnoro.android.watchdoxapi.utils.HashUtils;

public final class BackgroundTaskDataContract {

    private static String getKey(String key) {
        // Turns the caller's task key into the hashed form used in task URIs.
        return HashUtils.getSHAHashString(key);
    }

    /**
     * Columns read by the status lookups; CursorHelper.getTaskStatus needs STATUS to be among
     * them.
     */
    public static final String[] TASK_STATUS_PROJECTION = new String[]{BackgroundTaskColumns._ID, BackgroundTaskColumns.STATUS, BackgroundTaskColumns.PROGRESS};

    public interface BackgroundTaskColumns extends BaseColumns {

        /**
         * Unique key of the task
         */
        public static final String QUICK_SEARCH_KEY = "quick_search_key";

        /**
         * Type of the task
         */
        public static final String TYPE = "type";

        /**
         * Progress of the task
         */
        public static final String PROGRESS = "progress";

        /**
         * Status of the task (pending, in progress, complete)
         */
        public static final String STATUS = "status";

        /**
         * Status codes stored in STATUS; the helper's getNextCacheTask looks for STATUS_PROGRESS
         * first, then STATUS_PENDING.
         */
        public static final int STATUS_PENDING = 0;
        public static final int STATUS_PROGRESS = 1;
        public static final int STATUS_COMPLETE = 2;

        /**
         * Key of the corresponding entity
         */
        public static final String ENTITY_SEARCH_KEY = "entity_search_key";

        /**
         * priority of the background task
         */
        public static final String TASK_PRIORITY = "task_priority";

        public static final int TASK_PRIORITY_DEFAULT = 0;
        /**
         * Pending tasks are read in descending priority, so FIRST (1) runs before DEFAULT (0).
         */
        public static final int TASK_PRIORITY_FIRST = 1;

        /**
         * Base name of the task state columns
         */
        public static final String STATE_EXTRA_BASE = "extra_";
        /**
         * Five state slots, extra_1 to extra_5, hold a task's stored state in order.
         */
        public static final String STATE_EXTRA1 = STATE_EXTRA_BASE + "1";

        public static final String STATE_EXTRA2 = STATE_EXTRA_BASE + "2";

        public static final String STATE_EXTRA3 = STATE_EXTRA_BASE + "3";

        public static final String STATE_EXTRA4 = STATE_EXTRA_BASE + "4";

        public static final String STATE_EXTRA5 = STATE_EXTRA_BASE + "5";

    }

    public static final String TOTAL_PENDING_TASK = "total_pending_task";

    public final static <T> Uri getContentUriForTask(final String key) {
        // The key is hashed first, so two callers with the same plain key address the same row.
        return Uri.parse("content://com.valnoro.android.provider/background_task?key=" + getKey(key));
    }

    public final static <T> Uri getContentUriForTask(final boolean isDbKey, final String key) {
        // The key goes into the URI verbatim, so the caller must pass it in the stored form.
        return Uri.parse("content://com.valnoro.android.provider/background_task?key=" + key);
    }

    public final static <T> Uri getContentUriForTaskByStatus(final int status, final int limit) {
        // The limit is appended only when positive: status 1 with limit 1 gives
        // ".../status?status=1&limit=1", and limit 0 leaves it off.
        return Uri.parse("content://com.valnoro.android.provider/background_task/status?status=" + status + (limit > 0 ? "&limit=" + limit : ""));
    }

    public final static <T> Uri getContentUriForDeleteAllTask() {
        // Used both for bulk deletes and for counting queries over the whole table, with a
        // selection to narrow the rows.
        return Uri.parse("content://com.valnoro.android.provider/background_task/delete/all");
    }

    /**
     * Each reader looks its column up by name, so the cursor's projection must include that
     * column.
     */
    public static class CursorHelper {

        public static long getId(final Cursor c) {

            return c.getLong(c.getColumnIndex(BackgroundTaskColumns._ID));
        }

        public static int getTaskType(final Cursor c) {

            return c.getInt(c.getColumnIndex(BackgroundTaskColumns.TYPE));
        }

        public static String getTaskKey(final Cursor c) {

            return c.getString(c.getColumnIndex(BackgroundTaskColumns.QUICK_SEARCH_KEY));
        }

        public static int getTaskStatus(final Cursor c) {

            return c.getInt(c.getColumnIndex(BackgroundTaskColumns.STATUS));
        }

        public static int getTaskProgress(final Cursor c) {

            return c.getInt(c.getColumnIndex(BackgroundTaskColumns.PROGRESS));
        }

        public static String getEntityKey(final Cursor c) {

            return c.getString(c.getColumnIndex(BackgroundTaskColumns.ENTITY_SEARCH_KEY));
        }

    }
}
