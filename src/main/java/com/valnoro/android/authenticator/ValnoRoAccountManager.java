/*
 * Manages this app's accounts in the Android account system, the active account, their auth tokens
 * and a local PIN. An account name joins the user's mail and the server host with a separator from
 * resources. The current account is kept in a static field and mirrored in shared preferences so
 * it can be restored. getActiveAccount fills that field lazily, and it migrates an account whose
 * name lacks the separator into the new form. Per-account preference keys and the
 * server-properties file name get the MD5 hash of an account name as a suffix. Tokens are fetched
 * through the account manager or refreshed by an SSO exchange, and are invalidated once 90% of
 * their lifetime has passed.
 */
package com.valnoro.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.oauth.OAuthHelper;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.ServerProperties;
import com.valnoro.android.sdk.R;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapi.utils.HashUtils;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.AuthenticationMethod;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;

public class ValnoRoAccountManager
{
    /**
     * Name of the platform default charset. PIN bytes are turned into strings with it, so PIN
     * encoding follows the device default.
     */
    public static final String CHARSET = Charset.defaultCharset().name();
    /**
     * Lock for the SSO branch of refreshAuthToken. Only one thread at a time clears, fetches and
     * exchanges tokens; other callers block here and may then get the cached result.
     */
    private static final Object sDynamicsTokenLock = new Object();
    /**
     * Result of the last SSO exchange. It is null while a fetch is pending and
     * ERROR_RECEIVING_TOKEN after a failure. It is volatile because the GD callback and the worker
     * thread write it while the polling loop reads it.
     */
    private static volatile String lastTokenReceivedFromDynamics;
    /**
     * Time in ms of the last successful exchange, used with MIN_TOKEN_LIFE_POSSIBLE. Example: set
     * at 1,000,000 and read at 1,030,000, the gap is 30,000, which is under 60,000, so the cached
     * token is returned.
     */
    private static volatile Long lastTokenReceivedFromDynamicsTime = 0L;
    /**
     * GD token delivered by the success callback. It stays null until that callback runs, and the
     * polling loop watches for that change.
     */
    private static volatile String gdToken = null;
    /**
     * Sentinel that stops the polling loop early and marks a failed fetch or exchange.
     */
    private static final String ERROR_RECEIVING_TOKEN = "ERROR";
    /**
     * The polling loop waits at most 10 attempts of 1000 ms each, about 10 seconds, for the GD
     * callback.
     */
    private static final int MAX_ATTEMPTS_FOR_TOKEN = 10;
    private static final int WAIT_TIME_FOR_TOKEN_ATTEMPT = 1000;

    /**
     * Process-wide cache of the active account. Null means it has not been resolved yet;
     * getActiveAccount fills it from preferences or from the account list.
     */
    private static Account mActiveAccount;

    /**
     * Returned as-is by isGoodAccount, whatever its arguments.
     */
    private static boolean mIsGoodAccount = false;

    /**
     * Switching from one account to a different one first resets network state, switches server
     * properties and clears notifications. When no account was active before, those resets are
     * skipped. Passing an account with the same name as the current one returns before anything is
     * stored.
     */
    public static void setActiveAccount(Account aActiveAccount, Context aActiveContext) {
        if (mActiveAccount != null)
        {
            // Accounts are compared by name only, so a same-named account object with a different
            // type is still treated as already active.
            if (aActiveAccount != null && aActiveAccount.name.compareTo(mActiveAccount.name) == 0)
                return;

            NetworkHelper.resetState();

            ServerDependentValues.switchServerProperties(aActiveContext, aActiveAccount);

            NotificationUtils.ClearAllNotifications(aActiveContext);
        }

        // The cache is updated before preferences are written, so the account stays active in
        // memory even if the preference write below fails.
        mActiveAccount = aActiveAccount;

        try
        {
            SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(aActiveContext).edit();

            // Removing the stored name makes a later getActiveAccount fall back to the first
            // registered account.
            if (aActiveAccount == null)
                editor.remove("LAST_USED_ACCOUNT_NAME");
            else
            {
                editor.putString("LAST_USED_ACCOUNT_NAME", aActiveAccount.name);
                editor.putString("last_used_server_url", getServerFromAccountName(aActiveContext, aActiveAccount.name));
            }

            // commit writes synchronously, so the values are persisted before this method returns.
            editor.commit();
        } catch (GDNotAuthorizedError gdNotAuthorizedError)
        {
            // A GDNotAuthorizedError only stops the preference write; the in-memory account set
            // above stays in place.
            WDLog.getLog().printStackTrace(gdNotAuthorizedError);
        }
    }

    public static boolean isAccountOfMultyServerVersion(Context aContext, String aAccountName)
    {
        // The separator comes from a string resource, so every name helper needs a Context.
        String seperator = aContext.getString(R.string.user_server_seperetor);
        // The index must be greater than 0, so a name that starts with the separator is not
        // treated as multi-server.
        return (aAccountName.indexOf(seperator) > 0);

    }

    public static String getMailFromAccountName(Context aContext, String aAccountName)
    {
        String seperator = aContext.getString(R.string.user_server_seperetor);
        // Mail is everything before the first separator. A name without the separator is returned
        // whole.
        return isAccountOfMultyServerVersion(aContext, aAccountName) ? aAccountName.substring(0, aAccountName.indexOf(seperator)) : aAccountName;
    }

    public static String getServerFromAccountName(Context aContext, String aAccountName)
    {
        String seperator = aContext.getString(R.string.user_server_seperetor);
        return isAccountOfMultyServerVersion(aContext, aAccountName) ? aAccountName.substring(aAccountName.lastIndexOf(seperator) + new String(seperator).length()) : aAccountName;
    }

    public static Account getAccountFromUserNameAndServer(Context aContext, String aUserName, String aServerURL)
    {
        String seperator = aContext.getString(R.string.user_server_seperetor);

        String accountName = aUserName + seperator + (aServerURL.indexOf("https://") == 0 ? aServerURL.replace("https://", "") :aServerURL);
        // The account type string here is also used as the auth-token type in every token call
        // below.
        return new Account(accountName, "com.valnoro.android.authenticator");
    }

