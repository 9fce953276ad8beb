package com.valnoro.android.async;

import android.accounts.Account;
import android.content.Context;
import android.widget.BaseAdapter;

import com.valnoro.android.WDLog;
import com.valnoro.android.utils.ValnoRoComponentManager;

/**
 * Keeps the workspace list's file counts current: a finished operation resets the cached count of
 * its workspace, so the list counts it again.
 */
public class DocumentCountHelper {

    private final Context mContext;
    private final Account mAccount;
    private final BaseAdapter mAdapter;

    public DocumentCountHelper(Context context, Account account, BaseAdapter adapter) {
        mContext = context;
        mAccount = account;
        mAdapter = adapter;
    }

    public void invalidateDocumentCount(String workspaceId, String folderPath) {
        if (workspaceId == null) {
            return;
        }
        try {
            ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount).getCacheOnlyApiClient().resetWorkspaceFileCount(workspaceId);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        mAdapter.notifyDataSetChanged();
    }
}
