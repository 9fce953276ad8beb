/*
 * createTask returns null for every input, and getTypeForTask returns -1 for every task.
 */
package com.valnoro.android.watchdoxtask;

import android.accounts.Account;
import android.content.Context;

import java.util.List;

public class ValnoRoTaskFactory {

    public static ValnoRoTask createTask(Context context, Account account, int taskType, List<String> mTaskParams, String taskKey) {
        return null;
    }

    public static int getTypeForTask(ValnoRoTask task) {
        return -1;
    }

    /**
     * Int codes for task types, from NONE = 0 to CACHE_WORKSPACE_STRUCTURE = 5.
     */
    public interface ValnoRoTaskTypes {
        int NONE = 0;
        int CACHE_DOCUMENT = 1;
        int CACHE_FOLDER = 2;
        int OFFLINE_REQUEST = 3;
        int CACHE_FOLDER_STRUCTURE = 4;
        int CACHE_WORKSPACE_STRUCTURE = 5;
    }
}
