/*
 * Gives a list adapter's caller each document's cache status, read straight from the document
 * itself, and keeps a status map that reset clears. The constructor stores the activity, account
 * and list adapter alongside a stack and two string sets.
 */
package com.valnoro.android.async;

import android.accounts.Account;
import android.app.Activity;
import android.widget.BaseAdapter;

import com.valnoro.android.model.FolderOrDocument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

public class EntityCacheStatusHelper {
    private final Stack<FolderOrDocument> mEntityStatusStack = new Stack<>();
    private final HashSet<String> mEntityStatusRequestHash = new HashSet<>();
    private final HashMap<String, FolderOrDocument.CacheStatus> mEntityStatusHashmap = new HashMap<>();
    private final HashSet<String> mRefreshEntityStatusHash = new HashSet<>();
    private Activity mContext;
    private Account mAccount;
    private BaseAdapter mListAdapter;

    public EntityCacheStatusHelper(Activity callingActivity, Account account, BaseAdapter listAdapter) {
        mContext = callingActivity;
        mAccount = account;
        mListAdapter = listAdapter;
    }

    public FolderOrDocument.CacheStatus getCacheStatusForDoc(FolderOrDocument doc) {
        return doc.getCacheStatus();
    }

    public void notifyEntityRefresh(String guid, String entityType) {
    }

    /**
     * Only the status map is cleared; the stack and both sets keep their contents.
     */
    public void reset() {
        if (mEntityStatusHashmap != null) {
            mEntityStatusHashmap.clear();
        }
    }
}
