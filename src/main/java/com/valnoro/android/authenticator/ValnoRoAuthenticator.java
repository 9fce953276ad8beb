/*
 * Answers Android's account manager for this account type. addAccount creates no account itself;
 * it returns an intent for ValnoRoAuthActivity carrying the caller's options and the response
 * object, which the account manager then starts. getAuthToken tries the cached token first, then a
 * refresh. It returns either the account name, type and token, or an error bundle. Editing,
 * confirming and updating credentials are not handled.
 */
package com.valnoro.android.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.common.ResultCode;

/**
 * Authenticator of the account type com.valnoro.android.authenticator. A new account is made by
 * ValnoRoAuthActivity (started with the options ValnoRoAccountManager.createAccount sends); tokens
 * come from the account's stored token or are refreshed through ValnoRoAccountManager.
 */
public class ValnoRoAuthenticator extends AbstractAccountAuthenticator {

    private final Context mContext;

    public ValnoRoAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, ValnoRoAuthActivity.class);
        if (options != null) {
            intent.putExtras(options);
        }
        // The response travels with the intent so the activity can report the new account, or a
        // cancel, back to the waiting caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        Bundle result = new Bundle();
        // Reads only the cached token for this type, with no network call.
        String token = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
        if (TextUtils.isEmpty(token)) {
            try {
                // A runtime failure in the refresh is logged and then treated like an empty token.
                token = ValnoRoAccountManager.refreshAuthToken(mContext, account);
            } catch (RuntimeException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
        if (TextUtils.isEmpty(token)) {
            // On failure the bundle carries "error_id" (the ResultCode name) and "error_message"
            // instead of KEY_AUTHTOKEN, and a caller checks for these keys.
            result.putString("error_id", ResultCode.INVALID_OAUTH_GRANT.name());
            result.putString("error_message", "No valid token for " + account.name);
            return result;
        }
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Answers false for whatever features are asked about.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
