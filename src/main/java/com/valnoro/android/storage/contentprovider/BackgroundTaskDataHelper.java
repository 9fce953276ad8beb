/*
 * Stores, finds, updates and removes background tasks through the task content provider.
 * insertTask flattens a ValnoRoTask into ContentValues (type, key, entity key and up to five state
 * strings), encrypts them and inserts them under a hashed key. getNextTask and
 * getNextStructureCacheTask pick one row, preferring a task in progress and then the
 * highest-priority pending one, decrypt its state columns and rebuild the task through
 * ValnoRoTaskFactory. The key-based calls differ in whether the key is hashed by the contract or
 * passed as given.
 */
package com.valnoro.android.storage.contentprovider;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.contentprovider.BackgroundTaskDataContract.BackgroundTaskColumns;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxtask.ValnoRoTask;
import com.valnoro.android.watchdoxtask.ValnoRoTaskFactory;

import java.util.ArrayList;
import java.util.List;

public class BackgroundTaskDataHelper {

    private static final String TAG = BackgroundTaskDataHelper.class.getCanonicalName();

    /**
     * Looks the task up by the hashed form of the key; -1 means no cursor or no matching row.
     */
    public static int getTaskStatus(final Context context, final Account ownerAccount, final String key) {
        final ContentResolver resolver = context.getContentResolver();

        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTask(key);
        Cursor c = resolver.query(docTaskUri, BackgroundTaskDataContract.TASK_STATUS_PROJECTION, null, null, null);

        int status = -1;
        if (c != null && c.moveToFirst()) {
            status = BackgroundTaskDataContract.CursorHelper.getTaskStatus(c);
        }

        if (c != null) {
            c.close();
        }

        return status;
    }

    /**
     * Same as getTaskStatus, but the key is used as given rather than hashed.
     */
    public static int getTaskDocStatus(final Context context, final Account ownerAccount, final String key) {
        final ContentResolver resolver = context.getContentResolver();

        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTask(false, key);
        Cursor c = resolver.query(docTaskUri, BackgroundTaskDataContract.TASK_STATUS_PROJECTION, null, null, null);

        int status = -1;
        if (c != null && c.moveToFirst()) {
            status = BackgroundTaskDataContract.CursorHelper.getTaskStatus(c);
        }

        if (c != null) {
            c.close();
        }

        return status;
    }

    public static boolean insertTask(final Context context, final Account ownerAccount, ValnoRoTask task, final int priority) {
        final ContentResolver resolver = context.getContentResolver();

        String quickKey = task.getTaskKey();

        ContentValues contentValues = getContentValuesForTask(task);
        // Priority is added before the type check, so the decision below sees the caller's
        // priority.
        contentValues.put(BackgroundTaskDataContract.BackgroundTaskColumns.TASK_PRIORITY, priority);

        // tasks of type 1 with default priority are not stored
        final int taskType = contentValues.getAsInteger(BackgroundTaskDataContract.BackgroundTaskColumns.TYPE);
        if (taskType == ValnoRoTaskFactory.ValnoRoTaskTypes.CACHE_DOCUMENT && priority == BackgroundTaskDataContract.BackgroundTaskColumns.TASK_PRIORITY_DEFAULT) {
            // Returning true means the caller sees success even though no row was written.
            return true;
        }

        try {

            contentValues = ValnoroSecureDataCrypter.getInstance().encryptContentValueForBackgroundTask(context, contentValues);
        } catch (Exception exception) {

            android.util.Log.e(TAG, "Error in encrypting content values");
            // If encryption fails, nothing is inserted and the caller gets false.
            return false;
        }

        // The URI carries the hashed task key, while the row's key columns come from the encrypted
        // values built above.
        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTask(quickKey);

        return resolver.insert(docTaskUri, contentValues) != null;
    }