    /**
     * Builds an account for a subdomain of the fixed service domain, using the mail from
     * aMultyAccount and that account's password. The new account becomes active, and the original
     * account is kept.
     */
    public static Account createAccountForSubdomain(Context aContext, Account aMultyAccount, String aSubdomain)
    {
        String seperator = aContext.getString(R.string.user_server_seperetor);
        String mail = getMailFromAccountName(aContext, aMultyAccount.name);

        String newServerURL = aSubdomain + ".docs-service.example";
        String accountName = mail + seperator + newServerURL;

        String serverUrl = "https://" + newServerURL;
        AuthenticationParametersJson authParams;
        try
        {
            ValnoRoApiAnonymousClient apiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(serverUrl, aContext);
            // The anonymous client asks that server for the mail's authentication parameters. Any
            // exception is logged and leaves authParams null.
            authParams = apiClient.getAuthenticationParameters(mail);

        } catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
            authParams = null;
        }

        // The OAuth flag is true only when parameters were fetched and the reported method equals
        // USER_PASSWORD; null parameters always give false.
        boolean isOAuth = authParams != null && authParams.getAuthenticationMethod().equals(AuthenticationMethod.USER_PASSWORD);

        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        String accountPassword = am.getPassword(aMultyAccount);

        Account newAccount = new Account(accountName, "com.valnoro.android.authenticator");
        // The three URIs are passed only as fallbacks. createNewAccountFromExisting prefers values
        // already stored on the old account.
        createNewAccountFromExisting(aContext, aMultyAccount, serverUrl, isOAuth, am, accountPassword, newAccount, false,
                authParams != null ? authParams.getAuthorizationUri() : null,
                authParams != null ? authParams.getAccessTokenUri() : null,
                authParams != null ? authParams.getLogoutUri() : null);

