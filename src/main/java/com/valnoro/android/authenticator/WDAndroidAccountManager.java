/*
 * A thin wrapper: each method passes its arguments to one AccountManager and returns the result
 * unchanged. get builds a new wrapper on every call and caches none. Account creation and token
 * requests go through addAccount and getAuthToken, which reach ValnoRoAuthenticator. The other
 * methods read or write stored account data directly.
 */
package com.valnoro.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * The app's access to the accounts of type com.valnoro.android.authenticator. Every call goes to
 * Android's AccountManager, which hands account creation and token requests to ValnoRoAuthenticator.
 */
public class WDAndroidAccountManager {

    private final AccountManager mAccountManager;

    private WDAndroidAccountManager(Context context) {
        // The application context is preferred so the manager does not hold an activity; the given
        // context is used when getApplicationContext returns null.
        mAccountManager = AccountManager.get(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static WDAndroidAccountManager get(Context context) {
        return new WDAndroidAccountManager(context);
    }

    /**
     * When an activity is given, the account manager starts the authenticator's intent itself, and
     * the future or callback then delivers the result bundle.
     */
    public AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                                                   Bundle addAccountOptions, Activity activity,
                                                   AccountManagerCallback<Bundle> callback, Handler handler) {
        return mAccountManager.addAccount(accountType, authTokenType, requiredFeatures, addAccountOptions, activity, callback, handler);
    }

    /**
     * Adds the account directly, without the authenticator's screen. It returns false when the
     * account cannot be added, for example when it already exists.
     */
    public boolean addAccountExplicitly(Account account, String password, Bundle userdata) {
        return mAccountManager.addAccountExplicitly(account, password, userdata);
    }

    public Account[] getAccountsByType(String type) {
        return mAccountManager.getAccountsByType(type);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                                                     boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback,
                                                     Handler handler) {
        return mAccountManager.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, boolean notifyAuthFailure,
                                                     AccountManagerCallback<Bundle> callback, Handler handler) {
        // The same as the other getAuthToken, with no options bundle.
        return mAccountManager.getAuthToken(account, authTokenType, null, notifyAuthFailure, callback, handler);
    }

    public String getPassword(Account account) {
        return mAccountManager.getPassword(account);
    }

    public void setPassword(Account account, String password) {
        mAccountManager.setPassword(account, password);
    }

    public String getUserData(Account account, String key) {
        return mAccountManager.getUserData(account, key);
    }

    public void setUserData(Account account, String key, String value) {
        mAccountManager.setUserData(account, key, value);
    }

    /**
     * Returns the cached token or null, without calling the authenticator.
     */
    public String peekAuthToken(Account account, String authTokenType) {
        return mAccountManager.peekAuthToken(account, authTokenType);
    }

    public void setAuthToken(Account account, String authTokenType, String authToken) {
        mAccountManager.setAuthToken(account, authTokenType, authToken);
    }

    /**
     * Removes this token from the cache, so the next getAuthToken finds none and
     * ValnoRoAuthenticator refreshes it.
     */
    public void invalidateAuthToken(String accountType, String authToken) {
        mAccountManager.invalidateAuthToken(accountType, authToken);
    }

    /**
     * Uses the older removeAccount form that takes no activity, hence the deprecation suppression.
     * The future yields whether the account was removed.
     */
    @SuppressWarnings("deprecation")
    public AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, Handler handler) {
        return mAccountManager.removeAccount(account, callback, handler);
    }
}