    private static ContentValues getContentValuesForTask(ValnoRoTask task) {
        final List<String> keys = task.getTaskStateForStorage();
        final ContentValues cv = new ContentValues();
        cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.TYPE, ValnoRoTaskFactory.getTypeForTask(task));
        cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.QUICK_SEARCH_KEY, task.getTaskKey());

        final String entityKey = task.getEntityKey();
        if (!TextUtils.isEmpty(entityKey)) {
            cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.ENTITY_SEARCH_KEY, entityKey);
        }

        if (keys != null && keys.size() > 0) {
            // State entry i goes into extra_(i+1); entries after the fifth are dropped. Example:
            // ["a", "", "c"] stores extra_1=a and extra_3=c and leaves extra_2 unset.
            for (int i = 0; i < keys.size() && i < 5; i++) { // at most 5 state columns
                final String key = keys.get(i);
                if (!TextUtils.isEmpty(key)) {
                    cv.put(getStateForLocation(i), key);
                }
            }
        }
        return cv;
    }

    /**
     * Maps index 0 to 4 to extra_1 to extra_5; any other index gives null.
     */
    private static String getStateForLocation(int i) {
        String col = null;
        final int stateCode = i + 1;
        switch (stateCode) {
            case 1:
                col = BackgroundTaskDataContract.BackgroundTaskColumns.STATE_EXTRA1;
                break;
            case 2:
                col = BackgroundTaskDataContract.BackgroundTaskColumns.STATE_EXTRA2;
                break;
            case 3:
                col = BackgroundTaskDataContract.BackgroundTaskColumns.STATE_EXTRA3;
                break;
            case 4:
                col = BackgroundTaskDataContract.BackgroundTaskColumns.STATE_EXTRA4;
                break;
            case 5:
                col = BackgroundTaskDataContract.BackgroundTaskColumns.STATE_EXTRA5;
                break;
        }
        return col;
    }

    public static List<String> getTaskState(final Context context, final Cursor cursor) {
        final List<String> res = new ArrayList<String>();
        for (int i = 0; i < 5; i++) {
            // The cursor must contain all five state columns; getNextCacheTask queries with a null
            // projection, so it does.
            final String key = cursor.getString(cursor.getColumnIndex(getStateForLocation(i)));
            // Empty columns and ones that fail to decrypt are skipped, so later values move
            // forward: extra_1=a and extra_3=c give ["a", "c"].
            if (key != null && !TextUtils.isEmpty(key)) {
                try {
                    final String decryptedKey = ValnoroSecureDataCrypter.getInstance().decryptString(context, key);
                    res.add(decryptedKey);
                } catch (Exception e) {
                    android.util.Log.e(TAG, "Error in decrypting task state values");
                }
            }
        }
        return res;
    }

    public static boolean deleteTask(final Context context, final Account ownerAccount, final String key) {
        final ContentResolver resolver = context.getContentResolver();

        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTask(key);

        // Deletes by the hashed key; true only if at least one row was removed.
        return resolver.delete(docTaskUri, null, null) > 0;
    }

    public static boolean deleteTask(final Context context, final Account ownerAccount, final String key, boolean isDbKey) {
        final ContentResolver resolver = context.getContentResolver();

        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTask(isDbKey, key);

        // Passes the key as given to the contract's unhashed URI.
        return resolver.delete(docTaskUri, null, null) > 0;
    }

    public static boolean deleteTaskByStatus(final Context context, final Account account, int status) {
        final ContentResolver resolver = context.getContentResolver();

        final Uri deleteAllTaskUri = BackgroundTaskDataContract.getContentUriForDeleteAllTask();

        // The status is written into the selection and matched against the whole table through the
        // delete-all URI.
        return resolver.delete(deleteAllTaskUri, BackgroundTaskDataContract.BackgroundTaskColumns.STATUS + " = " + status, null) > 0;
    }

    public static ValnoRoTask getNextTask(final Context context, final Account account) {

        // Type 4 rows are always left out here; getNextStructureCacheTask selects only those.
        String selection = BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "<>" + 4;
        if (!NetworkHelper.isDataNetworkAvailable(context)) {
            // Without a data network, type 3 rows are left out as well.
            selection = BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "<>" + 4 + " AND " + BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "<>" + 3;
        }

        return getNextCacheTask(context, account, selection);
    }

    public static int getSyncFlagForTask(final Context context, final Account account, final String key) {
        final ContentResolver resolver = context.getContentResolver();

        final Uri docTaskUri = EntityDataContract.getContentUriForQuickSearch(key);
        Cursor c = resolver.query(docTaskUri, EntityDataContract.SYNC_STATE_PROJECTION, null, null, null);

        // Returns 0 when there is no cursor or no matching row.
        int syncFlag = 0;
        if (c != null) {
            if (c.moveToFirst()) {
                syncFlag = EntityDataContract.CursorHelper.getSyncFlag(c);
            }

            c.close();
        }
        return syncFlag;
    }

    public static int deleteAllCacheDocTask(final Context context, final Account ownerAccount) {
        final ContentResolver resolver = context.getContentResolver();

        Uri contentUriForDeleteAllTask = BackgroundTaskDataContract.getContentUriForDeleteAllTask();
        // Removes every row of type 1 or 2 and returns how many were deleted.
        return resolver.delete(contentUriForDeleteAllTask, "type = 1 OR type = 2", null);
    }

    private static ValnoRoTask getNextCacheTask(final Context context, final Account account, String extraSelection) {
        final ContentResolver resolver = context.getContentResolver();
        // select * from backgroundtask where status=1 limit 1
        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTaskByStatus(BackgroundTaskColumns.STATUS_PROGRESS, 1); //select one status in progress

        ValnoRoTask valnoRoTask = null;

        // The caller's selection narrows the in-progress query, so a running task of an excluded
        // type is not returned.
        Cursor c = resolver.query(docTaskUri, null, extraSelection, null, null);

        if (c != null) {
            try {
                if (c.moveToFirst()) {

                    int taskType = BackgroundTaskDataContract.CursorHelper.getTaskType(c);
                    List<String> taskState = getTaskState(context, c);
                    String entityKey = BackgroundTaskDataContract.CursorHelper.getEntityKey(c);

                    valnoRoTask = ValnoRoTaskFactory.createTask(context, account, taskType, taskState, entityKey);
                }
            } finally {
                // The cursor is closed in a finally block, even if state decryption or task
                // creation throws.
                c.close();
            }
        }

        // Pending tasks are considered only when no in-progress task was rebuilt.
        if (valnoRoTask == null) {
            //check if there are any pending tasks to run
            final Uri uri = BackgroundTaskDataContract.getContentUriForTaskByStatus(BackgroundTaskColumns.STATUS_PENDING, 1);
            // Sorting by TASK_PRIORITY DESC with limit 1 returns the highest-priority pending
            // task; ties are left to the provider.
            c = resolver.query(uri, null, extraSelection, null, BackgroundTaskColumns.TASK_PRIORITY + " DESC");
            if (c != null) {
                try {
                    if (c.moveToFirst()) {

                        int taskType = BackgroundTaskDataContract.CursorHelper.getTaskType(c);
                        List<String> taskState = getTaskState(context, c);
                        String entityKey = BackgroundTaskDataContract.CursorHelper.getEntityKey(c);

                        valnoRoTask = ValnoRoTaskFactory.createTask(context, account, taskType, taskState, entityKey);

                    }
                } finally {
                    c.close();
                }
            }
        }

        // Null means no matching in-progress or pending row, or the factory returned no task.
        return valnoRoTask;
    }

    public static ValnoRoTask getNextStructureCacheTask(final Context context, final Account account) {

        // Uses the same in-progress-then-pending order as getNextTask, restricted to type 4.
        return getNextCacheTask(context, account, BackgroundTaskDataContract.BackgroundTaskColumns.TYPE + "=" + 4);
    }
    public static boolean updateTask(final Context context, final Account ownerAccount, final String key, int status) {
        final ContentResolver resolver = context.getContentResolver();

        ContentValues cv = new ContentValues();
        cv.put(BackgroundTaskDataContract.BackgroundTaskColumns.STATUS, status);

        try {
            // If encryption throws, the error is logged and cv is sent as it was.
            cv = ValnoroSecureDataCrypter.getInstance().encryptContentValueForBackgroundTask(context, cv);
        } catch (Exception exception) {

            android.util.Log.e(TAG, "Error in encrypting content values");
        }
        // The key is used as given, not hashed, and true means at least one row was updated.
        final Uri docTaskUri = BackgroundTaskDataContract.getContentUriForTask(false, key);

        return resolver.update(docTaskUri, cv, null, null) > 0;
    }

    public static int getTotalDocumentTask(final Context context, final Account ownerAccount, final String extraSelection) {
        final ContentResolver resolver = context.getContentResolver();

        Uri docTaskUri = BackgroundTaskDataContract.getContentUriForDeleteAllTask();
        String selection = BackgroundTaskDataContract.BackgroundTaskColumns.TYPE +
                "=" + 1 + (extraSelection == null ? "" : " AND (" + extraSelection + ")");

        Cursor cursor = resolver.query(docTaskUri, new String[]{BackgroundTaskColumns._ID}, selection, null, null);

        // -1 means the query returned no cursor; 0 means no matching rows.
        int total = -1;
        if (cursor != null) {
            try {
                total = cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return total;
    }

}
