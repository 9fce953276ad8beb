/*
 * Decides where the app goes when it starts and then hands off to another screen. onCreate runs
 * init directly unless GDUtils.isFenveRaApp is true; onAuthorized always goes through ssoLogin,
 * which either hands a server-issued token to OAuthActivity or falls back to init. init leads to
 * getLongUriFromData, then initAferGetLongUriFromData, then handle_Link_Account_List (at once, or
 * after the PIN or subdomain-selection result), then handleLinkAndStartList, which branches into
 * the with-account and no-account flows. The steps share mDocumentUri (rewritten several times on
 * the way), mAccount, mUserDetails and the single mProgress dialog slot. Network work runs in
 * AsyncTasks whose onPostExecute usually starts the next activity and finishes this one.
 */
package com.valnoro.android.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.file.FileInputStream;
import com.solmetro.gd.file.FileOutputStream;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.activity.base.ValnoRoActivityListener;
import com.valnoro.android.adapter.NavigationListAdapter;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.storage.db.DBMigrator;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.CommonMenuHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClientFactory;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.impl.DocumentLinkHandler;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.api.sdk.json.AccountCreationStatusRequestJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.InvitationMessagesInfoJson;
import com.valnoro.api.sdk.json.ListExternalConnectorsResultJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsRequestJson;
import com.valnoro.api.sdk.json.ListUserAvailableSubdomainsResponseJson;
import com.valnoro.api.sdk.json.UrlJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class LaunchActivity extends GoodActivity implements ValnoRoActivityListener, GDStateListener
{

    /**
     * Request code for SelectAccountAfterSubDomainSeparationActivity; onActivityResult continues
     * the launch for this code whatever result code comes back.
     */
    public static final Integer SUBDOMAIN_SEPARATION = 5;
    /**
     * Intent extra key that asks this activity to start the add-account flow; onNewIntent and
     * initAferGetLongUriFromData read the same literal key.
     */
    public static final String ADD_USER_ACCOUNT = "ADD_USER_ACCOUNT";

    private static final Class TAG = LaunchActivity.class;
    /**
     * Static, so it keeps its value across instances in one process; ssoLogin sets it after a
     * successful token handoff so a later launch does not repeat the exchange, and setDisableSSO
     * lets other code switch SSO off.
     */
    private static boolean disableSSO = false;
    /**
     * Request code passed with the WRITE_EXTERNAL_STORAGE request in the shared-file path and
     * matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_READ_EXTERNAL_STORAGE = 1111;

    /**
     * At most one link-resolution task runs at a time: handleLinkAndStartListWithAccount starts a
     * new one only when this is null or not RUNNING, and onPause/onResume hide and show its
     * dialog.
     */
    private DocumentLinkHandlerTask mDocumentLinkHandlerTask;
    private DocumentLinkHandler mDocumentLinkHandler;
    private ProgressDialog mProgress;
    private AlertDialog mAlertDialog;
    /**
     * Written by DocumentLinkHandlerTask.doInBackground and read by its onPostExecute to choose
     * the error dialog or redirect; null means no code was recorded.
     */
    private ResultCode mServerErrrorCode = null;
    private Account mAccount;
    /**
     * The link being handled. It starts as the intent data and is then rewritten by short-URL
     * expansion, "#" insertion, cag removal, subdomain correction and folder-UUID resolution, so
     * each step sees the result of the previous ones.
     */
    private Uri mDocumentUri;
    /**
     * Set by DocumentLinkHandlerTask when any step fails; onPostExecute resets it after showing
     * the error so a later run of the task starts clean.
     */
    private boolean isErrorOccured = false;

    /**
     * Filled by DocumentLinkHandlerTask and passed on as the "document_detail" extra; processLink
     * uses null to mean the linked document could not be resolved.
     */
    public FolderOrDocument mDocumentDetails = null;
    /**
     * Filled lazily by several background tasks (cache first, then server) and forwarded as the
     * "user_detail" extra whenever it is non-null.
     */
    public UserDataJson mUserDetails = null;

    /**
     * True while the passcode still has to be entered; onResume then hands control to
     * PasscodeHelper instead of resuming the link task, and a successful PIN result clears it.
     */
    private boolean isOperationPaused = true;

    /**
     * Set when the user's abilities require a PIN outside an MDM environment; processLink then
     * insists on a passcode before opening anything.
     */
    private boolean mLinkDocumentIsPinRequired = false;

    /**
     * Read by the error-handler thread before it shows the expired-token flow; writes go through
     * enableRefreshToken so they reach that thread in message order.
     */
    boolean enableRefreshToken = true;

    /**
     * Monitor used to block createAsyncErrorCatcherIfNeeded until the error thread has published
     * mErrorHandler.
     */
    private Object lockObject = new Object();
    private CallFromLink mCalledFromLinkInfo = CallFromLink.NONE;

    /**
     * Two-step state for returning from ShowLinkInfoActivity: onActivityResult sets
     * AFTER_ON_RESULT, the onResume that follows moves it to AFTER_ON_RESUME, and the next
     * onResume reruns handle_Link_Account_List and goes back to NONE.
     */
    private enum CallFromLink {NONE, AFTER_ON_RESULT, AFTER_ON_RESUME}

    /**
     * Looper thread created once per instance; its Handler receives the API error messages sent
     * through ValnoRoApiManager.
     */
    private Thread errorThread = null;
    private Handler mErrorHandler;
    private boolean handlingFileShareInGoodApp = false;
    /**
     * Reset to SUCCESS at the start of linkHandleOnOtherAccount and compared in its onPostExecute
     * to choose between the error dialog and a new link task.
     */
    private ResultCode lastResult = ResultCode.SUCCESS;

    /**
     * Lets other code skip the SSO token exchange; because the field is static it affects every
     * later instance in the process.
     */
    public static void setDisableSSO(boolean disableSSO) {
        LaunchActivity.disableSSO = disableSSO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sanity check
        try {
            // check if the application already open
            if ((getIntent().getExtras()==null || getIntent().getExtras().getString("oauth_success")==null) && getIntent().getData()==null) {
                ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
                List<ActivityManager.RunningTaskInfo> services = activityManager.getRunningTasks(10);
                for (ActivityManager.RunningTaskInfo service : services) {
                    if (service.baseActivity.getShortClassName().equalsIgnoreCase(".authenticator.ValnoRoAuthActivity")) {
                        finish();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }


        // For FenveRa apps init is deferred; onAuthorized starts the flow through ssoLogin once
        // authorization completes.
        if(!GDUtils.isFenveRaApp(this)) {
            init();
        }
    }

    /**
     * Tries the token exchange only when no active account exists and SSO is not disabled. Every
     * failing path (no server, token failure, empty token, exception) falls back to init, so the
     * normal launch always goes on.
     */
    private void ssoLogin () {
        if ((ValnoRoAccountManager.getActiveAccountList(this).length==0) && !disableSSO) {
            final String finalWorkspacesServer = GDUtils.getWorkspacesServerFromDynamics();
            if (finalWorkspacesServer != null) {
                GDUtility gdUtility = new GDUtility();
                gdUtility.getGDAuthToken("", finalWorkspacesServer, new GDAuthTokenCallback() {
                    @Override
                    public void onGDAuthTokenSuccess(String token) {
                        try {
                            // Marks the SDK as running in the Dynamics mode before the anonymous
                            // client for the workspaces server is built.
                            Util.setIsDynamicsApp(true);

                            final ValnoRoApiAnonymousClient valnoRoApiAnonymousClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + finalWorkspacesServer, LaunchActivity.this);
                            final CreateValnoroTokenFromGoodTokenRequestJson createValnoroTokenFromGoodTokenRequestJson = new CreateValnoroTokenFromGoodTokenRequestJson();
                            createValnoroTokenFromGoodTokenRequestJson.setGoodToken(token);
                            // The exchange runs on the thread pool, and the get() below makes this
                            // callback wait for its result; an SDK error yields null, which leads
                            // to init.
                            AsyncTask<Void, Void, String> createValnoroTokenFromGoodTokenAsyncTask = new AsyncTask<Void, Void, String>() {
                                @Override
                                protected String doInBackground(Void... voids) {
                                    try {
                                        return valnoRoApiAnonymousClient.createValnoroTokenFromGoodToken(createValnoroTokenFromGoodTokenRequestJson).getToken();
                                    } catch (ValnoroSDKException e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                }
                            };
                            String valnoroToken = createValnoroTokenFromGoodTokenAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                            // A non-empty token is passed to OAuthActivity with the https server
                            // URL. disableSSO is set so that later instances in this process skip
                            // the exchange, and this activity finishes.
                            if (valnoroToken != null && !valnoroToken.equals("")) {
                                Intent newIntent = new Intent(LaunchActivity.this, OAuthActivity.class);
                                newIntent.putExtra("DynamicsSSOAuth", valnoroToken);
                                newIntent.putExtra("server_url", "https://" + finalWorkspacesServer);
                                startActivity(newIntent);
                                disableSSO = true;
                                finish();
                            } else {
                                init();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            init();
                        }
                    }

                    @Override
                    public void onGDAuthTokenFailure(int errorCode, String errorMessage) {
                        init();
                    }
                });
            } else {
                init();
            }
        }
        else {
            init();
        }
    }

    /**
     * Detects accounts that survived while the database is gone. It applies only to launches
     * without a data URI, needs at least one active account, and returns true when
     * ValnoRoComponentManager.dbExists reports no database.
     */
    private boolean deviceSettingsStorageClearDetected() {
        if(getIntent()!=null && getIntent().getData()==null) {
            Account[] account = ValnoRoAccountManager.getActiveAccountList(this);
            if (account != null && account.length > 0) {
                if (!ValnoRoComponentManager.dbExists(this)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prepares global state, then either forwards an OAuth redirect or goes on to resolve the
     * link. The order matters: the storage-clear wipe must run before the notification manager and
     * link handling touch account data.
     */
    private void init() {

        // Cleared so that later steps know no cached session is loaded yet; startListActivity
        // shows its progress dialog only while this is false and passes it to
        // getValnoRoApiManager.
        NetworkHelper.setIsAppInit(false);

        handleWhatsNewOnUpgradeFromOldVersions(this);

        boolean isGood = GDUtils.isFenveRaApp(this);

        // Dynamics apps log through WDLog unless logcat use is configured
        WDLog.setDynamicsApp(isGood && !Boolean.valueOf(getString(R.string.use_logcat)));

        Util.setIsDynamicsApp(isGood);
        Util.setIsDynamicsAppOnLocalEnv(GDUtils.isFenveRaAppOnLocalEnv(this));

        // In case the system settings->application manager->clear storage was clicked.
        if (deviceSettingsStorageClearDetected()) {
            // Removes the stale accounts and any leftover data so that the launch continues as a
            // first run.
            ValnoroSDKUtils.removeAllAccounts(this);
            ValnoroSDKUtils.clearApplicationData(this);
        }
        // Called only to create the notification manager singleton early; the returned instance is
        // not kept.
        ValnoroNotificationManager.getInstance(this);
        // OAuth
        if (getIntent() != null && getIntent().getData() != null && getIntent().getData().getQueryParameter("code") != null) {
            String code = getIntent().getData().getQueryParameter("code");
            try {
                Class oauthActivity = Class.forName("com.valnoro.android.authenticator.oauth.OAuthActivity");
                Intent newIntent = new Intent(LaunchActivity.this, oauthActivity);
                newIntent.putExtra("code", code);
                startActivity(newIntent);
                return;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        }

        // Continues asynchronously when the link is shortened, otherwise directly, and in both
        // cases ends in initAferGetLongUriFromData.
        getLongUriFromData();
    }

    private void initAferGetLongUriFromData()
    {
        // isUnLockLink may open the link in a browser and finish; in that case nothing else here
        // must run.
        if (isUnLockLink())
            return;

        // Account pages served under "/ngdox/oauth" (activate, unlock, forgotPassword) are opened
        // in an external browser instead of being handled in the app.
        if (mDocumentUri != null && mDocumentUri.toString().contains("/ngdox/oauth") &&
                (mDocumentUri.toString().contains("/up/activate") || mDocumentUri.toString().contains("/up/unlock") || mDocumentUri.toString().contains("/forgotPassword"))) {
            ValnoroSDKUtils.openInExternalBrowser(mDocumentUri, LaunchActivity.this);
            finish();
            return;
        }

        // getInt returns 0 when the extra is missing, so "< 0" also tests that a tour choice is
        // present. Sign-in choices open the login, register choices open sign-up, and any other
        // negative value finishes.
        if (getIntent().getExtras() != null && getIntent().getExtras().getInt("firstTimeSelection") < 0) {
            switch (getIntent().getExtras().getInt("firstTimeSelection")) {
                case FirstTimeMobileTourActivity.FIRST_TIME_TOUR_RESULT_SIGN_PERSONAL:
                case FirstTimeMobileTourActivity.FIRST_TIME_TOUR_RESULT_SIGN_ENTERPRISE:
                    createAccount(false, false);
                    break;
                case FirstTimeMobileTourActivity.FIRST_TIME_TOUR_RESULT_REGISTER_PERSONAL:
                case FirstTimeMobileTourActivity.FIRST_TIME_TOUR_RESULT_REGISTER_ENTERPRISE:
                    createAccount(true,false);
                    break;
                default:
                    finish();
                    break;
            }

        }

        // An add-account request starts the login and finishes at once; the account result arrives
        // through the onAccountAdded callback.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("ADD_USER_ACCOUNT")) {
            createAccount(false,false);
            finish();
            return;
        }
        //Prevent screenshots
        ValnoroSDKUtils.blockScreenshots(this);

        // The global error handler must exist before any API call below so that ValnoRoApiManager
        // can report expired tokens and denials.
        createAsyncErrorCatcherIfNeeded();

        // let's make sure to continue with uploads
        UploadManager.getUploadManager(this).setUploadState(UploadManager.UploadState.ACTIVE);

        // With an uninitialized crypter and a passcode to ask for, the flow waits: onResume hands
        // control to PasscodeHelper, and a successful PIN result in onActivityResult calls
        // handle_Link_Account_List.
        if (!ValnoroSecureDataCrypter.getInstance().isInitialized() && PasscodeHelper.shouldAskForPasscode(this)) {
            // we haven't asked for the passcode yet, let's do it.
            isOperationPaused = true;
        } else {
            isOperationPaused = false;
            handle_Link_Account_List();
        }
    }

    private void handleWhatsNewOnUpgradeFromOldVersions(Context context){
        // Runs only while "what_is_new_version" is unset. It scans the databases directory,
        // reached as a sibling of the files directory, for a database whose name does not start
        // with "http"; errors are logged and ignored.
        if (ValnoroSDKUtils.getSharedPreferences(this).getString("what_is_new_version", null) == null) {
            try {
                File dbFolder = new File(context.getFilesDir().getAbsolutePath() + "/../databases");
                boolean isExsistServerDb = false;
                if (dbFolder != null && dbFolder.list() != null && dbFolder.list().length > 0) {
                    for (String db:dbFolder.list()) {
                        if (!db.startsWith("http")) {
                            isExsistServerDb = true;
                            break;
                        }
                    }
                }
                if (isExsistServerDb)
                    ValnoroSDKUtils.getSharedPreferences(this).edit().putString("what_is_new_version", null).commit();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private void cleanAppDataIfRequired() {

        boolean isActiveAccountExists = false;

        try {
            Account[] account = ValnoRoAccountManager.getActiveAccountList(this);
            if (account != null && account.length > 0) {
                isActiveAccountExists = true;
            }
        } catch (Exception e) {
            System.out.print("Couldn't get account info - " + e.getMessage());
        }

        if (!isActiveAccountExists) {
            File wdFiles = new File(getFilesDir().getParent() + "/databases");
            if (wdFiles.exists()) {
                ValnoroSDKUtils.clearApplicationData(this);

            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only add-account requests are handled here. Because setIntent is not called, getIntent()
        // still returns the original launch intent, so a link from that launch can still be found.
        // A link with "createAccount=true" opens sign-up without the passcode suggestion.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("ADD_USER_ACCOUNT")) {
            if (mDocumentUri == null)
                mDocumentUri = getIntent().getData();
            if (mDocumentUri != null && mDocumentUri.toString().contains("createAccount=true"))
                createAccount(true, true);
            else
                createAccount(false, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // && binds tighter than ||, so this reads as (PIN request code and success) or
        // SUBDOMAIN_SEPARATION; the subdomain case resumes whatever result code it gets.
        if (((requestCode == PINLockActivity.PIN_VALIDATE) || (requestCode == PINLockActivity.PIN_INITIAL_SET)) && resultCode == PINLockActivity.PASSCODE_RESULT_SUCCESS || requestCode == SUBDOMAIN_SEPARATION) {
            isOperationPaused = false;
            handle_Link_Account_List();
        }
        // Register or sign-in from the link info screen creates an account, skipping the passcode
        // suggestion when a link is pending; the tour choice returns without finishing, and every
        // other result finishes. CallFromLink makes the second onResume rerun the launch flow.
        if (requestCode == ShowLinkInfoActivity.LINK_INFO_RESULT) {
            mCalledFromLinkInfo = CallFromLink.AFTER_ON_RESULT;
            switch (resultCode) {
                case ShowLinkInfoActivity.LINK_INFO_RESULT_REGISTER:
                    createAccount(true, mDocumentUri != null);
                    break;
                case ShowLinkInfoActivity.LINK_INFO_RESULT_SIGN_IN:
                    createAccount(false, mDocumentUri != null);
                    break;
                case ShowLinkInfoActivity.LINK_INFO_RESULT_TOUR:
                    startFirstTimeTour(this);
                    return;
            }
            finish();
        }
    }

    /**
     * Normalizes the link URL (mDocumentUri) and continues with the active account,
     * the first time tour or the account creation for the link.
     */
    private void handleLinkAndStartList() {

        // The passcode notification is no longer needed once the launch flow has passed the
        // passcode step.
        NotificationUtils.removeNotification(this, NotificationUtils.NOTIFICATION_PASSCODE_ID);

        // Insert "#" after "/ngdox" in links that don't have it yet
        if (mDocumentUri != null) {
            String strUrl = mDocumentUri.toString();
            if (strUrl.contains("/ngdox") && !strUrl.contains("/ngdox/s/")
                    && !strUrl.contains("/ngdox/#")) {
                strUrl = strUrl.replace("/ngdox", "/ngdox/#");
                mDocumentUri = Uri.parse(strUrl);
            }
        }

        // Checked again after normalization, since this method can also be reached from the
        // migration, permission and link-info paths.
        if (isUnLockLink())
            return;

        // With an active account the link, file share or plain launch is handled for it; with
        // neither account nor link the tour starts; a link without an account leads to account
        // creation for that link's server.
        mAccount = ValnoRoAccountManager.getActiveAccount(this);
        if (mAccount != null)
            handleLinkAndStartListWithAccount();
        else if (mDocumentUri == null) {
            if(!GDUtils.isFenveRaApp(this)) {
                // Notifies observers of the document provider's roots URI so that they query
                // again.
                getContentResolver().notifyChange(DocumentsContract.buildRootsUri("com.valnoro.android.service.provider.files"), null);
            }
            startFirstTimeTour(this);
        } else
            handleLinkAndStartListNoAccount();
    }

    /**
     * Handles the active account in three cases: a file shared from another app, an app link in
     * mDocumentUri, or a plain launch that warms up cached data and opens the list.
     */
    private void handleLinkAndStartListWithAccount() {
        if (DocumentLinkHandler.isFileLink(getIntent().getAction())) {

            // in case this is a File share from other app
            // or a Good BG to Valnoro with auth token
            try {
                // Sharing into the app is blocked unless GDUtils allows uploads from local storage
                // or the intent carries a true "gdContext" extra.
                if (!GDUtils.isUploadFromLocalStorageAllowed(this) && (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("gdContext"))) {

                    // Local Exported applications are permitted to share (copy to) ValnoRo. But the
                    // GD App must have a valid syntactically user.
                    Toast.makeText(this, getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
                    finish();
                    return ;
                }
                else {

                    // URIs are taken in this order: the EXTRA_STREAM list, then the single
                    // EXTRA_STREAM, then mDocumentUri, then (API 16 and above) the text of each
                    // ClipData item parsed as a URI. The list may end up empty.
                    Uri uriFile = null;
                    List<Uri> uriList = null;
                    try {
                        uriFile = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }
                    try {
                        uriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    } catch (Exception e){
                        WDLog.getLog().printStackTrace(e);
                    }

                    if (uriList == null){
                        uriList = new ArrayList<Uri>();
                        if (uriFile == null) {
                            if(mDocumentUri == null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                    if(getIntent().getClipData() != null) {
                                        for (int i = 0; i < getIntent().getClipData().getItemCount(); i++) {
                                            if(getIntent().getClipData().getItemAt(i) != null && getIntent().getClipData().getItemAt(i).getText() != null){
                                                uriList.add(Uri.parse(getIntent().getClipData().getItemAt(i).getText().toString()));
                                            }
                                        }
                                    }

                                }
                            }
                            else{
                                uriList.add(mDocumentUri);
                            }
                        } else {
                            uriList.add(uriFile);
                        }
                    }

                    // A "from_home_page" launch sends the copied files to HomePageActivity instead
                    // of WorkspaceListActivity.
                    startListActivity((getIntent().getExtras() != null && getIntent().getExtras().getBoolean("from_home_page")) ? true : false, this, mAccount, uriList);
                }
            } catch (GDNotAuthorizedError e) {
                // A GDNotAuthorizedError ends the share handling here without finishing or
                // navigating.
                handlingFileShareInGoodApp = true;
            }
        } else if (mDocumentUri != null) {

            mDocumentLinkHandler = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(this, mAccount);
            // A permission-request notification opens the approval screen directly, without
            // resolving the link.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("permission_request")) {
                BaseJson permission_request = (BaseJson) getIntent().getExtras().get("permission_request");
                String workspace = (String) getIntent().getExtras().get("workspace");
                managePermissionRequestAction(permission_request, workspace);
                finish();
                return;
            } else if (mDocumentLinkHandler.isPermissionRequestsLink(mDocumentUri)) {
                // The drawer selection is reset when it already points at permission requests, so
                // the list opens fresh on that view.
                if (NavigationListAdapter.getItemSelected() != null && NavigationListAdapter.getItemSelected().getItemType() == DrawerItem.DrawerItemType.PERMISSION_REQUESTS) {
                    NavigationListAdapter.resetItemSelected();
                }
                openList("permission_requests_list", mAccount);
                finish();
                return;
            }

            // A resolution task already in progress is left alone, so two tasks never write
            // mDocumentUri or the shared dialogs at the same time.
            if ((mDocumentLinkHandlerTask == null) || (mDocumentLinkHandlerTask.getStatus() != AsyncTask.Status.RUNNING)) {

                if (mDocumentLinkHandler.validateUri(mDocumentUri) || mDocumentUri.toString().endsWith("/ngdox/#/")) {

                    if (mDocumentUri.toString().startsWith("valnoro://"))
                        mDocumentUri = Uri.parse(mDocumentUri.toString().replace("valnoro://", "https://"));

                    // If the link's server belongs to another stored account, the user is asked to
                    // switch to it before the link is resolved.
                    Account account = mDocumentLinkHandler.getLinkToDifferentExistingAccount(this, mDocumentUri);
                    if (account != null) {
                        confirmServerSwitch(this, mDocumentLinkHandler.extractServerFromUrl(mDocumentUri), account);
                    } else {
                        // When copying into the app is blocked and the launch did not come with a
                        // true "gdContext" extra, the link is refused with a toast.
                        if(GDUtils.isGoodBlockCopyToApp(this) && (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("gdContext"))){
                            Toast.makeText(this, getString(R.string.external_repository_user_not_found), Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else {
                            mDocumentLinkHandlerTask = new DocumentLinkHandlerTask();
                            mDocumentLinkHandlerTask.execute();
                        }
                    }
                } else if (mDocumentUri.toString().endsWith("/invalidShortenUrl/")) {
                    DocumentLinkHandlerTask documentLinkHandlerTask = new DocumentLinkHandlerTask();
                    documentLinkHandlerTask.showLinkHandlingAlertMessage(this, getString(R.string.short_url_invalid_title), getString(R.string.short_url_invalid_message), true);
                } else {
                    // Links ending in "/documents" go straight to the list. Other unrecognized
                    // links show an "invalid link" toast, except in FenveRa apps, where
                    // openInBrowser and afterPasswordChange links restart sign-in and any other
                    // link opens in an external browser.
                    if (!mDocumentUri.toString().endsWith("/documents")) {

                        // Hard link
                        if (GDUtils.isFenveRaApp(LaunchActivity.this)) {
                            if (mDocumentUri.toString().contains("/openInBrowser") || mDocumentUri.toString().contains("/afterPasswordChange")) {
                                ValnoRoAuthActivity.startActivity(this, true);
                            } else
                                ValnoroSDKUtils.openInExternalBrowser(mDocumentUri, LaunchActivity.this);
                            return;
                        }

                        Toast.makeText(this, getText(R.string.Invalid_doc_link), Toast.LENGTH_LONG).show();
                    }
                    startListActivity(this, mAccount);
                }
            }
        } else {
            //No Link

            ValnoroSingleton.setAllWorkspaces(null);

            NavigationListAdapter.clearSelections();

            //retrieve the external repositories list
            ValnoroSingleton.setExternalRepositories(null);

            // A server properties file means the account was used before, so the cached data is
            // warmed up here. isAccountChanged ends true only when a cache client exists and the
            // cached workspace list has items; otherwise the init flag is cleared and cached
            // components are torn down, so startListActivity loads from scratch.
            File serverPrefsFile = new File(getFilesDir() + File.separator + ValnoRoAccountManager.getServerPropertiesFileName(mAccount, this));
            if (serverPrefsFile.exists()) {
                boolean isAccountChanged = true;
                NetworkHelper.setIsAppInit(true);
                ValnoroSecureDataCrypter dataCrypter = ValnoroSecureDataCrypter.getInstance();
                if (!dataCrypter.isInitialized()) {
                    // The crypter key is the stored passcode's bytes when a passcode is set,
                    // otherwise the account's default passcode; the same rule applies in
                    // startListActivity.
                    dataCrypter.init(this, ValnoRoAccountManager.isPasscodeSet(this) ? ValnoRoAccountManager.getStoredPasscode(this).getBytes() : ValnoRoAccountManager.getDefaultPasscode(this, mAccount));
                }

                ValnoRoApiClient apiClient = null;
                try
                {
                    apiClient = ValnoRoComponentManager.getValnoRoApiManager(this, mAccount, true).getCacheOnlyApiClient();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
                if (apiClient != null) {
                    try
                    {
                        // External repositories are read from the cache only; a failure here is
                        // logged and does not affect the workspace check after it.
                        try
                        {
                            ValnoRoApiClient cacheOnlyApiClient = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient();

                            ListSimpleDataExternalRepositoriesSettingsJson listExternalRepositoriesRequestJson = new ListSimpleDataExternalRepositoriesSettingsJson();
                            Set<ExternalRepositoryType> listExternalRepositoriesRequestJsonExternalRepositoryTypes = new HashSet<ExternalRepositoryType>();

                            // Let's ask for all the types of external repos that Android supports.
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.CMIS);
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.GEMS_CMIS);
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.GEMS_CMIS_ONLINE);
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.GEMS_ONE_DRIVE);
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT);
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.GEMS_SHAREPOINT_ONLINE);
                            listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.SHAREPOINT_V30);

                            // The iManage, iManage cloud and Dropbox types are requested only when
                            // ServerDependentValues has an entry for them.
                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE) != null) {
                                listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.IMANAGE);
                            }

                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_IMANAGE_CLOUD) != null) {
                                listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.IMANAGE_CLOUD);
                            }

                            if (ServerDependentValues.getValue(ServerDependentValues.Value.EXTERNAL_REPOSITORY_TYPES_DROPBOX) != null) {
                                listExternalRepositoriesRequestJsonExternalRepositoryTypes.add(ExternalRepositoryType.DROPBOX);
                            }

                            listExternalRepositoriesRequestJson.setExternalRepositoryTypes(listExternalRepositoriesRequestJsonExternalRepositoryTypes);

                            ValnoroSingleton.setExternalRepositories(ValnoroUtils.listExternalRepositories(cacheOnlyApiClient, listExternalRepositoriesRequestJson));
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        // An empty or missing cached workspace list counts as no usable cache and
                        // triggers the teardown below.
                        ItemListJson res = ValnoroUtils.listRoomsByType(apiClient, true, false, true, null);
                        if (res == null || res.getItems() == null || res.getItems().size() <= 0) {
                            isAccountChanged = false;
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                        isAccountChanged = false;
                    }
                } else {
                    isAccountChanged = false;
                }

                if (!isAccountChanged) {
                    NetworkHelper.setIsAppInit(false);
                    // The API manager is closed and cached components are cleared so that the next
                    // getValnoRoApiManager call builds new ones.
                    if (ValnoRoComponentManager.getValnoRoApiManager()!= null)
                        ValnoRoComponentManager.getValnoRoApiManager().closeDB();
                    BackgroundUpdateManager.getBackgroundUpdateManager(this, mAccount, null).stopCaching();
                    ValnoRoComponentManager.clear();
                }
            }

            // Runs in both cases; whether the init flag is still set decides whether the next step
            // shows a loading dialog.
            startListActivity(this, mAccount);
        }
    }

    /**
     * Create new account for link without account.
     */
    private void handleLinkAndStartListNoAccount() {

        // In FenveRa apps an openInBrowser link restarts sign-in in a fresh task, passing the link
        // as data.
        String strUrl = mDocumentUri.toString();
        if(GDUtils.isFenveRaApp(LaunchActivity.this) && strUrl.contains("openInBrowser")){
            Intent intent = new Intent(this, ValnoRoAuthActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setData(mDocumentUri);
            startActivity(intent);
            return;
        }

        // The link and its host are saved to preferences, which keeps them available after this
        // activity has handed off to the login flow.
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_document_url", mDocumentUri.toString()).commit();

        //mDocumentUri is not null,
        String link = mDocumentUri.toString();

        int hostStart = link.indexOf("//") + 2;
        int hostEnd = link.indexOf('/', hostStart);
        String serverName = link.substring(hostStart, hostEnd)
                .split(":")[0];
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("link_server_host", serverName).commit();

        handleLinkAndStartListNoAccountAfterSolveShortLink(serverName);
    }

    private void handleLinkAndStartListNoAccountAfterSolveShortLink(final String host){
        String cag = null;
        try {
            // A cag value is kept only if it has the 8-4-4-4-12 hexadecimal GUID form; anything
            // else is treated as absent.
            List<String> cagArray = getUrlParameters(mDocumentUri.toString()).get("cag");
            if (cagArray != null) {
                cag = cagArray.get(0);
                if (TextUtils.isEmpty(cag) || !Pattern.compile("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}").matcher(cag).matches()){
                    cag = null;
                }
                else{
                    String urlStr = mDocumentUri.toString();
                    int cagPos = urlStr.indexOf("&cag=" + cag);
                    if (cagPos < 0)
                        cagPos = urlStr.indexOf("?cag=" + cag);
                    if (cagPos > 0){
                        String rest = urlStr.substring(cagPos + "&cag=".length() + cag.length());
                        if (urlStr.charAt(cagPos) == '?' && rest.startsWith("&"))
                            rest = "?" + rest.substring(1);
                        mDocumentUri = Uri.parse(urlStr.substring(0, cagPos) + rest);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        if (cag != null) {
            // Asks the link's server whether the account-creation GUID already belongs to a
            // registered username/password account, with a loading dialog that cannot be
            // cancelled.
            AsyncTask<String,Void,Boolean> validateUserAsyncTask = new AsyncTask<String, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    closeProgessDialog();
                    mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false, null);
                    mProgress.setCanceledOnTouchOutside(false);
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    String _host = params[0];
                    String _cag = params[1];
                    if ((!TextUtils.isEmpty(_host) && !TextUtils.isEmpty(_cag))){
                        try
                        {
                            AccountCreationStatusRequestJson accountCreationStatusRequestJson = new AccountCreationStatusRequestJson();
                            accountCreationStatusRequestJson.setUsernamePasswordAccountCreationGuid(_cag);
                            return ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + _host, LaunchActivity.this).getUsernamePasswordAccountCreationStatus(accountCreationStatusRequestJson).getUserPasswordRegisteredAccount().booleanValue();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }
                    // Missing host or cag, or an SDK error, counts as registered, so the user is
                    // sent to sign-in rather than sign-up.
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean isUserRegisterd) {
                    super.onPostExecute(isUserRegisterd);
                    closeProgessDialog();
                    // A registered user sees the link info screen or sign-in; an unregistered user
                    // goes to sign-up. Both skip the passcode suggestion.
                    if (isUserRegisterd) {
                            if (!ShowLinkInfoActivityIfNeeded(mDocumentUri, true))
                                createAccount(false, true);
                    }
                    else
                        createAccount(true,true);
                }
            };
            validateUserAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host, cag);
        } else {
            // Without a valid cag the link info screen is tried first and sign-in follows if it is
            // not shown.
            if (!ShowLinkInfoActivityIfNeeded(mDocumentUri, false))
                createAccount(false, true);
        }

    }

    /**
     * Shortcut that never suppresses the create-account option.
     */
    public boolean ShowLinkInfoActivityIfNeeded(Uri uri) {
        return ShowLinkInfoActivityIfNeeded(uri, false);
    }

    /**
     * Shows ShowLinkInfoActivity when the link has an owner (address or name) and a filename, and
     * returns true only when it was started. Parameters come from uri, while the host is taken
     * from mDocumentUri. "link_create_account" is true only for "createAccount=true" (any case)
     * when skipCreate is false.
     */
    public boolean ShowLinkInfoActivityIfNeeded(Uri uri,boolean skipCreate) {
        if (uri == null)
            return false;


        String link = mDocumentUri.toString();

        int hostStart = link.indexOf("//") + 2;
        int hostEnd = link.indexOf('/', hostStart);
        String host = link.substring(hostStart, hostEnd)
                .split(":")[0];

        try {
            Map<String, List<String>> urlParams = getUrlParameters(uri.toString());

            List<String> linkOwnerEmail = urlParams.get("ownerAddress");
            List<String> linkOwnerName = urlParams.get("ownerName");
            List<String> linkFileName = urlParams.get("filename");
            List<String> createAccount = urlParams.get("createAccount");

            if ((linkOwnerEmail != null || linkOwnerName != null) && linkFileName != null) {

                Intent intent = new Intent(this, ShowLinkInfoActivity.class);
                if (linkOwnerEmail!= null && linkOwnerEmail.size() > 0) {
                    intent.putExtra("link_owner_email", linkOwnerEmail.get(0));
                }
                intent.putExtra("link_file_name", linkFileName.get(0));
                if (linkOwnerName != null && linkOwnerName.size() > 0 ) {
                    intent.putExtra("link_owner_name", linkOwnerName.get(0));
                }

                intent.putExtra("link_create_account", (createAccount != null && createAccount.size() > 0 && createAccount.get(0).equalsIgnoreCase("true") && !skipCreate));

                intent.putExtra("link_host", host);

                startActivityForResult(intent, ShowLinkInfoActivity.LINK_INFO_RESULT );
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
        return false;
    }

    private void createAccount(boolean isSignUp, boolean ignoreSuggestPasscode) {
        // The account result comes back through onAccountAdded, which runs
        // processAddAccountResponse; the handler's callback returns false for every message.
        ValnoRoAccountManager.createAccount(this, new onAccountAdded(), this.getLocalClassName(), getPackageName(), new Handler(new OnError()),isSignUp,ignoreSuggestPasscode);
    }

    @Override
    protected void onPause() {
        // Hides rather than dismisses the link dialog so that onResume can show it again while the
        // task is still running.
        if (mDocumentLinkHandlerTask != null && mDocumentLinkHandlerTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDocumentLinkHandlerTask.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Dialogs still attached to a destroyed activity would leak their windows, so both are
        // closed first.
        closeProgessDialog();
        closeAlertDialog();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Right after onActivityResult from the link info screen, the first onResume only advances
        // the state; the next onResume reruns the launch flow and skips the passcode handling
        // below.
        switch (mCalledFromLinkInfo) {
            case AFTER_ON_RESULT:
                mCalledFromLinkInfo = CallFromLink.AFTER_ON_RESUME;
                break;
            case AFTER_ON_RESUME:
                mCalledFromLinkInfo = CallFromLink.NONE;
                handle_Link_Account_List();
                return;
        }

        if (isOperationPaused) {
            try
            {
                // While paused for the passcode, PasscodeHelper handles the resume; a
                // GDNotAuthorizedError only means authorization has not finished and is logged.
                PasscodeHelper.onActivityResume(this);
            } catch (GDNotAuthorizedError err){
                WDLog.getLog().debug(this.getClass(),"GD not autorized yet");
            }
        } else {
            // Shows the link dialog that onPause hid, if the task is still running.
            if ((mDocumentLinkHandlerTask != null) && (mDocumentLinkHandlerTask.getStatus() == AsyncTask.Status.RUNNING)) {
                mDocumentLinkHandlerTask.resume();
            }
        }
    }

    /**
     * Activate {@link #startListActivity }.
     * @param uri
     */
    private void openFile(Uri uri, Account account)
    {
        try
        {
            // Builds the navigation path from the link's room id and folders with no document
            // guid, so the list opens at that folder.
            openFile(DocumentLinkHandler.getDocumentPath(mDocumentLinkHandler.getRoomId(uri), mDocumentLinkHandler.getFoldersFromUri(uri), null), account);
        } catch (UnsupportedEncodingException e)
        {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Activate {@link #startListActivity }.
     * @param docNavigationPath
     */
    private void openFile(String docNavigationPath, Account account)
    {
        // Always forces a refresh of the list and finishes this activity.
        startListActivity(this, account, docNavigationPath, true);
        finish();
    }

    /**
     * Activate {@link #startListActivity }.
     * non-empty Account must be provided. (account != null)
     * @param navListType
     */
    private void openList(String navListType, Account account) {
        if (account != null)
        {
            // A null account does nothing; this activity is then not finished either.
            Intent intent = new Intent(LaunchActivity.this, getActivityForDevice());

            intent.putExtra("activeAccount", account);

            if (mUserDetails != null)
                intent.putExtra("user_detail", mUserDetails);

            intent.putExtra("nav_list_type", navListType);
            intent.putExtra("force_refresh", true);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            // finish is posted to the main thread, so it runs after the current callback returns
            // rather than inside it.
            new Handler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    finish();
                }
            });

        }
    }

    /**
     * Open {@link WorkspaceListActivity }.
     * non-empty Account must be provided. (account != null)
     */
    private void startListActivity(Context context, Account account, String navPath, boolean forceRefresh)
    {
        // Requires mDocumentLinkHandler to be set, since the link action is read from it even when
        // mDocumentUri is null.
        if (account != null)
        {
            Intent intent = new Intent(context, getActivityForDevice());

            intent.putExtra("activeAccount", account);
            if (mUserDetails != null)
                intent.putExtra("user_detail", mUserDetails);
            if (!TextUtils.isEmpty(navPath))
                intent.putExtra("navigation_path", navPath);
            if (mDocumentDetails != null)
            {
                intent.putExtra("document_detail", mDocumentDetails);
            }
            intent.putExtra("force_refresh", forceRefresh);

            intent.putExtra("file_link_action", mDocumentLinkHandler.getLinkAction(mDocumentUri));
            // Flags come from the link's fragment: "/transient/" or "/iManage/" marks a CMIS link,
            // and only "/iManage/" also marks an iManage link.
            if (mDocumentUri != null && mDocumentUri.getFragment()!= null && (mDocumentUri.getFragment().contains("/transient/") || mDocumentUri.getFragment().contains("/iManage/"))) {
                intent.putExtra("link_is_link_cmis", true);
            } else {
                intent.putExtra("link_is_link_cmis", false);
            }
            if (mDocumentUri != null && mDocumentUri.getFragment()!= null && mDocumentUri.getFragment().contains("/iManage/")) {
                intent.putExtra("link_is_link_imanage", true);
            } else {
                intent.putExtra("link_is_link_imanage", false);
            }
            if (mDocumentUri != null && mDocumentUri.getFragment()!= null) {
                // The fragment is parsed as its own URI to read its query. Example: the fragment
                // "/doc/1?comment=5&reply=7" gives comment "5" and reply "7"; reply is sent only
                // when a comment is present.
                String comments = Uri.parse(mDocumentUri.getFragment()).getQueryParameter("comment");
                intent.putExtra("document_link_comments", comments);
                if (comments != null)
                    intent.putExtra("document_link_comments_reply", Uri.parse(mDocumentUri.getFragment()).getQueryParameter("reply"));
            }



            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    private void startListActivity(Context context, Account account)
    {
        if (account != null)
        {
            // Loads the session in the background, then opens the home or list screen and
            // finishes. Token refresh is switched off during loading and switched on again just
            // before the next activity starts.
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    enableRefreshToken(false);
                    closeProgessDialog();
                    // A loading dialog is shown only on a cold start; after the warm-up in
                    // handleLinkAndStartListWithAccount the switch happens without one.
                    if (!NetworkHelper.isAppInit()) {
                        mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false, null);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                }

                @Override
                protected Boolean doInBackground(Void... params) {
                    byte[] keyBytes  = (ValnoRoAccountManager.isPasscodeSet(context)) ? ValnoRoAccountManager.getStoredPasscode(context).getBytes() : ValnoRoAccountManager.getDefaultPasscode(context, account);
                    ValnoroSecureDataCrypter dataCrypter = ValnoroSecureDataCrypter.getInstance();
                    if(!dataCrypter.isInitialized()) {
                        dataCrypter.init(context, keyBytes);
                    }
                    try {
                        // The callback runs when ServerDependentValues sees an account change: it
                        // re-registers notifications and updates external repositories.
                        ServerDependentValues.RegisterAccountCallback callback = new ServerDependentValues.RegisterAccountCallback() {
                            @Override
                            public void registerAccountIfChanged(Context context, ValnoRoApiManager valnoRoApiManager) {
                                ValnoroNotificationManager.getInstance(context).registerAccountIfChanged(valnoRoApiManager);
                                ValnoroUtils.updateExternalRepos(true);
                            }
                        };
                        ValnoRoComponentManager.getValnoRoApiManager(context, account, NetworkHelper.isAppInit(), callback);

                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                        return false;
                    }

                    ValnoRoApiClient client = null;
                    try {
                        client = ValnoRoComponentManager.getValnoRoApiManager(context, account).getCacheOnlyApiClient();
                    } catch (ValnoroSDKException e) {
                        e.printStackTrace();
                    }

                    // Without a cache client the flow goes on only if updating the external
                    // repositories succeeds; the null client then leads to the synced-cache
                    // request below.
                    if (client == null && !ValnoroUtils.updateExternalRepos(true))
                        return false;
                    try {

                        ItemListJson res = client == null ? null : ValnoroUtils.listRoomsByType(client, true, false, true, null);
                        // When the cache has no workspaces, they are fetched through the
                        // synced-cache client so that the first screen has data.
                        if (res == null || res.getItems() == null || res.getItems().size() == 0) {
                            // retrieve the workspaces from server at least for the first time
                            client = ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient();
                            ValnoroUtils.listRoomsByType(client, true, false, true, null);
                        }
                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    ValnoroUtils.updateWorkspacesInSingleton(context, account, true);

                    // User data is needed only when the server offers a home page, since only
                    // HomePageActivity receives it.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.HOME) != null) {
                        try {
                            ValnoRoApiManager homeApiManager = ValnoRoComponentManager.getValnoRoApiManager(context, account);
                            mUserDetails = homeApiManager.getCacheOnlyApiClient().getUserData();
                            // fall back to the server when the cache has no user data
                            if (mUserDetails == null)
                                mUserDetails = homeApiManager.getSyncingWebAndUpdateCacheApiClient().getUserData();
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    // Without the room-separation value the loading is complete.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.LIST_ROOMS_SEPARATION) == null)
                        return true;


                    // With no workspaces but some external repositories, each repository is asked
                    // in turn, stopping at the first that returns rooms; per-repository errors are
                    // logged and skipped.
                    if ((ValnoroSingleton.getAllWorkspaces() == null || ValnoroSingleton.getAllWorkspaces().size() == 0) &&
                            ValnoroSdkCmis.getExternalRepos().size() > 0) {

                        for (ListExternalConnectorsResultJson oneExternalRepository : ValnoroSdkCmis.getExternalRepos().values()) {
                            try {
                                ItemListJson listRoomsResult = ValnoroUtils.listRoomsByType(ValnoRoComponentManager.getValnoRoApiManager(context, account).getSyncedCacheApiClient(), true, false, true, oneExternalRepository.getExternalRepositoryUuid());
                                if ((listRoomsResult.getItems() != null && listRoomsResult.getItems().size() > 0))
                                    break;
                            } catch (Exception e) {
                                WDLog.getLog().printStackTrace(e);
                            }
                        }
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean error) {
                    // The Boolean result is not read; navigation happens whatever it is.
                    super.onPostExecute(error);
                    closeProgessDialog();

                    if(!GDUtils.isFenveRaApp(LaunchActivity.this)) {
                        getContentResolver().notifyChange(DocumentsContract.buildRootsUri("com.valnoro.android.service.provider.files"), null);
                    }

                    Intent intent;
                    // HomePageActivity is chosen when the server has a HOME value, otherwise
                    // WorkspaceListActivity.
                    if (ServerDependentValues.getValue(ServerDependentValues.Value.HOME) != null) {
                        intent = new Intent(context, HomePageActivity.class);

                        ValnoRoAPIClient activeClient = ValnoRoAPIClientFactory.getValnoRoApiClient(LaunchActivity.this, mAccount);
                        ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, activeClient.getAccount());
                        try {
                            // user data is loaded in the background; read the cache if that did not succeed
                            if (mUserDetails == null)
                                mUserDetails = valnoRoApiManager.getCacheOnlyApiClient().getUserData();
                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                        if (mUserDetails != null)
                            intent.putExtra("user_detail", mUserDetails);

                    } else {
                        Class activity = getActivityForDevice();
                        intent = new Intent(context, activity);
                    }

                    intent.putExtra("activeAccount", account);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    enableRefreshToken(true);
                    startActivity(intent);

                    finish();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void startFirstTimeTour(Context context)
    {
        startActivity(new Intent(this, FirstTimeMobileTourActivity.class));
        // With an active account this activity stays under the tour; without one it finishes.
        if(ValnoRoAccountManager.getActiveAccount(this) == null){
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleLinkAndStartList();
                } else {
                    finish();
                }
                    return;
            }
        }
    }

    private void startListActivity(Context context, Account account, List<Uri> uriList)
    {
        startListActivity(false, context, account, uriList);
    }

    private void startListActivity(boolean directtosend,Context context, Account account, List<Uri> uriList)
    {
        startListActivity(directtosend,context, account, uriList, null);
    }

    /**
     * Copies shared files into local storage and opens the target screen with their paths. Without
     * WRITE_EXTERNAL_STORAGE it only requests the permission and returns; the result comes back
     * through onRequestPermissionsResult.
     */
    private void startListActivity(boolean directtosend, final Context context, final Account account, final List<Uri> uriList, final String openWithDocUUID)
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_READ_EXTERNAL_STORAGE);
        } else {

            AsyncTask<List<Uri>, Void, Boolean> task = new AsyncTask<List<Uri>, Void, Boolean>() {
                private Activity mAct;
                private ProgressDialog mProgressDialog;
                private AsyncTask<List<Uri>, Void, Boolean> mTask;
                private ArrayList<String> mFileNames;
                private ArrayList<String> mGoodFiles;

                {
                    // The instance initializer keeps references to the task and the activity for
                    // the dialog's cancel listener.
                    mTask = this;
                    mAct = LaunchActivity.this;
                }

                @Override
                protected void onPreExecute() {

                    mProgressDialog = new ProgressDialog(mAct);

                    // The message is chosen by count: the single-file text only when exactly one
                    // URI is given.
                    String msg = mAct.getString(uriList.size() == 1 ? R.string.open_in_loading_message : R.string.open_in_loading_message_multi);

                    mProgressDialog.setMessage(msg);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog cancels the task with interruption and
                            // finishes the activity; the isCancelled checks then stop the copy
                            // loop.
                            mTask.cancel(true);
                            mAct.finish();
                        }
                    });
                    mProgressDialog.show();
                }


                @Override
                protected Boolean doInBackground(List<Uri>... params) {

                    // Cancellation is checked before the loop, before each file and after each
                    // copy, so a cancelled run stops between files.
                    if (isCancelled()) return false;

                    List<Uri> uriList = params[0];

                    mFileNames = new ArrayList<>();
                    mGoodFiles = new ArrayList<>();

                    ContentResolver cr = context.getContentResolver();

                    for (int i = 0; i < uriList.size(); i++) {
                        try {
                            Uri fileUri = uriList.get(i);

                            if (isCancelled()) return false;

                            InputStream in;
                            File file;
                            OutputStream output;
                            String name = "";
                            // set only for files stored in the GD container
                            String goodFilePath = null;

                            // The name comes from the path for "/Inbox" files. Other non-file
                            // schemes use the Dropbox URL, the quoted subject for Box, or the
                            // content resolver's display name and then the tail of its DATA path.
                            // Plain file URIs use the file name.
                            if (fileUri.getPath().startsWith("/Inbox")){
                                name= fileUri.getPath().substring(fileUri.getPath().lastIndexOf("/")+1);

                            } else if (fileUri.getScheme() != null && fileUri.getScheme().compareToIgnoreCase("file") != 0) {
                                if (fileUri.toString().toLowerCase().contains("dropbox.com/")) {
                                    String businessUrl = fileUri.toString();
                                    // The segment between the last '/' and the last '?' is
                                    // URL-decoded. Example: ".../My%20File.pdf?dl=0" gives "My
                                    // File.pdf". The URL must contain a '?' after that segment.
                                    businessUrl = businessUrl.substring(businessUrl.lastIndexOf("/")+1, businessUrl.lastIndexOf("?"));
                                    name = URLDecoder.decode(businessUrl, "UTF-8");
                                } else if (fileUri.toString().toLowerCase().contains(".box.com/")) {
                                    try {
                                        String subject = getIntent().getExtras().getString(Intent.EXTRA_SUBJECT);
                                        // the file name is quoted in the subject
                                        name = subject.substring(subject.indexOf("'") + 1, subject.lastIndexOf("'"));
                                    } catch (Exception e){
                                        WDLog.getLog().printStackTrace(e);
                                        name = null;
                                    }
                                } else {
                                    try {
                                        Cursor cursor = cr.query(fileUri, null, null, null, null);
                                        name = "";
                                        try {
                                            if (cursor.moveToFirst()) {
                                                name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                                                if (name == null) {
                                                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                                                    if (path != null && path.contains("/")) {
                                                        name = path.substring(path.lastIndexOf("/") + 1);
                                                    }
                                                }
                                            }
                                        } finally {
                                            if (cursor != null)
                                                cursor.close();
                                        }
                                    } catch (Exception e) {
                                        // If the first query fails, only the display-name column
                                        // is requested; the name stays empty when the cursor has
                                        // no rows.
                                        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
                                        Cursor metaCursor = getContentResolver().query(fileUri, projection, null, null, null);
                                        name = "";
                                        if (metaCursor.moveToFirst()) {
                                            name = metaCursor.getString(metaCursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));
                                        }
                                        metaCursor.close();
                                    }
                                }

                            }
                            else {
                                File fileOrigin = new File(fileUri.getPath());
                                name = fileOrigin.getName();
                            }

                            // Keeps only the last path segment, so a name containing directories
                            // cannot point outside the cache directory; "." and ".." throw, and
                            // the per-file catch skips that file.
                            name = toBaseFileName(name);

                            // "/Inbox" files are copied into the secure container through the
                            // container's own stream and file classes, and their container path is
                            // remembered.
                            if(fileUri.getPath().startsWith("/Inbox")){
                                in = new FileInputStream(fileUri.getPath());
                                file = new com.solmetro.gd.file.File(name);
                                output = new FileOutputStream((com.solmetro.gd.file.File) file);
                                goodFilePath = file.getPath();

                            } else {

                                // Web URLs are first downloaded into the cache directory under the
                                // file name and then opened as a file URI. If the download fails,
                                // fileUri keeps its http scheme, ContentResolver cannot open it,
                                // and the file is skipped.
                                if (fileUri.toString().toLowerCase().startsWith("http")) {
                                    String urlStr = fileUri.toString();

                                    if (fileUri.toString().toLowerCase().contains("dropbox.com/")) {
                                        // request a direct download instead of the preview page
                                        if (urlStr.contains("dl=0")) {
                                            // Example: "?dl=0" becomes "?dl=1"; a URL with another
                                            // query gets "&dl=1" appended, and one without a query
                                            // gets "?dl=1".
                                            urlStr = urlStr.replace("dl=0", "dl=1");
                                        } else if (urlStr.contains("?")) {
                                            urlStr += "&dl=1";
                                        } else {
                                            urlStr += "?dl=1";
                                        }
                                    }

                                    try {
                                        URL url = new URL(urlStr);
                                        File file1 = new File(context.getCacheDir(), name);
                                        if (file1.exists())
                                            file1.delete();
                                        file1.createNewFile();
                                        java.io.FileOutputStream fileOutput = new java.io.FileOutputStream(file1);
                                        InputStream inputStream = null;
                                        try {
                                            byte[] buffer = new byte[1024];
                                            inputStream = url.openStream();
                                            int bufferLength = 0;
                                            while ((bufferLength = inputStream.read(buffer)) != -1) {
                                                fileOutput.write(buffer, 0, bufferLength);
                                            }

                                            fileOutput.flush();
                                        } finally {
                                            IOUtils.closeQuietly(inputStream);
                                            fileOutput.close();
                                        }

                                        fileUri = Uri.fromFile(file1);
                                    } catch (Exception e) {
                                        WDLog.getLog().printStackTrace(e);
                                    }
                                }

                                in = cr.openInputStream(fileUri);

                                // Other files are copied to "UploadCache" in the cache directory;
                                // the directory is created if needed, and an older file with the
                                // same name is deleted first.
                                file = new File(context.getCacheDir() + "/UploadCache", name);
                                if (!file.exists()) {
                                    file.getParentFile().mkdirs();
                                } else
                                    file.delete();

                                output = new java.io.FileOutputStream(file);
                            }

                            // Both streams are closed even when the copy throws; the outer catch
                            // then logs the error and moves on to the next file.
                            try {
                                IOUtils.copy(in, output);
                            } finally {
                                IOUtils.closeQuietly(in);
                                output.close();
                            }

                            if (isCancelled()) return false;

                            // Only files that exist after the copy are listed; container files are
                            // registered through GDUtils.setGoodFile, the others by their cache
                            // path.
                            if (!file.exists()) {
                                Log.e("copy", "broke");
                            } else {
                                if (goodFilePath != null) {
                                    mGoodFiles.add(GDUtils.setGoodFile(goodFilePath));
                                } else {
                                    mFileNames.add(context.getCacheDir() + "/UploadCache/" + name);
                                }
                            }
                        } catch (Exception ex) {
                            WDLog.getLog().printStackTrace(ex);
                        }
                    }

                    // Succeeds when at least one file was copied.
                    return (mGoodFiles.size() > 0 || mFileNames.size() > 0);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (isCancelled()) return;

                    mProgressDialog.hide();
                    mProgressDialog.dismiss();
                    mProgressDialog = null;

                    // Shows the "unable to open" dialog when there is no account, or when nothing
                    // was copied and no document id was requested.
                    if (account == null || !(result || openWithDocUUID != null)) {
                        if (isCancelled()) return;
                        CommonExceptionHandler.showMessageDialog(mAct, mAct.getString(R.string.open_in_error_unable_to_open_title), mAct.getString(R.string.open_in_error_unable_to_open_message), true);
                    } else {

                        final Intent intent = new Intent(context, getActivityForDevice(directtosend));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                        // The "directtosend" extra of the launch intent is passed on to the target
                        // screen.
                        if (LaunchActivity.this.getIntent().getBooleanExtra("directtosend", false)) {
                            intent.putExtra("directtosend", true);
                        }

                        intent.putExtra("activeAccount", account);
                        // Container files take priority: when any exist, only they are sent as
                        // "upload_file_path"; the cache paths are sent otherwise.
                        if (mGoodFiles.size() == 0) {
                            if (mFileNames.size() > 0) {
                                intent.putExtra("upload_file_path", mFileNames);
                            }
                        } else {
                            intent.putExtra("upload_file_path", mGoodFiles);
                        }

                        if (isCancelled()) return;
                        if (openWithDocUUID != null) {
                            intent.putExtra("open_with_document_uuid", openWithDocUUID);
                        }

                        // Missing user details are loaded before starting; the target opens only
                        // when they could be read, and if the load fails this activity stays.
                        if (mUserDetails == null) {
                            AsyncTask<Intent, Void, UserDataJson> usrDetailsAsyncTask = new AsyncTask<Intent, Void, UserDataJson>() {

                                Intent intent;

                                @Override
                                protected UserDataJson doInBackground(Intent... params) {
                                    intent = params[0];

                                    // Refreshes mAccount from the active account; the API client
                                    // factory call only prepares the client, and its result is not
                                    // used.
                                    mAccount = ValnoRoAccountManager.getActiveAccount(LaunchActivity.this);

                                    ValnoRoAPIClientFactory.getValnoRoApiClient(LaunchActivity.this, mAccount);
                                    try {
                                        mUserDetails = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(LaunchActivity.this)).getCacheOnlyApiClient().getUserData();
                                        // fall back to the synced cache when the cache has no user data, else refresh from the server
                                        if (mUserDetails == null)
                                            mUserDetails = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(LaunchActivity.this)).getSyncedCacheApiClient().getUserData();
                                        else
                                            mUserDetails = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(LaunchActivity.this)).getSyncingWebAndUpdateCacheApiClient().getUserData();
                                    } catch (ValnoroSDKException e) {
                                        WDLog.getLog().printStackTrace(e);
                                        return null;
                                    }
                                    return mUserDetails;
                                }

                                @Override
                                protected void onPostExecute(UserDataJson result) {
                                    if (result != null) {
                                        intent.putExtra("user_detail", mUserDetails);
                                        // When files were copied, the target also clears the task
                                        // so that it becomes the only screen.
                                        if (mFileNames.size() > 0 || mGoodFiles.size() > 0) {
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };
                            usrDetailsAsyncTask.execute(intent);
                        } else {
                            if (isCancelled()) return;
                            intent.putExtra("user_detail", mUserDetails);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

            };

            task.execute(uriList);
        }
    }

    /**
     * Example: "a/b/c.txt" gives "c.txt", a name without '/' is returned unchanged, and a trailing
     * '/' gives an empty name; null stays null.
     */
    private static String toBaseFileName(String name) {
        if (name == null)
            return null;
        String base = name.substring(name.lastIndexOf('/') + 1);
        if (base.equals(".") || base.equals(".."))
            throw new IllegalArgumentException("Invalid file name: " + name);
        return base;
    }

    /**
     * Runs from the AccountManager callback after the request completes. An "existing_account" in
     * the result opens the list; otherwise a returned KEY_INTENT is started and this activity
     * finishes. Cancellation, authenticator and I/O failures are logged and leave this activity
     * open.
     */
    private void processAddAccountResponse(AccountManagerFuture<Bundle> result) {
        if (result != null) {
            try
            {
                Bundle bundle = result.getResult();

                // an existing account means authentication worked and we can
                // forward to startListActivity, otherwise start the returned intent.
                Account acc = (Account) bundle.getParcelable("existing_account");
                if (acc != null)
                {
                    startListActivity(this, acc);
                } else {
                    Intent i = (Intent) bundle.get(AccountManager.KEY_INTENT);
                    if (i != null)
                    {
                        startActivity(i);
                        finish();
                    }
                }

            } catch (OperationCanceledException e)
            {
                WDLog.getLog().printStackTrace(e);
            } catch (AuthenticatorException e)
            {
                WDLog.getLog().printStackTrace(e);
            } catch (IOException e)
            {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    private Class<? extends Activity> getActivityForDevice () {
        return getActivityForDevice(false);
    }


    /**
     * directtosend chooses HomePageActivity; every other call gets WorkspaceListActivity.
     */
    private Class<? extends Activity> getActivityForDevice(boolean directtosend) {

        if (directtosend) {
            return HomePageActivity.class;
        } else {
            return WorkspaceListActivity.class;
        }

    }

    /**
     * Starts a new launch flow from any context with an empty intent.
     */
    public static void startActivity(Context context)
    {
        Intent intent = new Intent(context, LaunchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Resolves an app link for the active account in the background: it checks server
     * compatibility, switches subdomains when needed, loads user data, roles and workspaces,
     * expands short links and fetches the document details. onPostExecute then shows an error,
     * asks about a server switch or calls processLink.
     */
    class DocumentLinkHandlerTask extends AsyncTask<Void, String, Void> {

        private DocumentLinkHandler.ServerCompatibilityResult mServerCompatibilityResult;

        private String message;

        boolean result = true;

        /**
         * mCleanupDone is set under this lock by the listener, so an event that arrives before
         * doInBackground reaches wait makes it skip the wait instead of blocking.
         */
        private final Object mCleanupWaiting = new Object();

        private boolean mCleanupDone = false;

        // wakes up doInBackground when event 302 arrives
        private final AbstractValnoRoEventListener mAbstractValnoRoEventListener = new AbstractValnoRoEventListener() {
            @Override
            public void onValnoRoEventOccurred(int eventId, Bundle bundle) {
                if (eventId == ValnoRoAppEvents.VALNORO_EVENT_CACHE_THREAD_STOPPED) {
                    synchronized (mCleanupWaiting) {
                        mCleanupDone = true;
                        mCleanupWaiting.notifyAll();
                    }
                }
            }
        };

        /**
         * Hides rather than dismisses, so resume can show the same dialog again.
         */
        public void pause() {
            if ((mProgress != null) && mProgress.isShowing()) {
                mProgress.hide();
            }
        }

        public void resume() {
            if (getStatus() == AsyncTask.Status.RUNNING) {
                if ((mProgress != null) && (!mProgress.isShowing())) {
                    mProgress.show();
                }
            }
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            closeProgessDialog();
            // The dialog can be cancelled; cancelling it finishes the activity and cancels the
            // task.
            mProgress = ProgressDialog.show(
                    LaunchActivity.this,
                    getResources().getString(R.string.validating_link),
                    getResources().getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                            cancel(true);
                        }
                    });
            mProgress.setCanceledOnTouchOutside(false);

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0 && mProgress != null && mProgress.isShowing())
                mProgress.setTitle(values[0]);

        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Cleared at the start so that an error from an earlier run does not carry over.
                isErrorOccured = false;

                handleWWWUris();

                mServerCompatibilityResult = mDocumentLinkHandler.getServerCompatibility(mDocumentUri);

                mAccount = ValnoRoAccountManager.getActiveAccount(LaunchActivity.this);

                String server = mDocumentLinkHandler.extractServerFromUrl(mDocumentUri);

                // Only compatible and same-family subdomain links load data here; the other
                // results go straight to onPostExecute, which asks about a server switch.
                if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.COMPATIBLE || mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.SUB_DOMAIN) {

                    if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.SUB_DOMAIN) {

                        try {
                            // The listener is registered before the workspaces are cleared and the
                            // server preference changes, so the stop event cannot be missed.
                            ValnoRoEventManager.getInstance().addListener(mAbstractValnoRoEventListener);

                            ValnoroSingleton.setAllWorkspaces(null);

                        } catch (Exception e) {
                            WDLog.getLog().printStackTrace(e);
                        }

                        ValnoroSDKUtils.getSharedPreferences(LaunchActivity.this).edit().putString("last_used_server_url", server).commit();

                        synchronized (mCleanupWaiting) {
                            // Waits at most 50000 ms (50 s) for the event; after a timeout the
                            // switch goes on anyway.
                            if (!mCleanupDone)
                                mCleanupWaiting.wait(50000);
                        }

                        ValnoRoEventManager.getInstance().removeListener(mAbstractValnoRoEventListener);

                        // Points the active account at the subdomain from the link before any
                        // client for it is built.
                        mAccount = ValnoRoAccountManager.replaceServerUrlForAccount(LaunchActivity.this, mAccount, server);
                    }

                    ValnoRoApiManager valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount);
                    ValnoRoApiClient client = valnoRoApiManager.getSyncingWebAndUpdateCacheApiClient();
                    // If no syncing client is available, the cached components are cleared and the
                    // manager is built once more.
                    if (client == null) {
                        ValnoRoComponentManager.clear();
                        client = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount).getSyncingWebAndUpdateCacheApiClient();
                    }
                    mUserDetails = client.getUserData();

                    ItemListJson organizationWorkspaceRoles = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount).getCacheOnlyApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());
                    if (organizationWorkspaceRoles != null && organizationWorkspaceRoles.getItems() != null) {
                        ValnoroSingleton.setOrganizationWorkspaceRoles(organizationWorkspaceRoles);
                    }

                    ValnoroUtils.updateWorkspacesInSingleton(LaunchActivity.this, mAccount, true);

                    // Abilities are taken from the link handler only when the singleton has none
                    // yet.
                    if (ValnoroSingleton.abilities == null)
                        ValnoroSingleton.abilities = mDocumentLinkHandler.getAbilities();

                    // A short link is expanded through the link's server and "#" is inserted after
                    // "/ngdox"; an empty answer or an SDK error is recorded as URL_DOES_NOT_EXIST.
                    if (mDocumentUri != null && DocumentLinkHandler.isUriShortenedUrl(mDocumentUri)) {
                        try
                        {
                            UrlJson urlJson = new UrlJson();
                            urlJson.setUrl(mDocumentUri.toString());
                            ValnoRoApiAnonymousClient valnoRoApiAnonymousClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient(server, LaunchActivity.this);
                            UrlJson longedUrl = valnoRoApiAnonymousClient.longUrl(urlJson);
                            if (!TextUtils.isEmpty(longedUrl.getUrl())) {
                                mDocumentUri = Uri.parse(longedUrl.getUrl().replace("/ngdox", "/ngdox/#"));
                            } else {
                                isErrorOccured = true;
                                mServerErrrorCode = ResultCode.URL_DOES_NOT_EXIST;
                            }
                        } catch (ValnoroSDKException e) {
                            isErrorOccured = true;
                            mServerErrrorCode = ResultCode.URL_DOES_NOT_EXIST;
                        }
                    }

                    String workspaceId = mDocumentLinkHandler.getWorkspaceFromLink(mDocumentUri);

                    // Makes sure the linked workspace is in the local database before the lookups
                    // below; a failure is only logged.
                    if (!TextUtils.isEmpty(workspaceId)) {
                        try {
                            ValnoroUtils.ensureWorkspaceInDb(workspaceId, LaunchActivity.this, mAccount);
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                        }
                    }

                    if (!isErrorOccured) {
                        String[] linkedWorkspaceAndFolder = mDocumentLinkHandler.getWorkspaceGuidAndFolderUuidFromLink(mDocumentUri);

                        // When the link names both a workspace GUID and a folder UUID, the folder
                        // is fetched and the link is rewritten to its room and path form.
                        if (linkedWorkspaceAndFolder != null && linkedWorkspaceAndFolder.length == 2
                                && !TextUtils.isEmpty(linkedWorkspaceAndFolder[0]) && !TextUtils.isEmpty(linkedWorkspaceAndFolder[1])) {
                            FolderJson responseFolder = ValnoroUtils.getFolderInfoByUuids(linkedWorkspaceAndFolder[0], linkedWorkspaceAndFolder[1], LaunchActivity.this, mAccount);

                            if (responseFolder != null)
                                transformFolderUuidUris(responseFolder);
                        }
                    }

                    if (mDocumentUri != null && !isErrorOccured) {
                        // We have a container lets get its details.
                        if (ValnoroSdkCmis.getAllWorkspaces() == null)
                            ValnoroUtils.updateWorkspacesInSingleton(LaunchActivity.this, mAccount, true);

                        mDocumentDetails = mDocumentLinkHandler.handleLinkAndReturnDocumentDetail(mDocumentUri);
                    }

                    // outside an MDM environment
                    if (!ValnoroSDKUtils.isMDMEnvironment(LaunchActivity.this) && mUserDetails != null && mUserDetails.getAbilities() != null && mUserDetails.getAbilities().isPinRequired())
                        mLinkDocumentIsPinRequired = true;
                }

            } catch (ValnoroNetworkException e)
            {
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = ResultCode.NETWORK_ERROR;
            } catch (ValnoroServerException e)
            {
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = e.getResultCode();
            } catch (ValnoRoAccountException e) {
                result = false;
                isErrorOccured = true;
                mServerErrrorCode = ResultCode.ACCOUNT_ERROR;
            } catch (InterruptedException e) {} catch (ValnoroSDKException e) {
                result = false;
                isErrorOccured = true;

                try
                {
                    // Error types map to result codes: PERMISSION_EXPIRED and ACTION_NOT_ALLOWED
                    // give NO_PERMISSION_FOR_RECIPIENT, the invalid-path code gives
                    // DOCUMENT_NOT_FOUND, and other types go through ResultCode.valueOf; a null or
                    // unknown type makes valueOf throw, which gives NETWORK_ERROR.
                    if ( (e.getErrorType() != null ) && ("PERMISSION_EXPIRED".compareTo ( e.getErrorType() ) == 0 )){
                        mServerErrrorCode = ResultCode.NO_PERMISSION_FOR_RECIPIENT;
                    } else if ((e.getErrorType() != null ) && ("ACTION_NOT_ALLOWED".compareTo ( e.getErrorType() ) == 0 )){
                        mServerErrrorCode = ResultCode.NO_PERMISSION_FOR_RECIPIENT;
                    } else if ((e.getErrorType() != null ) && ("INVALID_PARAMETER".compareTo ( e.getErrorType() ) == 0 )){
                        mServerErrrorCode = ResultCode.INVALID_PARAMETER;
                    } else if (e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH){
                        mServerErrrorCode = ResultCode.DOCUMENT_NOT_FOUND;
                    } else{
                        mServerErrrorCode = ResultCode.valueOf(e.getErrorType());
                    }
                } catch (Exception ex) {
                    mServerErrrorCode = ResultCode.NETWORK_ERROR;
                }
                WDLog.getLog().printStackTrace(e);

            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                result = false;
                isErrorOccured = true;
                // Any other exception is recorded as INVALID_OAUTH_GRANT, for which onPostExecute
                // only dismisses the dialog and returns.
                mServerErrrorCode = ResultCode.INVALID_OAUTH_GRANT;
            }
            return null;
        }

        private void handleWWWUris(){

            // For WWW URLS with no determine account
            if ((mDocumentUri.toString().contains("www.docs-portal.example"))){

                // Asks the link handler for the subdomain-specific link that replaces the
                // shared-host URL.
                mDocumentUri = mDocumentLinkHandler.getCorrectSubDomainForLink(mDocumentUri);
            }
        }

        private void transformFolderUuidUris(FolderJson folderResponse){

            String traspCollectionFullPath = folderResponse.getFullPath();
            String traspCollectionRoomId = folderResponse.getRoom();

            int roomId = -1;
            try {
                // The room must parse as an int; a null or non-numeric room leaves -1 and the link
                // unchanged. Example: room "42" with path "/A/B" rewrites the link through
                // getLinkByRoomIdFullPath.
                roomId = traspCollectionRoomId != null ? Integer.parseInt(traspCollectionRoomId) : -1;
            } catch(NumberFormatException e){
            }

            if (traspCollectionFullPath!= null && roomId != -1){

                mDocumentUri = mDocumentLinkHandler.getLinkByRoomIdFullPath(mDocumentUri, traspCollectionRoomId, traspCollectionFullPath);
            }

        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // All handling depends on the task's progress dialog; if another caller has already
            // cleared mProgress, no result is shown.
            if (mProgress != null) {
                mProgress.dismiss();
                if (isErrorOccured) {
                    // Errors are handled in order: an OAuth grant error is silent, account and
                    // credential errors go to the invalid-account flow, and permission, not-found,
                    // short-URL and parameter errors need an account. A notification launch gets a
                    // connection message, and anything else goes through handleError.
                    if (mServerErrrorCode != null && mServerErrrorCode.equals(ResultCode.INVALID_OAUTH_GRANT)) {
                        return;
                    } else if (mServerErrrorCode != null && (mServerErrrorCode.equals(ResultCode.ACCOUNT_ERROR) || (mServerErrrorCode.equals(ResultCode.CREDS_ERROR))) && mAccount != null) {
                        CommonExceptionHandler.handleInvalidAccount(LaunchActivity.this, mAccount);
                        return;
                    } else if (mServerErrrorCode != null && mServerErrrorCode.equals(ResultCode.NO_PERMISSION_FOR_RECIPIENT) && mAccount != null) {
                        try {
                        // The user logged in but dont have access to the room doc
                        if (mAccount != null) {
                            // Without access, the list screen receives the raw link parts (type,
                            // guid, room id, folders) instead of a resolved document; exceptions
                            // here are swallowed.
                            Intent intent = new Intent(LaunchActivity.this, getActivityForDevice());

                            intent.putExtra("activeAccount", mAccount);

                            intent.putExtra("doc_uri", mDocumentUri);
                            intent.putExtra("doc_uri_type", mDocumentLinkHandler.getUriType(mDocumentUri));
                            intent.putExtra("document_guid", mDocumentLinkHandler.getGuidFromUri(mDocumentUri));
                            intent.putExtra("room_id", mDocumentLinkHandler.getRoomId(mDocumentUri));
                            intent.putExtra("folders", mDocumentLinkHandler.getFoldersFromUri(mDocumentUri));

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                            startActivity(intent);
                            finish();
                        }} catch (Exception e) {

                        }
                        return;

                    } else if (mServerErrrorCode != null && mServerErrrorCode.equals(ResultCode.DOCUMENT_NOT_FOUND) && mAccount != null) {
                        showLinkHandlingAlertMessage(LaunchActivity.this, LaunchActivity.this.getString(R.string.view_document_error), LaunchActivity.this.getString(R.string.unpermitted_user), true);
                    } else if (mServerErrrorCode != null && mServerErrrorCode.equals(ResultCode.URL_DOES_NOT_EXIST) && mAccount != null) {
                        showLinkHandlingAlertMessage(LaunchActivity.this, LaunchActivity.this.getString(R.string.short_url_invalid_title), LaunchActivity.this.getString(R.string.short_url_invalid_message), true);
                    }  else if (mServerErrrorCode != null && mServerErrrorCode.equals(ResultCode.INVALID_PARAMETER) && mAccount != null) {
                        showLinkHandlingAlertMessage(LaunchActivity.this, LaunchActivity.this.getString(R.string.url_invalid_link_title), LaunchActivity.this.getString(R.string.url_invalid_link_message), true);
                    } else if (ValnoroNotificationManager.isFcmNotification(getIntent())) {
                        CommonExceptionHandler.showErrorMessage(LaunchActivity.this, getResources().getString(R.string.pdf_link_url_failed), getResources().getString(R.string.no_connection_available), true);
                    } else {
                        // handleError returns the dialog it shows; null means nothing was shown,
                        // so the activity finishes.
                        if (CommonExceptionHandler.handleError(LaunchActivity.this, mServerErrrorCode, null) == null)
                            finish();
                    }
                    isErrorOccured = false;
                }
                else if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.SUB_DOMAIN) {
                    // A subdomain switch is announced with the new server name, and processLink
                    // runs once the dialog is confirmed or cancelled.
                    String server = mDocumentLinkHandler.extractServerFromUrl(mDocumentUri);
                    message = getResources().getString(R.string.auto_server_switch_message, server);
                    showSwitchSiteAlertMessage(LaunchActivity.this, message);
                } else if (mServerCompatibilityResult == DocumentLinkHandler.ServerCompatibilityResult.NON_SUB_DOMAIN) {
                    // A server outside the current family needs a new account; viewer links use
                    // the shared confirm dialog from CommonMenuHandler, and other links use this
                    // activity's own dialog.
                    if (LaunchActivity.this.mDocumentUri.toString().contains("ngdox/viewer")) {
                        CommonMenuHandler.confirmServerSwitchNewAccount(LaunchActivity.this, mDocumentLinkHandler.extractServerFromUrl(LaunchActivity.this.mDocumentUri), mAccount, mDocumentUri);
                    } else {
                        final String server = mDocumentLinkHandler.extractServerFromUrl(LaunchActivity.this.mDocumentUri);
                        confirmServerSwitchNewAccount(server, mAccount, mDocumentUri);
                    }
                    return;
                } else {
                    processLink();
                }
            }

        }

        private void processLink() {

            // A link that requires a PIN with no passcode set blocks everything else. OK starts
            // the initial PIN setup, whose result resumes the flow through onActivityResult;
            // dismiss closes the whole task with finishAffinity.
            if (mLinkDocumentIsPinRequired && !ValnoRoAccountManager.isPasscodeSet(LaunchActivity.this)){
                new AlertDialog.Builder(LaunchActivity.this)
                        .setMessage(getString(R.string.passcode_required_message))
                        .setTitle(getString(R.string.view_document_error_passcode_required))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PINLockActivity.startActivityForResult(LaunchActivity.this, PINLockActivity.PIN_INITIAL_SET, true);
                            }
                        })
                        .setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishAffinity();
                            }
                        })
                        .show();
                return;
            }

            // Notification launches are handled before the link type: permission requests, push
            // actions and invitation messages each open their own screen.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("permission_request")) {
                BaseJson permission_request = (BaseJson) getIntent().getExtras().get("permission_request");
                String workspace = (String) getIntent().getExtras().get("workspace");
                managePermissionRequestAction(permission_request, workspace);
                finish();
                return;
            } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("push_notification_action")) {
                if (getIntent().getExtras().getString("push_notification_action").equals(ValnoroNotificationManager.OPEN_WITH_ACTION)) {
                    String documentId = (String) getIntent().getExtras().get("documentId");
                    // OPEN_WITH_ACTION opens the target with no files and the document id;
                    // startListActivity shows its error dialog only when neither files nor an id
                    // exist.
                    startListActivity(true, LaunchActivity.this, mAccount, new ArrayList<Uri>(), documentId);
                }
                // Without the storage permission a request is pending, so this activity must stay
                // to receive its result.
                if (ContextCompat.checkSelfPermission(LaunchActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                return;
            } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_json_info") &&
                    getIntent().getExtras().get("extra_json_info") instanceof InvitationMessagesInfoJson) {
                InvitationMessagesInfoJson invitationMessagesInfoJson = (InvitationMessagesInfoJson) getIntent().getExtras().get("extra_json_info");
                Intent intent = ShowMessageActivity.getActivityIntent(LaunchActivity.this, invitationMessagesInfoJson);
                startActivity(intent);
                finish();
                return;
            }

            //Check the URI type: doc/documents/workspaces_list/inbox_list/sent_item_list
            String uriType = mDocumentLinkHandler.getUriType(mDocumentUri);
            if (uriType != null) {
                // A "doc" link opens the resolved document or shows the no-permission alert; a
                // "documents" link opens its folder. Workspace, inbox and sent-item links open
                // those lists, and a link that matches none of these does not navigate.
                if (uriType.equals("doc")) {
                    if (mDocumentDetails != null) {
                        openFile(DocumentLinkHandler.getDocumentPath(mDocumentDetails.getRoom(), mDocumentDetails.getFolder(), mDocumentDetails.getGuid()), mAccount);
                    } else if (mDocumentDetails == null) {
                        // Link to a document that doesn't exist, or the user doesn't have the permissions to open it.
                        showLinkHandlingAlertMessage(LaunchActivity.this, LaunchActivity.this.getString(R.string.view_document_error),
                                LaunchActivity.this.getString(R.string.unpermitted_user), true);
                    }
                } else if (uriType.equals("documents")){
                    openFile(mDocumentUri, mAccount);
                }
            } else if (mDocumentLinkHandler.isWorkspacesLink(mDocumentUri)) {
                openList("workspaces_list", mAccount);
            } else if (mDocumentLinkHandler.isInboxLink(mDocumentUri)) {
                openList("inbox_list", mAccount);
            } else if (mDocumentLinkHandler.isOutboxLink(mDocumentUri)) {
                openList("sent_item_list", mAccount);
            }
        }

        /**
         * OK and back both continue with processLink; touches outside the dialog are ignored.
         */
        private void showSwitchSiteAlertMessage(Context context, String message) {

            closeAlertDialog();
            mAlertDialog = new AlertDialog.Builder(context).create();
            mAlertDialog.setMessage(message);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    processLink();
                }
            });

            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface alertDialog, int which)
                        {
                            processLink();
                        }
                    });
            mAlertDialog.show();
        }


        /**
         * OK and back both open the list at its root with an empty path and finish this activity.
         */
        public void showLinkHandlingAlertMessage(final Activity activity, String title, String message,
                                                  boolean showOkButton)
        {
            closeAlertDialog();
            mAlertDialog = new AlertDialog.Builder(activity).create();
            mAlertDialog.setTitle(title);
            mAlertDialog.setMessage(message);
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick (DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    if (activity != null) {
                        openFile("", mAccount);
                    }
                }
            });
            mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (activity != null) {
                        openFile("", mAccount);
                    }
                }
            });
            mAlertDialog.show();
        }

    }

    private class onAccountAdded implements AccountManagerCallback<Bundle> {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            processAddAccountResponse(result);
        }
    }

    private class OnError implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            // Returning false marks each message as not handled by this callback.
            return false;
        }
    }

 /**
  * Only a dialog that is still showing is dismissed and dropped.
  */
 private void closeAlertDialog()
 {
     if (mAlertDialog != null && mAlertDialog.isShowing())
     {
         mAlertDialog.dismiss();
         mAlertDialog = null;
     }
 }

 /**
  * Each new progress dialog calls this first, so only one is kept in mProgress and none is left
  * open.
  */
 private void closeProgessDialog()
 {
     if (mProgress != null)
     {
         mProgress.dismiss();
         mProgress = null;
     }
 }

    public static Map<String, List<String>> getUrlParameters(String url) throws UnsupportedEncodingException {
        Map<String, List<String>> params = new HashMap<String, List<String>>();
        String[] urlParts = url.split("[?]");
        if (urlParts.length > 1) {
            String query = urlParts[1];
            for (String param : query.split("&")) {
                String pair[] = param.split("=");
                String key = URLDecoder.decode(pair[0], "UTF-8");
                String value = "";
                if (pair.length > 1) {
                    value = URLDecoder.decode(pair[1], "UTF-8");
                }

                List<String> values = params.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(key, values);
                }
                values.add(value);
            }
        }

        return params;
    }

    private void confirmServerSwitch(Activity activity, String server, final Account newAccount) {

        String switchServerDisplayed = server;

        if (switchServerDisplayed.indexOf("https://") == 0)
            switchServerDisplayed = switchServerDisplayed.replace("https://", "");

        String msg = String.format(activity.getResources().getString(R.string.switch_to_link_account_confirm_message),
                ValnoRoAccountManager.getMailFromAccountName(activity, newAccount.name),
                switchServerDisplayed);

        UploadManager uploadManager = UploadManager.getUploadManager(LaunchActivity.this);
        // When uploads are queued, the message also warns about them.
        if (uploadManager.hasUploadTasks())
            msg = msg + activity.getResources().getString(R.string.switch_upload_note);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.switch_server)
                .setMessage(msg)
                .setCancelable(false)
                .setNegativeButton(activity.getText(R.string.cancel),  new DialogInterface.OnClickListener() {
                    // Cancel finishes this activity; sign-in switches to the other account and
                    // resolves the link there.
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setPositiveButton(activity.getText(R.string.label_signin), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick (DialogInterface dialog, int which)
                    {
                        linkHandleOnOtherAccount(newAccount);
                    }
                })
                .show();
    }

    private void linkHandleOnOtherAccount(final Account account) {
        // Makes the given account active in the background, then resolves the link again with a
        // link handler built for that account.
        AsyncTask<Account, Void, Boolean> task = new AsyncTask<Account, Void, Boolean>()
        {
            private ProgressDialog mProgressDialog;
            Account a;

            @Override
            protected void onPreExecute()
            {
                mProgressDialog = new ProgressDialog(LaunchActivity.this);
                mProgressDialog.setMessage(getString(R.string.switching_accounts));

                // Reset before every switch; doInBackground does not change it, so the else branch
                // below runs unless other code sets it.
                lastResult = ResultCode.SUCCESS;
                mProgressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Account... params)
            {
                a = params[0];
                try
                {
                    ValnoRoAccountManager.setActiveAccount(a, LaunchActivity.this);
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }

                // Written on the worker thread and read in onPostExecute, which runs after
                // doInBackground completes.
                mAccount = a;
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                mProgressDialog.hide();
                mProgressDialog.dismiss();
                mProgressDialog = null;

                if (lastResult == ResultCode.INVALID_OAUTH_GRANT) {
                    AlertDialog intent = CommonExceptionHandler.handleError(LaunchActivity.this, ResultCode.INVALID_OAUTH_GRANT, LaunchActivity.this);
                    if (intent == null) {
                        finish();
                        return;
                    }
                }
                else {
                    mDocumentLinkHandler = ValnoRoAPIClientFactory.getValnoRoDocumentLinkHandler(LaunchActivity.this, mAccount);

                    mDocumentLinkHandlerTask = new DocumentLinkHandlerTask();

                    mDocumentLinkHandlerTask.execute();
                }

            }
        };
        task.execute(account);
    }

    /**
     * This activity is not a content screen: the listener methods here switch off auto-refresh
     * (interval 0), return no API client, report that the activity is never in the background and
     * do nothing on events or sign-out.
     */
    @Override
    public long getAutorefreshInterval() {
        return 0;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void setupAutoRefresh (long interval) {
    }

    @Override
    public ValnoRoAPIClient getValnoRoAPIClient() {
        return null;
    }

    @Override
    public boolean isActivityInBackground() {
        return false;
    }

    @Override
    public void onUserSignOut() {
    }

    @Override
    public void onValnoRoEventOccurred(int eventId, Bundle bundle) {
    }

    @Override
    public void onSignInClick()
    {
        // Since isActivityInBackground always returns false here, only a missing account stops
        // sign-in.
        if (mAccount != null && !isActivityInBackground())
            ValnoroSDKUtils.SignIn(this);
    }

    @Override
    public void onWorkOfflineClick()
    {
        // startListActivity does nothing when mAccount is null.
        startListActivity(this, mAccount);
    }

    private void handle_Link_Account_List()
    {
        // For a notification launch, open system dialogs are closed first and the notification
        // manager is told about the reply or removal.
        if (ValnoroNotificationManager.isFcmNotification(getIntent()))
        {
            Intent closeSystemDialogsIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeSystemDialogsIntent);

            ValnoroNotificationManager.getInstance(this).onNotificationRemovedReply(this, getIntent());
        }


            // check if need to migrate data
        if (ValnoRoAccountManager.getIsAccountMigrateFromAccountNeeded(this) || DBMigrator.isMigrationRequired(this)) {
            try {
                handleMigration();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
                LogoutActivity.startActivity(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(this));
                finish();
            }

        } else if (ValnoRoAccountManager.getWWWAccount(this) != null) {

            migrateToSubDomains();

        } else if (!ValnoRoAccountManager.getIsAccountMigrateFromAccountNeeded(this)){

            Account activeAccount = ValnoRoAccountManager.getActiveAccount(this);
            if(activeAccount != null){
                String server = "https://" +ValnoRoAccountManager.getServerFromAccountName(this, activeAccount.name)+"/api";
                APIRunner.setApiAddress(server);
            }

            handleLinkAndStartList();
        }
    }

    /**
     * Creates an account for each subdomain reported for the www account,
     * copies the www account database to it and removes the www account.
     */
    private void migrateToSubDomains()
    {
        // Splits the www account into one account per subdomain. It shows a progress layout, asks
        // the server for the subdomains and copies the www database to each new account. It then
        // removes the www account and activates the first remaining one, after which the selection
        // screen opens with SUBDOMAIN_SEPARATION.
        new AsyncTask<Void, Void, ResultCode>()
        {
            private boolean isUpgrade = false;
            private Activity mAct;
            {
                mAct = LaunchActivity.this;
            }

            @Override
            protected void onPreExecute()
            {
                mAct.setContentView(R.layout.switch_account_progress);
                ((TextView) mAct.findViewById(R.id.please_wait)).setText(getString(R.string.please_wait));
                mAct.getActionBar().hide();
            }

            @Override
            protected ResultCode doInBackground(Void... params)
            {
                ResultCode result = ResultCode.SUCCESS;
                try
                {
                    Account wwwAccount = ValnoRoAccountManager.getWWWAccount(LaunchActivity.this);

                    try {
                        ValnoRoApiClient syncCacheWWW = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, wwwAccount).getCacheOnlyApiClient();
                        UserDataJson userDataJson = syncCacheWWW.getUserData();
                        // Cached user data means this is an upgrade of an existing install; the
                        // wait text changes and the selection screen receives "onUpgrade".
                        if (userDataJson != null) {
                            LaunchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((TextView) mAct.findViewById(R.id.please_wait)).setText(getString(R.string.updating_pleas_wait));
                                }
                            });
                            isUpgrade = true;
                        }

                        ValnoRoApiClient apiClient = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, wwwAccount).getWebOnlyApiClient();
                        ListUserAvailableSubdomainsRequestJson request = new ListUserAvailableSubdomainsRequestJson();
                        ListUserAvailableSubdomainsResponseJson subdomains = apiClient.listUserAvailableSubdomains(request);
                        WDLog.getLog().debug(this.getClass(),subdomains.toString());
                        if (subdomains != null && subdomains.getSubdomainNames() != null && !subdomains.getSubdomainNames().isEmpty()) {

                            for (String key : subdomains.getSubdomainNames()) {
                                Account newAccount = ValnoRoAccountManager.createAccountForSubdomain(LaunchActivity.this, wwwAccount, key);
                                // Database files are named after the account name's hashCode plus
                                // ".db", so each new account gets a copy of the www account's
                                // file.
                                File srcDBFile = new File(LaunchActivity.this.getDatabasePath(String.valueOf(wwwAccount.name.hashCode())).getAbsolutePath() + ".db");
                                File newDBFile = new File(LaunchActivity.this.getDatabasePath(String.valueOf(newAccount.name.hashCode())).getAbsolutePath() + ".db");

                                java.io.FileInputStream srcDB = new java.io.FileInputStream(srcDBFile);
                                try {
                                    java.io.FileOutputStream destinationDB = new java.io.FileOutputStream(newDBFile);
                                    try {
                                        IOUtils.copy(srcDB, destinationDB);
                                    } finally {
                                        destinationDB.close();
                                    }
                                } finally {
                                    srcDB.close();
                                }

                            }
                            ValnoRoAccountManager.removeAccount(LaunchActivity.this, wwwAccount);
                            ValnoRoComponentManager.clearWdSQL(LaunchActivity.this, wwwAccount);

                            // Takes the first active account after the www account is removed.
                            Account activeAccount = ValnoRoAccountManager.getActiveAccountList(LaunchActivity.this)[0];
                            ValnoRoAccountManager.setActiveAccount(activeAccount, LaunchActivity.this);


                        }
                    } catch (Exception e) {
                        // An expired token is returned as INVALID_OAUTH_GRANT for the error
                        // dialog; any other failure is logged and the result stays SUCCESS.
                        if (e instanceof ValnoroSDKTokenExpiredException)
                            return ResultCode.INVALID_OAUTH_GRANT;
                        WDLog.getLog().printStackTrace(e);
                    }
                }
                catch (Exception e)
                {
                    if (e instanceof ValnoroSDKTokenExpiredException)
                        return ResultCode.INVALID_OAUTH_GRANT;

                    WDLog.getLog().debug(TAG, "Error handleAccountMigration : " + e.toString());
                }

                return result;
            }

            @Override
            protected void onPostExecute(ResultCode result)
            {
                if (result == ResultCode.SUCCESS) {
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, SelectAccountAfterSubDomainSeparationActivity.class);
                    if (isUpgrade)
                        intent.putExtra("onUpgrade", "true");
                    startActivityForResult(intent, SUBDOMAIN_SEPARATION);
                }
                else if (result == ResultCode.INVALID_OAUTH_GRANT){
                    try
                    {
                        CommonExceptionHandler.handleError(LaunchActivity.this, ResultCode.INVALID_OAUTH_GRANT, LaunchActivity.this);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }

        }.execute();
    }

    private void handleMigration()
    {
        // Runs the database migration for the active account when DBMigrator requires one, then
        // continues the launch. Only an expired token stops the flow; other failures are logged
        // and still count as SUCCESS.
        new AsyncTask<Void, Void, ResultCode>()
        {
            private Activity mAct;
            {
                mAct = LaunchActivity.this;
            }

            @Override
            protected void onPreExecute()
            {
                mAct.setContentView(R.layout.switch_account_progress);
                mAct.getActionBar().hide();
            }

            @Override
            protected ResultCode doInBackground(Void... params)
            {
                ResultCode result = ResultCode.SUCCESS;
                try
                {
                    Account account = ValnoRoAccountManager.getActiveAccount(mAct);

                    DBMigrator migrator;
                    if (DBMigrator.isMigrationRequired(LaunchActivity.this)){
                        migrator = new DBMigrator(mAct, account);
                        migrator.migrate();
                    }
                }
                catch (Exception e)
                {
                    if (e instanceof ValnoroSDKTokenExpiredException)
                        return ResultCode.INVALID_OAUTH_GRANT;

                    WDLog.getLog().debug(TAG, "Error handleAccountMigration : " + e.toString());
                }
                return result;

            }

            @Override
            protected void onPostExecute(ResultCode result)
            {
                if (result == ResultCode.SUCCESS)
                    handleLinkAndStartList();
                else if (result == ResultCode.INVALID_OAUTH_GRANT){
                    try
                    {
                        CommonExceptionHandler.handleError(LaunchActivity.this, ResultCode.INVALID_OAUTH_GRANT, LaunchActivity.this);
                    } catch (Exception e) {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }

        }.execute();
    }

    /**
     * Starts a Looper thread whose Handler receives API errors through ValnoRoApiManager, and
     * blocks the caller until that handler exists. The errorThread check makes this run once per
     * instance.
     */
    private void createAsyncErrorCatcherIfNeeded() {
        // initialize global error catcher handler
        if (errorThread != null) return;

        try {
            errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    mErrorHandler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {

                            // Each error is shown on the activity that CommonExceptionHandler
                            // reports as in the foreground; messages arrive when none is reported,
                            // but only the refresh flag is read then.
                            Activity forgroundActivity = CommonExceptionHandler.getForgroundActivity();
                            if (forgroundActivity != null && msg != null && msg.getData() != null
                                    && msg.getData().getSerializable("exception") != null) {
                                if (msg.getData().getSerializable("exception") instanceof Throwable) {
                                    Throwable t = (Throwable) msg.getData().getSerializable("exception");
                                    // An expired token opens the re-authorization flow on the UI
                                    // thread, but only while enableRefreshToken is true; the
                                    // activity is cast to ValnoRoActivityListener for that.
                                    if (t instanceof ValnoroSDKTokenExpiredException){
                                        WDLog.getLog().debug(TAG, "Launch handle error: " + t.toString());
                                        final Activity activity = forgroundActivity;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (activity != null)
                                                    WDLog.getLog().debug(TAG, "Launch handle error:" + activity.getLocalClassName().toString());
                                                else
                                                    WDLog.getLog().debug(TAG, "Launch handle error: null");
                                                try{
                                                    if (enableRefreshToken) {
                                                        CommonExceptionHandler.handleError(activity, ResultCode.INVALID_OAUTH_GRANT, (ValnoRoActivityListener) activity);
                                                    }
                                                } catch (Exception e){
                                                    WDLog.getLog().printStackTrace(e);
                                                }
                                            }
                                        });
                                    }
                                }
                                // Matches only when the "exception" extra is an Integer with this
                                // code. The singleton flag makes the organization-denial dialog
                                // appear once; OK and back both sign the user out.
                                if (!ValnoroSingleton.bDeniedUserDialogIsShown && Integer.valueOf(ErrorCodes.USER_DENIED_IN_ORGANIZATION).equals(msg.getData().getSerializable("exception"))) {
                                    WDLog.getLog().debug(TAG, "Launch handle error: USER_DENIED_IN_ORGANIZATION");
                                    final Activity activity = forgroundActivity;
                                    new AlertDialog.Builder(activity)
                                            .setMessage(activity.getString(R.string.user_denied_in_organization_message)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    CommonMenuHandler.signOut(activity, ValnoRoAccountManager.getActiveAccount(activity));
                                                }
                                            }).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonMenuHandler.signOut(activity, ValnoRoAccountManager.getActiveAccount(activity));
                                        }
                                    })
                                            .show();
                                    ValnoroSingleton.bDeniedUserDialogIsShown = true;
                                }

                                // The device-type denial dialog has no once-only flag, so it can
                                // appear for every such message; OK and back sign the user out.
                                if (Integer.valueOf(ErrorCodes.USER_DENIED_DEVICE_TYPE).equals(msg.getData().getSerializable("exception"))) {
                                    WDLog.getLog().debug(TAG, "Launch handle error: USER_DENIED_DEVICE_TYPE");
                                    final Activity activity = forgroundActivity;
                                    new AlertDialog.Builder(activity)
                                            .setMessage(activity.getString(R.string.not_permitted_on_device_type)).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            CommonMenuHandler.signOut(activity, ValnoRoAccountManager.getActiveAccount(activity));
                                        }
                                    }).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonMenuHandler.signOut(activity, ValnoRoAccountManager.getActiveAccount(activity));
                                        }
                                    })
                                            .show();
                                }
                            }
                            if (msg != null && msg.getData() != null && msg.getData().getSerializable("enableRefresh") != null) {
                                // The flag is sent as a String; Boolean.valueOf gives true only
                                // for "true" in any case.
                                enableRefreshToken = Boolean.valueOf(msg.getData().getSerializable("enableRefresh").toString());

                            }
                        }};
                    // The handler is registered and then published under the lock before the loop
                    // starts, which releases the waiting caller.
                    ValnoRoApiManager.setErrorHandler(mErrorHandler);

                    synchronized (lockObject) {
                        lockObject.notifyAll();
                    }
                    Looper.loop();
                }
            });

            errorThread.start();

            synchronized (lockObject) {
                // The while loop keeps waiting until the handler is set, so an early or spurious
                // wake-up does not let the caller continue.
                while (mErrorHandler == null) {
                    try
                    {
                        lockObject.wait();
                    } catch (Exception e)
                    {
                        WDLog.getLog().printStackTrace(e);
                    }
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            // If the thread cannot be set up, the launch stops by finishing the activity.
            this.finish();
        }
    }

    /**
     * Before the error thread exists, the field is set directly; afterwards the change is sent as
     * an "enableRefresh" message, so it is applied on that thread in order with queued errors.
     */
    void enableRefreshToken(boolean enabled) {
        if (mErrorHandler == null) {
            enableRefreshToken = enabled;
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("enableRefresh", String.valueOf(enabled));
        Message msg = new Message();
        msg.setData(bundle);
        mErrorHandler.sendMessage(msg);
    }

    @Override
    public void onAuthorized() {
        super.onAuthorized();

        // Authorization completion is the entry point for FenveRa apps, whose onCreate skips init.
        ssoLogin();
    }

    private boolean isUnLockLink () {
        if (mDocumentUri==null) return false;
        String strUrl = mDocumentUri.toString().toLowerCase();
        // Matches "unlock" or "forgotpassword" anywhere in the lower-cased link. FenveRa apps open
        // the lower-cased link externally. Other apps look for an installed browser: the first app
        // that handles a generic http view and is neither this package nor has "valnoro" in its
        // name.
        if ((strUrl.indexOf("unlock")!=-1) || strUrl.indexOf("forgotpassword")!=-1) {
            if (GDUtils.isFenveRaApp(this)) {
                ValnoroSDKUtils.openInExternalBrowser(Uri.parse(strUrl), this);
                return true;
            } else {
                try {
                    final PackageManager packageManager = getPackageManager();
                    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://www.browser-probe.example"));
                    String currentPackageName = getPackageName().toLowerCase();

                    for (ResolveInfo app : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                        String packageName = app.activityInfo.packageName.toLowerCase();
                        // The original link (not lower-cased) opens in that package and this
                        // activity finishes; when no such app exists, false lets the normal flow
                        // continue.
                        if (!currentPackageName.equals(packageName) && packageName.indexOf("valnoro")==-1) { // check for first browser
                            Intent goLink = new Intent(Intent.ACTION_VIEW);
                            goLink.setData(mDocumentUri);
                            goLink.setPackage(packageName);
                            startActivity(goLink);
                            finish();
                            return true;
                        }
                    }
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                }
            }
        }

        return false;
    }

    private void getLongUriFromData () {
        // Reads the launch link; short links are expanded through the link's server first, and
        // every path ends in initAferGetLongUriFromData.
        mDocumentUri = getIntent().getData();

        if (mDocumentUri != null && DocumentLinkHandler.isUriShortenedUrl(mDocumentUri)) {

            final String link = mDocumentUri.toString();

            int hostStart = link.indexOf("//") + 2;
            int hostEnd = link.indexOf('/', hostStart);
            final String host = link.substring(hostStart, hostEnd)
                    .split(":")[0];

            AsyncTask<String, Void, String> longUrlFromShortAsyncTask = new AsyncTask<String, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    closeProgessDialog();
                    mProgress = ProgressDialog.show(LaunchActivity.this, getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true, false, null);
                    mProgress.setCanceledOnTouchOutside(false);
                }

                @Override
                protected String doInBackground(String... params) {
                    String _host = params[0];
                    String _link = params[1];
                    if ((!TextUtils.isEmpty(_host) && !TextUtils.isEmpty(_link))){
                        try
                        {
                            UrlJson urlJson = new UrlJson();
                            urlJson.setUrl(_link);
                            UrlJson longedUrl = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://" + _host, LaunchActivity.this).longUrl(urlJson);
                            return longedUrl.getUrl();
                        } catch (ValnoroSDKException e) {
                            WDLog.getLog().printStackTrace(e);
                            return null;
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String back) {
                    super.onPostExecute(back);
                    closeProgessDialog();
                    if (!TextUtils.isEmpty(back))
                        if (back.contains("ngdox/oauth") || back.contains("/up/forgotPassword") || back.contains("/up/activate") || back.contains("/up/unlock") || back.contains("/ngdox/s/") || back.contains("/ngdox/viewer")) {
                            mDocumentUri = Uri.parse(back);
                        } else
                            mDocumentUri = Uri.parse(back.replace("/ngdox", "/ngdox/#"));
                    initAferGetLongUriFromData();
                }
            };
            longUrlFromShortAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, host, mDocumentUri.toString());
        } else {
            initAferGetLongUriFromData();
        }
    }

    private void confirmServerSwitchNewAccount(String host, final Account account, final Uri documentUri) {

        // Cancel stays on the current account and opens its list; Switch runs the no-account flow,
        // which creates an account for the link's server.
        String strMsg = getResources().getString(R.string.switch_to_link_non_document_account_confirm_message, host);

        new AlertDialog.Builder(this)
                .setMessage(strMsg)
                .setCancelable(false)
                .setNegativeButton(getText(R.string.cancel),  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startListActivity(LaunchActivity.this, account);
                        finish();
                    }
                })
                .setPositiveButton(getText(R.string.switch_site), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleLinkAndStartListNoAccount();
                    }
                })
                .show();
    }

    /**
     * Opens the approval screen for a permission request with the data it needs: workspace id,
     * user details, organization roles and permission templates with updated names. The API
     * manager comes from the active account, but the roles are read through mAccount. Any failure
     * shows a no-connection toast and the screen is not opened.
     */
    private void managePermissionRequestAction(BaseJson permission_request, String workspace) {
        Intent intent = new Intent(LaunchActivity.this, ApprovePermissionRequestActivity.class);
        intent.putExtra("permission_request", permission_request);
        if (workspace != null)
            intent.putExtra("room_id", ValnoroSdkCmis.getWorkspaceId(workspace));
        ValnoRoApiManager valnoRoApiManager = null;
        try {
            valnoRoApiManager = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, ValnoRoAccountManager.getActiveAccount(this));
            if (mUserDetails == null)
                mUserDetails = valnoRoApiManager.getCacheOnlyApiClient().getUserData();

            ItemListJson organizationWorkspaceRoles = ValnoRoComponentManager.getValnoRoApiManager(LaunchActivity.this, mAccount).getCacheOnlyApiClient().listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson());

            if (organizationWorkspaceRoles != null && organizationWorkspaceRoles.getItems() != null) {
                ValnoroSingleton.setOrganizationWorkspaceRoles(organizationWorkspaceRoles);
            }

            intent.putExtra("user_details", mUserDetails);
            // LOAD PERMISSION TEMPLATES
            ArrayList permissionTemplatesList = (ArrayList) valnoRoApiManager.getWebAndCacheApiClient().listPermissionTemplates().getItems();

            ValnoroUtils.UpdatePermissionTemplateNames(this, permissionTemplatesList);

            intent.putExtra("permission_templates_list", permissionTemplatesList);
            intent.putExtra("server_supports_active_directory", false);
            intent.putExtra("enterprise_type", ValnoroUtils.getEnterpriseType());

            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_connection_available, Toast.LENGTH_LONG).show();
            WDLog.getLog().printStackTrace(e);
        }

    }
}
