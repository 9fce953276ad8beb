/*
 * Fetches invitation messages for the active account on a background thread and hands each
 * returned invitation message info item to a callback on the main thread. doInBackground returns
 * null when the context has been collected, no account is active or the SDK call throws, and
 * onPostExecute then does nothing. The context is held only through a WeakReference, so a pending
 * task does not keep it alive.
 */
package com.valnoro.android.watchdoxtask;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.InvitationMessagesJson;
import com.valnoro.connectors.common.BaseJson;

import java.lang.ref.WeakReference;

public class GetInviteMessagesTask extends AsyncTask<Void, Void, ItemListJson> {
    public static final String EXTRA_JSON_INFO = "extra_json_info";

    private final WeakReference<Context> mWeakAct;
    private final InvitationMessagesJson mInvitationMessagesJson;
    private final GetInviteMessagesCallbackInterface mCallback;

    public GetInviteMessagesTask(Context act, InvitationMessagesJson invitationMessagesJson, GetInviteMessagesCallbackInterface callback) {
        mWeakAct = new WeakReference<>(act);
        mInvitationMessagesJson = invitationMessagesJson;
        mCallback = callback;
    }

    @Override
    protected ItemListJson doInBackground(Void... params) {
        // The context may already be gone, because only a weak reference to it is kept.
        Context context = mWeakAct.get();
        if (context == null) {
            return null;
        }
        Account currentAccount = ValnoRoAccountManager.getActiveAccount(context);
        if (currentAccount == null) {
            return null;
        }
        ValnoRoApiManager manager = ValnoRoComponentManager.getValnoRoApiManager(context, currentAccount);
        ItemListJson info = null;
        try {
            // An SDK failure is logged and turns into a null result, so the callback is not
            // called.
            info = manager.getWebOnlyApiClient().getInviteMessages(mInvitationMessagesJson);
        } catch (ValnoroSDKException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return info;
    }

    @Override
    protected void onPostExecute(ItemListJson itemListJson) {
        if (itemListJson == null) {
            return;
        }
        // Items of other JSON types in the list are skipped; the callback runs once per matching
        // item.
        for (BaseJson json : itemListJson.getItems()) {
            if (json instanceof InvitationMessagesInfoJson) {
                sendNotificationCallback((InvitationMessagesInfoJson) json);
            }
        }
    }

    private void sendNotificationCallback(InvitationMessagesInfoJson invitationMessagesInfoJson) {
        // Re-read for every item, so once the context has been collected no further callbacks are
        // made.
        Context context = mWeakAct.get();
        if (context == null) {
            return;
        }
        mCallback.onGetInviteMessagesFinished(context, invitationMessagesInfoJson);
    }

    public interface GetInviteMessagesCallbackInterface {
        void onGetInviteMessagesFinished(Context context, InvitationMessagesInfoJson invitationMessagesInfoJson);
    }
}