        return newAccount;
    }

    private static void createNewAccountFromExisting(Context aContext, Account anOldAccount, String aServerURL, boolean aIsOAuth, WDAndroidAccountManager aAM, String aAccountPassword, Account aNewAccount, boolean aShouldDeleteOld, String aAuthorizationUri, String anAccessTokenUri, String aLogoutUri)
    {
        // The new account is made active first so that the getAccountedPrefKey calls below get the
        // new account's hash suffix.
        setActiveAccount(aNewAccount, aContext);

        // Adds the new account with the old account's password and no user data bundle; user data
        // is filled in one key at a time below.
        aAM.addAccountExplicitly(aNewAccount, aAccountPassword, null);
        aAM.setUserData(aNewAccount, "authType", aIsOAuth ? AuthConstants.AuthType.OAUTH.name() : AuthConstants.AuthType.EMAIL.toString());
        aAM.setUserData(aNewAccount, "server_url", aServerURL);

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(aContext).edit();
        if (aIsOAuth)
        {
            String authorizationUri =  aAM.getUserData(anOldAccount, "authorizationUri");
            // The old account's authorizationUri wins; aAuthorizationUri is used only when the old
            // account has none. The access-token and logout URIs below follow the same rule.
            aAM.setUserData(aNewAccount, "authorizationUri", authorizationUri == null ? aAuthorizationUri : authorizationUri );

            authorizationUri =  aAM.getUserData(anOldAccount, "server_url");
            // Writes server_url again: aServerURL when non-null, otherwise the old account's
            // value.
            aAM.setUserData(aNewAccount, "server_url", aServerURL == null ? authorizationUri : aServerURL );

            String accessTokenUri =  aAM.getUserData(anOldAccount, "accessTokenUri");
            aAM.setUserData(aNewAccount, "accessTokenUri", accessTokenUri == null ? anAccessTokenUri : accessTokenUri );

            String log_out =  aAM.getUserData(anOldAccount, "logoutUri");
            aAM.setUserData(aNewAccount, "logoutUri", log_out == null ? aLogoutUri : log_out);

            try
            {
                // Copies the old account's current token through getAuthToken, which blocks on the
                // account manager. Any failure is only logged, so the new account is left without
                // a stored token.
                aAM.setAuthToken(aNewAccount, "com.valnoro.android.authenticator", ValnoRoAccountManager.getAuthToken(aContext, anOldAccount));
            } catch (OperationCanceledException e)
            {
                WDLog.getLog().printStackTrace(e);
            } catch (AuthenticatorException e)
            {
                WDLog.getLog().printStackTrace(e);
            } catch (ValnoRoAccountException e)
            {
                WDLog.getLog().printStackTrace(e);
            } catch (IOException e)
            {
                WDLog.getLog().printStackTrace(e);
            }

            // Per-account OAuth preferences are copied from the unsuffixed global values of
            // oauth_logout_url and current_used_user into keys suffixed with the new account's
            // hash.
            editor.putString(getAccountedPrefKey("account_type", aContext), AuthConstants.AuthType.OAUTH.name());
            String oauth_logout_url = ValnoroSDKUtils.getSharedPreferences(aContext).getString("oauth_logout_url", null);
            editor.putString(getAccountedPrefKey("oauth_logout_url", aContext), oauth_logout_url);
            String user = ValnoroSDKUtils.getSharedPreferences(aContext).getString("current_used_user", null);
            editor.putString(getAccountedPrefKey("current_used_user", aContext), user);

        } else
        {
            // For non-OAuth accounts, only web_app_sync_url is carried over from the old account.
            String web_app_sync_url = aAM.getUserData(anOldAccount, "web_app_sync_url");
            aAM.setUserData(aNewAccount, "web_app_sync_url", web_app_sync_url);
        }

        editor.putString("LAST_USED_ACCOUNT_NAME", aNewAccount.name);
        editor.putString("last_used_server_url", aServerURL);
        editor.commit();

        // The old account is removed only after the new one and its preferences are written.
        // migrateFromAccount passes true; createAccountForSubdomain passes false.
        if (aShouldDeleteOld)
            aAM.removeAccount(anOldAccount, null, null);
    }

    /**
     * An account whose name already has the separator is just made active. Otherwise the old name
     * is treated as the user, the server comes from its server_url user data, and a replacement
     * account is created while the old one is deleted.
     */
    private static Account migrateFromAccount(Account aOldAccount, Context aActiveContext)
    {
        if (isAccountOfMultyServerVersion(aActiveContext, aOldAccount.name))
        {
            setActiveAccount(aOldAccount, aActiveContext);
            return aOldAccount;
        }
        String serverURL = getServerURL(aActiveContext, aOldAccount);

        boolean isOAuth = isOAuthAccount(aActiveContext, aOldAccount);
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aActiveContext);
        String accountPassword = am.getPassword(aOldAccount);
        Account newAccount = getAccountFromUserNameAndServer(aActiveContext, aOldAccount.name, serverURL);
        createNewAccountFromExisting(aActiveContext, aOldAccount, serverURL, isOAuth, am, accountPassword, newAccount, true, null, null, null);

        return newAccount;
    }

    /**
     * Resolution order: the cached field, then the stored LAST_USED_ACCOUNT_NAME if that account
     * still exists, then the first registered account after migration. Returns null when no
     * account is registered.
     */
    public static Account getActiveAccount(Context aActiveContext) {
        if (mActiveAccount != null)
            return mActiveAccount;
        else
        {
            String lastActiveAccountId;
            try
            {
                lastActiveAccountId = ValnoroSDKUtils.getSharedPreferences(aActiveContext).getString("LAST_USED_ACCOUNT_NAME", null);
            } catch (Throwable exc)
            {
                WDLog.getLog().debug(ValnoRoAccountManager.class, "Couldn't get shared preferences for determining active account - " + exc.getMessage());
                lastActiveAccountId = null;
            }

            if (!TextUtils.isEmpty(lastActiveAccountId))
            {
                // The stored name may belong to a removed account. getAccountFromId then returns
                // null and the fallback below is used.
                mActiveAccount = getAccountFromId(aActiveContext, lastActiveAccountId);
                if (mActiveAccount != null)
                    return mActiveAccount;
            }

            Account[] accountList = getActiveAccountList(aActiveContext);
            if (accountList != null && accountList.length >= 1)
            {
                // Takes the first entry in the order the account manager returns them. Migration
                // may replace this account with a renamed one.
                return migrateFromAccount(accountList[0], aActiveContext);

            }
            return null;
        }
    }

    /**
     * Same lookup as getActiveAccount, but without migrating. It returns true whenever the stored
     * name does not resolve and at least one account exists. It may set mActiveAccount as a side
     * effect, and preference exceptions are not caught here.
     */
    public static boolean getIsAccountMigrateFromAccountNeeded(Context aActiveContext) {
        if (mActiveAccount != null)
            return false;
        else
        {
            String  lastActiveAccountId = ValnoroSDKUtils.getSharedPreferences(aActiveContext).getString("LAST_USED_ACCOUNT_NAME", null);
            if (!TextUtils.isEmpty(lastActiveAccountId))
            {
                mActiveAccount = getAccountFromId(aActiveContext, lastActiveAccountId);
                if (mActiveAccount != null)
                    return false;
            }

            Account[] accountList = getActiveAccountList(aActiveContext);
            if (accountList != null && accountList.length >= 1)
            {
                return true;
            }
            return false;
        }
    }


    /**
     * Suffix used in preference keys and file names. Example:
     * getAccountedPrefKey("enforce_passcode", ctx, acct) gives "enforce_passcode_" followed by 32
     * hex digits. A null account or a missing MD5 algorithm gives "_" alone, so those keys are
     * shared.
     */
    public static String getAccountNameHash(Account anAccount)
    {
        if (anAccount != null)
        {
            try
            {
                return "_" + HashUtils.getMD5HashHex(anAccount.name);
            } catch (NoSuchAlgorithmException e)
            {
                WDLog.getLog().printStackTrace(e);
            }
        }

        return "_";
    }

    private static String getActiveAccountNameHash(Context aContext)
    {
        // Resolves the active account first, which may run a migration, so the suffix matches the
        // account that is actually active.
        if (mActiveAccount == null)
            getActiveAccount(aContext);

        return getAccountNameHash(mActiveAccount);
    }

    /**
     * The file name depends only on the account's name hash, so the same account always maps to
     * the same file under getFilesDir.
     */
    public static String getServerPropertiesFileName(Account anAccount, Context aContext)
    {
        String accountNameHash = getAccountNameHash(anAccount);

        return ValnoroSDKUtils.srvFileNameBase + accountNameHash + ValnoroSDKUtils.srvFileNameExtension;
    }

    /**
     * The result depends on whichever account is active at call time. Switching accounts changes
     * the key used for the same aKey.
     */
    public static String getAccountedPrefKey(String aKey, Context aContext)
    {
        return aKey + getActiveAccountNameHash(aContext);
    }

    /**
     * The suffix comes from anAccount only; the Context plays no part in it.
     */
    public static String getAccountedPrefKey(String aKey, Context aContext, Account anAccount)
    {
        return aKey + getAccountNameHash(anAccount);
    }

    /**
     * Returns true if any registered account has enforce_passcode set under its own suffixed key.
     * A missing key counts as false.
     */
    public static boolean isPasscodeEnforced(Context aContext)
    {
        Account[] accounts = getActiveAccountList(aContext);

        if (accounts != null)
        {
            for (Account account : accounts)
            {
                boolean enforice = ValnoroSDKUtils.getSharedPreferences(aContext).getBoolean(getAccountedPrefKey("enforce_passcode", aContext, account), false);

                if (enforice)
                    return true;
            }
        }

        return false;
    }

    public static Account[] getActiveAccountList(Context aContext) {
        // Every account of this app's type. The callers below treat a null result like an empty
        // list.
        return WDAndroidAccountManager.get(aContext).getAccountsByType("com.valnoro.android.authenticator");
    }

    /**
     * Exact, case-sensitive name match against the registered accounts; returns null when no
     * account matches.
     */
    public static Account getAccountFromId(Context aContext, String anAccountID)
    {
        Account[] accountList = getActiveAccountList(aContext);

        if (accountList != null)
            for (int i = 0; i < accountList.length; i++)
                if (accountList[i].name.compareTo(anAccountID) == 0)
                    return accountList[i];

        return null;
    }

    public static Account getAccountOfServer(Context aContext, String aServerURL)
    {
        Account[] accountList = getActiveAccountList(aContext);
        aServerURL = (aServerURL.indexOf("https://") == 0 ? aServerURL.replace("https://", "") :aServerURL);

        if (accountList != null)
            for (int i = 0; i < accountList.length; i++)
            {
                String serverFromAccountName = getServerFromAccountName(aContext, accountList[i].name);
                serverFromAccountName = (serverFromAccountName.indexOf("https://") == 0 ? serverFromAccountName.replace("https://", "") :serverFromAccountName);
                if (serverFromAccountName.compareToIgnoreCase(aServerURL) == 0)
                    return accountList[i];
            }

        return null;
    }

    public static String getAccountIdForAccount(Account aAccount) {
        return (aAccount != null) ? aAccount.name : null;
    }

    /*
     * Starts adding an account; the result is delivered to aAuthenticateCallback.
     */
    public static void createAccount(Context aContext, String aRedirectUri, final AccountManagerCallback<Bundle> aAuthenticateCallback, String aCallbackClassName, String aCallbackPackage, Handler aCallbackHandler, boolean aIsResigterAccount, boolean aHasWebLink)
    {
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        final Bundle bundle = new Bundle();
        // Optional entries are added only when non-empty, so the authenticator can tell an absent
        // value from an empty one.
        if (!TextUtils.isEmpty(aRedirectUri)) {
            bundle.putCharSequence("redirect_uri", aRedirectUri);
        }
        if (!TextUtils.isEmpty(aCallbackClassName))
            bundle.putString("callback_class_name", aCallbackClassName);

        if (!TextUtils.isEmpty(aCallbackPackage))
            bundle.putString("callback_package_name", aCallbackPackage);

        // The two flags are always put into the bundle, even when false.
        bundle.putBoolean("is_register", aIsResigterAccount);
        bundle.putBoolean("has_link", aHasWebLink);

        // Passes the same string as account type and as auth-token type, with no required features
        // and no Activity.
        am.addAccount("com.valnoro.android.authenticator", "com.valnoro.android.authenticator", null, bundle, null, aAuthenticateCallback, aCallbackHandler);
        return;
    }

    public static void createAccount(Context aContext, final AccountManagerCallback<Bundle> aAuthenticateCallback, String aCallbackClassName, String aCallbackPackage, Handler aCallbackHandler, boolean aIsResigterAccount, boolean aHasWebLink) {

        // Delegates to the full overload with no redirect URI.
        createAccount(aContext, null, aAuthenticateCallback, aCallbackClassName, aCallbackPackage, aCallbackHandler, aIsResigterAccount, aHasWebLink);

    }

    /**
     * Resolves a null account to the active one. The result is false only for an OAuth account
     * whose logout URL is non-empty and whose server logout does not return SUCCESS.
     */
    public static boolean signoutfromAccount(Context context, Account account, AccountManagerCallback<Boolean> callback, Handler handler, String aDefaultLogoutUrl)
    {
        boolean rc = false;
        WDAndroidAccountManager am = WDAndroidAccountManager.get(context);
        boolean isOAuth = false;

        if (account == null)
            account = getActiveAccount(context);

        if (account != null && isAccountValid(context, account))
        {
            // The auth type is read before removeAccount, because the account's user data goes
            // away with the account.
            String authType = am.getUserData(account, "authType");
            if (authType != null && (authType.equals(AuthConstants.AuthType.OAUTH.name()) == true))
            {
                isOAuth = true;
            }
            am.removeAccount(account, callback, handler);
        } else
        {
            // For an account that is no longer registered, the saved per-account account_type is
            // used instead, with EMAIL as the default.
            String authType = ValnoroSDKUtils.getSharedPreferences(context).getString(getAccountedPrefKey("account_type", context, account), AuthConstants.AuthType.EMAIL.name());
            isOAuth = AuthConstants.AuthType.OAUTH.name().equals(authType);
        }

        if (isOAuth)
        {
            // The per-account logout URL is preferred; aDefaultLogoutUrl is used only when none
            // was saved.
            String url = ValnoroSDKUtils.getSharedPreferences(context).getString(getAccountedPrefKey("oauth_logout_url", context, account), aDefaultLogoutUrl);
            if (!TextUtils.isEmpty(url))
            {
                Response<String> response = OAuthHelper.signoutUser(context, url, getServerURL(context, account));
                if (response != null && response.getResultCode() == ResultCode.SUCCESS)
                {
                    rc = true;
                }
            } else
            {
                // With no logout URL at all there is nothing to call, so sign-out counts as
                // successful.
                rc = true;
            }
        } else
        {
            rc = true;
        }

        SharedPreferences.Editor edit = ValnoroSDKUtils.getSharedPreferences(context).edit();
        // Per-account keys are cleared whether or not the server logout succeeded. With a null
        // account the keys end in "_" alone.
        edit.remove(getAccountedPrefKey("account_type", context, account));
        edit.remove(getAccountedPrefKey("oauth_logout_url", context, account));
        edit.remove(getAccountedPrefKey("enforce_passcode", context, account));
        edit.commit();

        return rc;
    }

    public static void invalidateAuthToken(Context aContext, Account aMultiAccount, String anToken) {
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        String s = anToken;
        // When no token is given, the one cached for the account is invalidated instead.
        if (TextUtils.isEmpty(s)) {
            s = am.peekAuthToken(aMultiAccount, "com.valnoro.android.authenticator");
        }
        am.invalidateAuthToken("com.valnoro.android.authenticator", s );
    }

    /**
     * The overload with an options Bundle and a notifyAuthFailure flag exists from API level 14.
     * notifyAuthFailure is false, so no notification is shown when credentials are needed.
     */
    @TargetApi(14)
	private static AccountManagerFuture<Bundle> tokenForAPI14Above(
			WDAndroidAccountManager am, Account account) {

        return am.getAuthToken(account, "com.valnoro.android.authenticator", new Bundle(), false, null, null);

	}
	
	/**
	 * Older overload without an options Bundle, used below API level 14.
	 */
	private static AccountManagerFuture<Bundle> tokenForAPI13Below(
			WDAndroidAccountManager am, Account account) {
			return am.getAuthToken(account, "com.valnoro.android.authenticator", false, null, null);
	}

    /**
     * Registration check: true only if the exact Account, by name and type via equals, is
     * currently listed for this type. Null is never valid.
     */
    public static boolean isAccountValid(Context aContext, Account anAccount)
    {
        if (anAccount == null)
        {
            return false;
        }
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        Account[] accountList = am.getAccountsByType("com.valnoro.android.authenticator");
        if (accountList != null && accountList.length > 0)
        {
            for (Account account : accountList)
            {
                if (account.equals(anAccount))
                    return true;
            }
        }

        return false;
    }

    /**
     * Works only for the active account; any other account gets null. The SSO branch is chosen by
     * a password sentinel, and every other account goes through OAuthHelper.generateOAuthSession.
     */
    public static String refreshAuthToken(Context aContext, Account account)
    {
        if (!getActiveAccount(aContext).name.equals(account.name))
            return null;
        String token = null;
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        String password = am.getPassword(account);

        // An account whose stored password equals this literal gets its tokens through the GD
        // exchange below, not through OAuth.
        if(password.equals("DynamicsSSOAuth")) {
            synchronized (sDynamicsTokenLock) {
                // Reuses any non-null cached value that was obtained less than
                // MIN_TOKEN_LIFE_POSSIBLE ago.
                if (lastTokenReceivedFromDynamics != null && System.currentTimeMillis() - lastTokenReceivedFromDynamicsTime < MIN_TOKEN_LIFE_POSSIBLE) {
                    return lastTokenReceivedFromDynamics;
                }
                String server = ValnoroSDKUtils.getSharedPreferences(aContext).getString("last_used_server_url", "");

                if (server != null && server.toLowerCase().startsWith("https://")) {
                    server = server.substring("https://".length());
                }
                // Both fields are cleared so the loop below waits for a fresh callback instead of
                // seeing an old result.
                lastTokenReceivedFromDynamics = null;
                gdToken = null;

                // The callback may run on another thread. Success sets gdToken and failure sets
                // the error sentinel, and either one ends the polling loop.
                new GDUtility().getGDAuthToken("", server, new GDAuthTokenCallback() {

                    @Override
                    public void onGDAuthTokenSuccess(String gdToken) {
                        ValnoRoAccountManager.gdToken = gdToken;

                    }

                    @Override
                    public void onGDAuthTokenFailure(int errorCode, String errorMessage) {
                        lastTokenReceivedFromDynamics = ERROR_RECEIVING_TOKEN;
                    }
                });

                int attempts = 0;
                // Stops on success, on failure, or after MAX_ATTEMPTS_FOR_TOKEN sleeps. An
                // interrupted sleep is logged and still counts as an attempt.
                while (attempts < MAX_ATTEMPTS_FOR_TOKEN &&
                        gdToken == null && lastTokenReceivedFromDynamics == null) {
                    try {
                        Thread.sleep(WAIT_TIME_FOR_TOKEN_ATTEMPT);
                    } catch (InterruptedException e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                    attempts++;
                }

                // A timeout or a GD failure returns null without trying the exchange.
                if(gdToken == null)
                {
                    return null;
                }

                // Copied into an effectively final local so the anonymous Runnable can use it.
                final String finalServer = server;

                // exchange the Good token for a ValnoRo token on a separate thread and wait for it
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Adds the scheme back to the bare host read from preferences.
                        String valnoroUrl = "https://" + finalServer;

                        ValnoRoApiAnonymousClient valnoRoApiClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(valnoroUrl, aContext);
                        CreateValnoroTokenFromGoodTokenRequestJson request = new CreateValnoroTokenFromGoodTokenRequestJson();
                        request.setGoodToken(gdToken);
                        try {
                            // An SDK exception sets the error sentinel, and that value is what the
                            // method returns.
                            lastTokenReceivedFromDynamics = valnoRoApiClient.createValnoroTokenFromGoodToken(request).getToken();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            lastTokenReceivedFromDynamics = ERROR_RECEIVING_TOKEN;
                        }

                        // Only a real token is stored on the account, timestamped for
                        // invalidateTokenIfneeded, and given a cache time.
                        if(lastTokenReceivedFromDynamics != null && !lastTokenReceivedFromDynamics.equals(ERROR_RECEIVING_TOKEN)) {
                            am.setAuthToken(account, "com.valnoro.android.authenticator", lastTokenReceivedFromDynamics);
                            am.setUserData(account, "last_token_refresh_time", String.valueOf(System.currentTimeMillis()));
                            lastTokenReceivedFromDynamicsTime = System.currentTimeMillis();

                        }
                    }
                });

                t.start();
                try {
                    // join makes the exchange synchronous while the lock is still held, so
                    // concurrent SSO callers wait for it and then see its result through the cache
                    // check.
                    t.join();
                } catch (InterruptedException e) {
                    WDLog.getLog().printStackTrace(e);
                }

                return lastTokenReceivedFromDynamics;
            }
        }

        try
        {
            // Network and account errors are only logged and leave token null, so the caller
            // receives null.
            token = OAuthHelper.generateOAuthSession(aContext, am, account, password);
        } catch (NetworkErrorException e)
        {
            WDLog.getLog().printStackTrace(e);
        } catch (ValnoRoAccountException e1)
        {
            WDLog.getLog().printStackTrace(e1);
        }

        // Only a non-empty token is post-processed and timestamped. The timestamp is the start
        // point for the 90% lifetime check.
        if (!TextUtils.isEmpty(token))
        {
            token = preProcessToken(aContext, am, account, token);
            am.setUserData(account, "last_token_refresh_time", String.valueOf(System.currentTimeMillis()));
        }

        return token;
    }
    
    
	/**
	 * Throws ValnoRoAccountException for an account that is not registered. It invalidates a
	 * near-expiry token first so the account manager issues a fresh one. It then blocks on the
	 * future, and maps error entries in the result bundle to exceptions.
	 */
	public static String getAuthToken(Context aContext, Account anAccount)
			throws OperationCanceledException,
			AuthenticatorException, IOException, ValnoRoAccountException {
		WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
		if (!isAccountValid(aContext, anAccount))
		{
			throw new ValnoRoAccountException("Invalid account" + ((anAccount != null) ? anAccount.name : ""), false, ResultCode.ACCOUNT_ERROR);
		}

		invalidateTokenIfneeded(aContext, am, anAccount);

		AccountManagerFuture<Bundle> futureResult;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
		{
		   futureResult = tokenForAPI14Above(am, anAccount);
		} 
		else 
		{
		   futureResult = tokenForAPI13Below(am, anAccount);
		}
		
		// getResult blocks until the authenticator answers, and throws the declared cancel,
		// authenticator and IO exceptions.
		Bundle bundle = futureResult.getResult();
		if (bundle == null) 
		{
			// With no result bundle, the token cached on the account is returned after the same
			// post-processing.
			String token = am.peekAuthToken(anAccount, "com.valnoro.android.authenticator");
			return preProcessToken(aContext, am, anAccount, token);
		} 
		else 
		{
			String encEttedToken = bundle.getString("authtoken");
			String decryptedToken = encEttedToken;
            try {
                // Only the part before the first comma is decrypted; for example, "abc,xyz" gives
                // "abc".
                if (decryptedToken.contains(",")) {
                    int index = decryptedToken.indexOf(",");
                    decryptedToken = decryptedToken.substring(0, index);
                }
                // Newlines are removed before decryption. If decryption throws, the token keeps
                // its comma-trimmed raw value. A missing token makes contains throw, which leaves
                // decryptedToken null.
                decryptedToken = ValnoroSecureDataCrypter.getInstance().decryptString(aContext, decryptedToken.replaceAll("\\n", ""));
            } catch(Throwable t) {
                WDLog.getLog().debug(ValnoRoAccountManager.class, "Could not dec token");
            }
			// Error entries are read only when no token came back. ResultCode.valueOf needs
			// error_id to be an exact enum name.
			if (TextUtils.isEmpty(decryptedToken)
					&& bundle.containsKey("error_id")) {
				ResultCode resultCode = ResultCode.valueOf(bundle.getString("error_id"));
				String message = bundle.getString("error_message");
				
				if (ResultCode.INVALID_OAUTH_GRANT.equals(resultCode)) {
						throw new ValnoRoAccountException(message, true, ResultCode.INVALID_OAUTH_GRANT);
				} else if (ResultCode.ACCOUNT_ERROR.equals(resultCode)) {
					if (TextUtils.isEmpty(message)) {
						throw new ValnoRoAccountException("Invalid account"
								+ (anAccount != null ? anAccount.name : ""), false, ResultCode.ACCOUNT_ERROR);
					} else {
						throw new ValnoRoAccountException(message, true, ResultCode.ACCOUNT_ERROR);
					}
				} 
			}	
			// Other error codes fall through here, and the empty token is returned after
			// post-processing.
			return preProcessToken(aContext, am, anAccount, decryptedToken);
		}
	}

    private static String preProcessToken(Context aContext, WDAndroidAccountManager am, Account anAccount, String aToken)
    {
        // A device code is appended only for registered OAuth accounts whose token does not
        // already contain "device_code", so running this twice does not append it twice.
        if (isOAuthAccount(aContext, anAccount) && !aToken.contains("device_code"))
        {
             aToken = OAuthHelper.appendDeviceCode(aContext, am, anAccount, aToken);
        }

        return aToken;
    }

    /**
     * Invalidates the cached token once 90% of the time between its last refresh and its expiry
     * has passed. No timestamp means no check, and a number parse or decode error is ignored.
     */
    private static void invalidateTokenIfneeded(Context aContext, WDAndroidAccountManager am, Account anAccount)
    {
        String token = am.peekAuthToken(anAccount, "com.valnoro.android.authenticator");
        if (!TextUtils.isEmpty(token))
        {
            try
            {
                String lastTokenRefresh = am.getUserData(anAccount, "last_token_refresh_time");
                if (!TextUtils.isEmpty(lastTokenRefresh))
                {
                    long lLastTokenRefresh = Long.valueOf(lastTokenRefresh);

                    // share of the token's lifetime that has already passed
                    double percent = (System.currentTimeMillis() - lLastTokenRefresh) / (double)(getExpirationTimeMillis(token) - lLastTokenRefresh) * 100;

                    if (percent >= 90)
                    {
                        invalidateAuthToken(aContext, anAccount, token);
                    }
                }
            }catch (UnsupportedEncodingException | NumberFormatException e) {};
        }
    }

    private static long getExpirationTimeMillis(String aToken) throws UnsupportedEncodingException {
        // The greedy regex keeps the text after the last "expires=" up to the next "&". Example:
        // "sid=a&expires=2000&sig=z" gives "2000".
        aToken = aToken.replaceAll("^.+expires=", "").replaceAll("&.+$", "");
        aToken = URLDecoder.decode(aToken, "utf-8");

        // The value is in seconds and is multiplied to milliseconds, so 2000 becomes 2,000,000.
        // After URL decoding, only the digits after the last "=" are kept.
        return Long.valueOf(aToken.substring(aToken.lastIndexOf("=") + 1)) * 1000;
    }

    public static String getServerURL(Context aContext, Account aMultyAccount)
    {
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        // Returns the server_url user data, which may include the scheme depending on who wrote
        // it.
        return am.getUserData(aMultyAccount, "server_url");
    }

    public static Account replaceServerUrlForAccount(Context aContext, Account aMultyAccount, String aServerURL)
    {
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);
        // Changes only the stored server URL. The account name, and so its hash suffix, stays the
        // same.
        am.setUserData(aMultyAccount, "server_url", aServerURL);
        return aMultyAccount;
    }

    public static String getUserIdFromSession(String session) throws UnsupportedEncodingException
	{
		session = session.replaceAll("^.+user=", "").replaceAll("&.+$", "");
		return URLDecoder.decode(session, "utf-8");
	}

	public static boolean isPINSetupByUser(Context aContext, Account anEnableOnAccount)
	{
	    // Reads one global use_passcode flag, so the account argument does not change the result.
	    return ValnoroSDKUtils.getSharedPreferences(aContext).getBoolean("use_passcode", false);
	}

	public static byte[] getDefaultPasscode(Context aContext, Account anAccount)
	{
        try
        {
            // The bytes used as the "no PIN" passcode by setPin and removePIN. The method returns
            // null only if CHARSET is unsupported.
            return (new String("0000")).getBytes(CHARSET);
        } catch (UnsupportedEncodingException e)
        {
            WDLog.getLog().printStackTrace(e);
        }

        return null;
	}
	
	public static boolean verifyPIN(Context aContext, Account anAccount, byte[] aPasscode) {
		// Fails straight away when no hash is stored, so a device without a PIN never verifies.
		if (!isPasscodeSet(aContext)) {
			return false;
		}
		boolean ans = false;
		try {
            String storedPasscode = getStoredPasscode(aContext);
            String pin = new String(aPasscode, CHARSET);
			// Compares the stored string with the hash that HashUtils.getBcryptHash produces for
			// the PIN plus the fixed suffix. putPinInMemory builds its stored value from the same
			// input.
			ans = storedPasscode.equals(HashUtils.getBcryptHash((pin + "wdox").getBytes(CHARSET), aContext));
            if (!ans){ //fall back to an MD5 hash
                ans = storedPasscode.equals(HashUtils.getMD5HashHex(pin));
                if (ans){ //if it matches the MD5 hash, store it again as bcrypt
                    putPinInMemory(aContext, pin);
                }
            }
		} catch (UnsupportedEncodingException exc) {
			WDLog.getLog().printStackTrace(exc);
		} catch (NoSuchAlgorithmException exc) {
			WDLog.getLog().printStackTrace(exc);
		}
		if (ans) {
			// The crypter is initialised with the passcode only after a successful match.
			ValnoroSecureDataCrypter.getInstance().init(aContext, aPasscode);
		}
		return ans;
	}
	
	/**
	 * Re-keys the crypter from the default passcode to the new PIN through the non-verifying
	 * overload, then stores the PIN's hash. It returns false if re-keying fails.
	 */
	public static boolean setPin(Context aContext, Account anAccount, byte[] aPinToSetIn) {
		boolean ans = false;
		try {
			if (changePIN(aContext, anAccount, getDefaultPasscode(aContext, anAccount), aPinToSetIn, true)) {
				String pin = new String(aPinToSetIn, CHARSET);
                putPinInMemory(aContext, pin);
				ans = true;
			}
		} catch (UnsupportedEncodingException exc) {
			WDLog.getLog().printStackTrace(exc);
		}
		return ans;
	}

    public static boolean delPinFromMemory(Context aContext){
        // Removing the hash makes isPasscodeSet false, and verifyPIN then always fails.
        return ValnoroSDKUtils.getSharedPreferences(aContext).edit().remove("passcode").commit();
    }

    private static void putPinInMemory(Context aContext, String aPin) {
        // getBytes() uses the platform default charset, the same one named by CHARSET, so this
        // matches the bytes hashed in verifyPIN.
        String hashedPin = HashUtils.getBcryptHash((aPin + "wdox").getBytes(), aContext);
        ValnoroSDKUtils.getSharedPreferences(aContext).edit().putString("passcode", hashedPin).commit();
    }

    /**
     * Verifies the old passcode first; only then is the crypter re-keyed from the old to the new
     * passcode.
     */
    static boolean changePIN(Context aContext, Account anAccount, byte[] aPreviousPasscode, byte[] aNewPasscodeToSetIn) {
		if (!verifyPIN(aContext, anAccount, aPreviousPasscode)) {
			return false;
		}
		return ValnoroSecureDataCrypter.getInstance().onPasscodeChanged(aContext, aPreviousPasscode, aNewPasscodeToSetIn);
	}
	
	/**
	 * Re-keys without verifying the previous passcode. The boolean argument is not read.
	 */
	static boolean changePIN(Context aContext, Account anAccount, byte[] aPreviousPasscode, byte[] aNewPasscodeToSetIn, boolean IrsEnforce) {
		return ValnoroSecureDataCrypter.getInstance().onPasscodeChanged(aContext, aPreviousPasscode, aNewPasscodeToSetIn);
	}
	
	static boolean changePIN(Context aContext, Account anAccount, byte[] aNewPasscodeToSetIn) {
		byte[] oldPin = null;
		try {
            // Passes the bytes of the stored hash string as the previous passcode into the
            // verifying overload.
            oldPin = getStoredPasscode(aContext).getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			WDLog.getLog().printStackTrace(e);
		}
		return changePIN(aContext, anAccount, oldPin, aNewPasscodeToSetIn);
	}
	
	public static boolean resetPIN(Context aContext, Account anAccount, byte[] aNewPin, byte[] aConfirmPin) {
		boolean ans = false;
		// aConfirmPin is verified as the current PIN before the crypter moves to aNewPin. The new
		// hash is stored only after that succeeds.
		if (changePIN(aContext, anAccount, aConfirmPin,aNewPin)) {
			try {
                String pin = new String(aNewPin, CHARSET);
				putPinInMemory(aContext, pin);
				ans = true;
			} catch (UnsupportedEncodingException e) {
				WDLog.getLog().printStackTrace(e);
			}
		}
		return ans;
	}
	
	public static boolean removePIN(Context aContext, Account anAccount, byte[] aPreviousPasscode) {
		// Requires the current PIN, then re-keys the crypter back to the default passcode.
		if (!verifyPIN(aContext, anAccount, aPreviousPasscode)) {
			return false;
		}
		return ValnoroSecureDataCrypter.getInstance().onPasscodeChanged(aContext, aPreviousPasscode, getDefaultPasscode(aContext, anAccount));
	}

    public static String getStoredPasscode(Context aContext){
        // Uses the application context so the same preferences are read whatever Context is
        // passed.
        return ValnoroSDKUtils.getSharedPreferences(aContext.getApplicationContext()).getString("passcode", null);
    }

	public static boolean isPasscodeSet(Context aContext){
        return (getStoredPasscode(aContext) != null);
	}

    public static void forceSignout(Context aThis, Account anAccountToSignoutFrom)
    {
        // Only accounts with multi-server names are signed out this way; plain names return at
        // once.
        if (!isAccountOfMultyServerVersion(aThis, anAccountToSignoutFrom.name))
            return;

        WDLog.getLog().debug(ValnoRoAccountManager.class,"Force Sign out!!");
        Intent intent = new Intent();
        String packageName = "com.valnoro.android";
        String className = "com.valnoro.android.activity.LogoutActivity";
        // Starts the logout activity by explicit package and class name.
        intent.setComponent(new ComponentName(packageName, className));

        if (anAccountToSignoutFrom != null)
        {
            Account[] activeAccountList = getActiveAccountList(aThis);

            int count = (activeAccountList != null ? activeAccountList.length : 0);
            // The account is passed only when more than one account exists; with a single account
            // the activity gets no account extra.
            if (count > 1)
                intent.putExtra("account_to_logout_from", anAccountToSignoutFrom);
        }

        // NEW_TASK is required when startActivity is called from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        aThis.startActivity(intent);
    }

    public static String getUserIdFromSession(Context aContext, Account aMultiAccount) throws UnsupportedEncodingException {
        if (aMultiAccount == null)
            return null;
        String userId = null;
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);

        String token = am.peekAuthToken(aMultiAccount, "com.valnoro.android.authenticator");
        // Prefers the user id parsed from the cached session token, and falls back to the mail
        // part of the account name when no token is cached.
        if (!TextUtils.isEmpty(token))
        {
            userId = getUserIdFromSession(token);
        } else
        {
            userId = getMailFromAccountName(aContext, aMultiAccount.name);
        }

        return userId;
    }

    public static boolean isOAuthAccount(Context aContext, Account aMultyAccount)
    {
        if (aMultyAccount == null)
            return false;

        // An account that is no longer registered is reported as non-OAuth, because its user data
        // can no longer be read.
        if (!ValnoRoAccountManager.isAccountValid(aContext, aMultyAccount))
            return false;

        boolean isOauth = false;
        WDAndroidAccountManager am = WDAndroidAccountManager.get(aContext);

        String authType = am.getUserData(aMultyAccount, "authType");
        if (authType != null && (authType.equals(AuthConstants.AuthType.OAUTH.name()) == true))
            isOauth = true;

        return isOauth;
    }

    public static boolean isGoodAccount(Context aContext, Account aMultyAccount) {
        return mIsGoodAccount;
    }

    /**
     * Reads the active account's authentication_method preference.
     */
    public static boolean isAuthenticationMethodNeedsCreds(Context aContext)
    {
        String credMode = ValnoroSDKUtils.getSharedPreferences(aContext).getString(getAccountedPrefKey("authentication_method", aContext), "");

        // Uses substring checks, so any value containing ADFS, KERBEROS or UP counts. The empty
        // default gives false.
        return credMode.contains("ADFS") || credMode.contains("KERBEROS") || credMode.contains("UP");
    }

    public static void saveServerProperties(Context aThis, Account aMultiAccount, ServerProperties aServerProperties)
    {
        // Nothing is written without a version and a revision.
        if (aServerProperties == null || TextUtils.isEmpty(aServerProperties.getServerVersion()) || aServerProperties.getServerRevision() == null)
            return;

        FileOutputStream fos = null;
        try
        {
            File file = new File(aThis.getFilesDir() + File.separator + getServerPropertiesFileName(aMultiAccount, aThis));
            // Writes only to a file that already exists; getServerProperties creates the empty
            // file on its first read.
            if (!file.exists())
                return;

            fos = new FileOutputStream(file);

            // Overwrites the file with "version,revision,appliance", e.g. "5.1,42,true", in the
            // format getServerProperties parses.
            fos.write((aServerProperties.getServerVersion() +
                    "," + Integer.valueOf(aServerProperties.getServerRevision()) +
                    "," + aServerProperties.isAppliance()).getBytes());
        } catch (FileNotFoundException e)
        {
            WDLog.getLog().printStackTrace(e);
        } catch (IOException e)
        {
            WDLog.getLog().printStackTrace(e);
        } finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                } catch (IOException e)
                {

                }
            }
        }
    }

    /**
     * Reads the per-account properties file and returns null when it is missing, empty or not in
     * the expected three-field form. A missing file is created empty so that saveServerProperties
     * can write to it later.
     */
    public static ServerProperties getServerProperties(Context aThis, Account aMultiAccount)
    {
        ServerProperties serverProperties = null;
        FileInputStream fis = null;

        try
        {
            File file = new File(aThis.getFilesDir() + File.separator + getServerPropertiesFileName(aMultiAccount, aThis));
            if (!file.exists())
            {
                file.delete();
                file.createNewFile();
                return null;
            }

            // Reads in 2048-byte chunks and decodes each chunk with the platform default charset.
            byte[] buffer = new byte[2048];
            fis = new FileInputStream(file);

            StringBuffer stringBuffer = new StringBuffer("");
            int bytesRead;
            while ((bytesRead = fis.read(buffer)) != -1)
                stringBuffer.append(new String(buffer, 0, bytesRead));

            if (stringBuffer.length() > 0)
            {
                String fileContent = stringBuffer.toString();
                String[] splitValues = fileContent.split(",");
                // Needs exactly three non-empty fields. Example: "5.1,42,true" gives version
                // "5.1", revision 42 and appliance true, while a version containing a comma gives
                // four fields and null.
                if (splitValues.length == 3 && !TextUtils.isEmpty(splitValues[0]) && !TextUtils.isEmpty(splitValues[1]) && !TextUtils.isEmpty(splitValues[2]))
                {
                    serverProperties = new ServerProperties();

                    serverProperties.setServerVersion(splitValues[0]);
                    serverProperties.setServerRevision(Integer.valueOf(splitValues[1]));
                    serverProperties.setAppliance(Boolean.valueOf(splitValues[2]));
                }
            }

        } catch (FileNotFoundException e)
        {
            WDLog.getLog().printStackTrace(e);
        } catch (IOException e)
        {
            WDLog.getLog().printStackTrace(e);
        } finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            } catch (IOException e)
            {

            }
        }

        return serverProperties;
    }

    public static Account getWWWAccount(Context aThis)
    {
        Account[] activeAccounts = getActiveAccountList(aThis);
        for (int i = 0; i < activeAccounts.length; i++)
        {
            // Returns the first account whose name contains the www host of the service domain, or
            // null if none does.
            if (activeAccounts[i].name.contains("www.docs-service.example"))
                return activeAccounts[i];
        }

        return null;
    }

    public static void removeAccount(Context context, Account account)
    {
        WDAndroidAccountManager am = WDAndroidAccountManager.get(context);
        // Removes the account with no callback or handler, so the caller is not told when removal
        // finishes.
        am.removeAccount(account, null, null);
    }

    public static void saveFPEncryptedValueInSp(Context aContext, String aValueToSave)
    {
        // One global key holds the value for all accounts; the other encStr helpers below read,
        // test and remove that same key.
        ValnoroSDKUtils.getSharedPreferences(aContext).edit().putString("encStr", aValueToSave).commit();
    }

    public static String getFPEncryptedValueFromSp(Context aContext)
    {
        return ValnoroSDKUtils.getSharedPreferences(aContext).getString("encStr", null);
    }

    public static boolean hasFPEncryptedValueInSp(Context aContext)
    {
        return ValnoroSDKUtils.getSharedPreferences(aContext).contains("encStr");
    }

    public static void removeFPEncryptedValueFromSp(Context aContext)
    {
        ValnoroSDKUtils.getSharedPreferences(aContext).edit().remove("encStr").commit();
    }

    /**
     * The cache window in refreshAuthToken: an SSO token obtained less than this many ms ago is
     * reused instead of fetched again.
     */
    public static final int MIN_TOKEN_LIFE_POSSIBLE = 60000; //1 min in milliseconds

}
