/*
 * Signs the user out of one account or, when no account is passed in, out of every account, then
 * returns to LaunchActivity. onCreate either shows a confirmation dialog (when launched from
 * settings) or goes straight to stopService, which announces the sign-out, remembers the active
 * account and, if that is the target, makes another account active. LogoutTask then tears down
 * each targeted account off the main thread: notifications, caching, uploads, temp files, server
 * session, database and per-account preferences. A full logout also resets the data crypter,
 * cookies and all preferences. A cache-thread-stopped event reposts the task through the handler,
 * which onDestroy nulls to stop further runs.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.activity.base.ValnoRoActivityListener;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.storage.contentprovider.DocumentAnnotationsDataHelper;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogoutActivity extends GoodActivity implements ValnoRoActivityListener
{
    /**
     * Intent extra holding the Account to remove; when it is absent, every active account is
     * logged out.
     */
    public static final String ACCOUNT_TO_LOG_OUT_FROM = "account_to_logout_from";

    /**
     * Target account from the intent; null selects a logout of all accounts, which also wipes
     * cookies, the data crypter and shared preferences.
     */
    private Account mAccount = null;
    /**
     * Account made active by switchToOtherAccount when the target was the active one; when
     * non-null, onPostExecute relaunches into it instead of clearing the active account.
     */
    private Account mOtherAccount  = null;
    /**
     * Active account captured by stopService before any switch; the task removes it first and
     * later saves its server as link_server_host.
     */
    private Account mOrigAccount = null;
    /**
     * Created in onCreate and set to null in onDestroy; the null checks in the runnable and the
     * listener stop logout runs once the activity is gone.
     */
    private Handler mHandler = null;
    private final Runnable mExecuteLogoutTask = new Runnable()
    {
        @Override
        public void run()
        {

            // Same lock the event listener holds while reposting, so the handler check and the
            // task start are not interleaved with a repost.
            synchronized( mExecuteLogoutTask )
            {
                if( null != mHandler )
                {
                    LogoutTask task = new LogoutTask();
                    // executeOnExecutor exists from Honeycomb on; on the thread pool this run does
                    // not wait behind tasks queued on the default serial executor.
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
                    {
                        executeTaskInPool(task);
                    }
                    else
                    {
                        task.execute();
                    }
                }
            }
        }
    };

    private final AbstractValnoRoEventListener mValnoroEventListener = new AbstractValnoRoEventListener()
    {
        @Override
        public void onValnoRoEventOccurred( int event, Bundle data )
        {
            switch( event )
            {
                case ValnoRoAppEvents.VALNORO_EVENT_CACHE_THREAD_STOPPED:
                    // run the logout task, which ends in LaunchActivity
                    synchronized( mExecuteLogoutTask )
                    {
                        if( null != mHandler )
                        {
                            // Removing before posting keeps at most one run of the runnable
                            // pending, however often the event arrives.
                            mHandler.removeCallbacks(mExecuteLogoutTask);
                            mHandler.post(mExecuteLogoutTask);
                        }
                    }
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ValnoroSDKUtils.blockScreenshots(this);
        setContentView(R.layout.logout);
        Intent intent = getIntent();

        // Registered before any logout step starts, so the cache-thread-stopped event is heard
        // whenever it arrives.
        ValnoRoEventManager.getInstance().addListener( mValnoroEventListener );

        // Created on the main thread, so posted runs of mExecuteLogoutTask start the task from the
        // UI thread.
        mHandler = new Handler();

        if(intent.getExtras() != null)
        {
            // getParcelable gives null when the extras lack the account, which then means logging
            // out of all accounts.
            mAccount = getIntent().getExtras().getParcelable(ACCOUNT_TO_LOG_OUT_FROM);
            // Only the presence of this extra is checked, not its value; it asks for confirmation
            // before anything is torn down.
            if (intent.hasExtra("isSignoutFromSettings"))
            {
                confirmSignout(this, mAccount);
            }
            else
            {
                stopService();
            }
        }
        else
        {
            stopService();
        }

    }

    /**
     * A new intent is not read here; mAccount keeps the value set in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering and nulling the handler keep a later cache-stopped event or an already
        // pending post from starting another task.
        ValnoRoEventManager.getInstance().removeListener( mValnoroEventListener );
        mHandler = null;
        super.onDestroy();
    }

    /**
     * Sign out proceeds to stopService; Cancel, or dismissing the dialog with Back, finishes the
     * activity without logging out. Touching outside the dialog does nothing.
     */
    public void confirmSignout(final Context context, Account account)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        ArrayList<String> docWithAnnotations = null;
        // A failure while reading documents with pending annotations is logged and treated as
        // none, so the plain sign-out message is shown.
        try {
            docWithAnnotations = DocumentAnnotationsDataHelper.getDocumentGuidList(context);
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
        // A non-empty list means annotations are still waiting to sync, so the warning message
        // replaces the normal one.
        if (docWithAnnotations != null && !docWithAnnotations.isEmpty()) {
            alertDialog.setMessage(String.format(context.getResources()
                  .getString(R.string.annotation_synnc_pending_sign_out_message)));
        } else {
            alertDialog.setMessage(String.format(context.getResources().getString(R.string.email_signed_out)));
        }

        alertDialog.setTitle(getString(R.string.signout_dialog_title));
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(getButtonOrder(), context.getResources().getString(R.string.sign_out), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopService();
            }
        });


        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finishActivity();
                dialog.dismiss();
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishActivity();
            }
        });


        alertDialog.show();
    }

    /**
     * Picks the dialog slot for the Sign out button: BUTTON_NEGATIVE on Ice Cream Sandwich and
     * later, BUTTON_POSITIVE on earlier versions.
     */
    private static int getButtonOrder(){
        int buttonOrder = DialogInterface.BUTTON_NEGATIVE;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            buttonOrder = DialogInterface.BUTTON_POSITIVE;
        }
        return buttonOrder;
    }

    private void finishActivity(){
        finish();
    }

    /**
     * Starts the actual logout, or just finishes when no account is active. When the target is the
     * active account, another account is made active first; a null target leaves mOtherAccount
     * null.
     */
    private void stopService()
    {
        // Sign-out is announced before any account data is removed.
        ValnoRoEventManager.getInstance().notifyEvent( this, ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT, null );

        Account orgAccount =  ValnoRoAccountManager.getActiveAccount(this);
        if (orgAccount == null)
        {
            final String message = "Needless LogOut - no Active aAccount";
            WDLog.getLog().debug( getClass(), message );
            finish();
            return;
        }
        else
        {
            mOrigAccount = orgAccount;
        }

        // Only when the target is the active account is another account sought; otherwise
        // mOtherAccount stays null.
        if((mAccount != null) && orgAccount.equals(mAccount))
        {
            mOtherAccount = switchToOtherAccount(orgAccount.name);
        }

        LogoutTask task = new LogoutTask();
        task.execute();
    }

    public class LogoutTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Tells the server the session ended; failures are only logged, so local cleanup still
         * goes on without a network.
         */
        private void notifyServerLogOut(Account account) {
            ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(LogoutActivity.this, account);
            try {
                apiManager.getWebOnlyApiClient().logOut();
            } catch (Exception exception) {
                WDLog.getLog().printStackTrace(exception);
            }
        }

        /**
         * Tears down one account's local state; the server logout comes after local files and
         * uploads are cleared and before the database and API manager are reset.
         */
        private void removeWDAccount(Account account)
        {
            // clear task stack before logout for Android API >= 21 (Lollipop)
        	if (Build.VERSION.SDK_INT >= 21) {
                ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                // With more than one task, every app task except the one hosting this activity is
                // finished and removed from recents.
                if (tasks.size() > 1){
                    for (ActivityManager.AppTask task: tasks){
                        if (task.getTaskInfo().id != getTaskId()){
                            task.finishAndRemoveTask();
                        }
                    }
                }
            }
            ValnoroNotificationManager.getInstance(LogoutActivity.this).unRegisterAccount();
            BackgroundUpdateManager.getBackgroundUpdateManager( LogoutActivity.this, account, null).stopCaching();
            UploadManager.getUploadManager( LogoutActivity.this ).clearAll();
            // delete all files downloaded for the given account
            SecureStorageManager.removeTmpDirForAccount( LogoutActivity.this, account );

            notifyServerLogOut(account);

            WDLog.getLog().debug(this.getClass(),"****** Removing account: " + account.name);

            ServerDependentValues.resetState(LogoutActivity.this, account);
            ValnoRoComponentManager.clearWdSQL(LogoutActivity.this, account);
            ValnoRoComponentManager.invalidateApiManager();

            LaunchActivity.setDisableSSO(true);

            // The OAuth logout URL is read before clearPreferenceInfo, so it is still passed to
            // signoutfromAccount even if that step removes its key; a missing value gives an empty
            // string.
            String oauthLogoutUrlKey = ValnoRoAccountManager.getAccountedPrefKey("oauth_logout_url", LogoutActivity.this, account);
            String oauthLogoutUrl = ValnoroSDKUtils.getSharedPreferences(LogoutActivity.this).getString(oauthLogoutUrlKey, "");
            // Per-account keys are cleared only for a targeted logout; a full logout wipes all
            // preferences later in doInBackground.
            if(mAccount != null) {
                clearPreferenceInfo(LogoutActivity.this, account);
            }

            String authtokenType = AccountManager.get(LogoutActivity.this).getUserData(account, "authType");
            // signoutfromAccount runs only when the account has an authType user-data entry.
            if (authtokenType != null) {
                ValnoRoAccountManager.signoutfromAccount(LogoutActivity.this, account, null, null, oauthLogoutUrl);
            }
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {

            //clear logged out user saved state
            NetworkHelper.resetState();
            ValnoroSDKUtils.isSupportsAnnotationOpacity = false;
            // The originally active account is removed first when it is the target or when
            // everything is logged out.
            if (mOrigAccount != null ) {
                if(( mAccount == null) || mAccount.equals(mOrigAccount))
                {
                    removeWDAccount(mOrigAccount);
                }
            }

            Account[] accounts = ValnoRoAccountManager.getActiveAccountList(LogoutActivity.this);
            if( accounts != null )
            {
                for( Account account : accounts )
                {
                    // A null target matches every active account, so a full logout removes all of
                    // them.
                    if( (mAccount == null) || mAccount.equals( account ))
                    {
                        removeWDAccount( account );
                    }
                }
            }

            if( mAccount == null )
            {
                // reset the data crypter and clear all cookies
                ValnoroSecureDataCrypter.resetDataCrypter( LogoutActivity.this );
                // Creates the sync manager that CookieManager relies on in older platform versions
                // before every cookie is removed.
                CookieSyncManager.createInstance(LogoutActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();

                cookieManager.removeAllCookie();
                ValnoRoComponentManager.clear();
                // A null account wipes every shared preference except the two that
                // clearPreferenceInfo restores.
                clearPreferenceInfo( LogoutActivity.this, null );
            }
            NotificationUtils.ClearAllNotifications(LogoutActivity.this);
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);

            // Without another account to continue with, the session ends fully: no active account,
            // a second sign-out event and a passcode reset. This also happens when a non-active
            // account was targeted, since no switch was made.
            if(mAccount == null || mOtherAccount == null)
            {
                ValnoRoAccountManager.setActiveAccount(null, LogoutActivity.this);
                ValnoRoEventManager.getInstance().notifyEvent( LogoutActivity.this, ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT, null );
                PasscodeHelper.reset();
            }

            // Example: accounts A (active) and B, target A; switchToOtherAccount made B active, so
            // LaunchActivity receives B as activeAccount.
            if(mOtherAccount != null)
            {
                Intent intent = new Intent(LogoutActivity.this, LaunchActivity.class);
                intent.putExtra("activeAccount", mOtherAccount);
                startActivity(intent);
            }
            else
            {
                // mOrigAccount is null when the task was started by the logout event before
                // stopService ran; the server host is then left as it is.
                if (mOrigAccount != null)
                {
                    ValnoroSDKUtils.getSharedPreferences(LogoutActivity.this).edit().putString("link_server_host", ValnoRoAccountManager.getServerFromAccountName(LogoutActivity.this, mOrigAccount.name)).commit();
                }
                NotificationUtils.ClearAllNotifications(LogoutActivity.this);
                LaunchActivity.startActivity(LogoutActivity.this);
            }
            ValnoroSingleton.bDeniedUserDialogIsShown = false;
            finish();
        }
    }

    /**
     * With an account, removes each preference whose key contains the account name hash and
     * returns true. With null, clears everything but keeps the what-is-new version and last server
     * URL; a value that was absent is written back as null, which SharedPreferences treats as
     * removal. That path returns the final commit result.
     */
    public boolean clearPreferenceInfo(Context context, Account account)
    {
        if( account != null )
        {
	    	Map<String,?> keys = ValnoroSDKUtils.getSharedPreferences( context ).getAll();
	
	    	String hashName = ValnoRoAccountManager.getAccountNameHash(account);

	    	SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences( context ).edit();
            for(Map.Entry<String,?> entry : keys.entrySet())
	    	{
	    		String key = entry.getKey();

                // Substring match, so a key holding the hash anywhere, not only as prefix or
                // suffix, is removed.
                if(key.indexOf(hashName) != -1)
	    		{
		    		editor.remove(key);
	    		}
	    	}
            editor.commit();
            return true;
        }
        else
        {
        	// Read before clear(), which would otherwise lose them.
        	String waysu = ValnoroSDKUtils.getSharedPreferences( context ).getString( "what_is_new_version", null );
        	String lastUsedServerUrl = ValnoroSDKUtils.getSharedPreferences( context ).getString("last_used_server_url", null);

        	ValnoroSDKUtils.getSharedPreferences( context ).edit().clear().commit();

            //restore important preferences
            return ValnoroSDKUtils.getSharedPreferences( context ).edit().putString( "what_is_new_version", waysu ).putString( "last_used_server_url", lastUsedServerUrl ).commit();
        }
    }

    /**
     * Returns the first active account whose name differs from key after stopping its caching and
     * making it active, or null when there is none. If either step throws, the error is logged and
     * the account is still returned.
     */
    private Account switchToOtherAccount(String key)
    {
        Account []  activeAccounts = ValnoRoAccountManager.getActiveAccountList(this);

        if(activeAccounts!=null)
        {
            for(Account account : activeAccounts)
            {
                if(account.name.compareTo(key) != 0)
                {
                    try
                    {
                        BackgroundUpdateManager.getBackgroundUpdateManager(this, account, null).stopCaching();
                        ValnoRoAccountManager.setActiveAccount(account, this);
                    }
                    catch (Exception e)
                    {
                        WDLog.getLog().printStackTrace(e);
                    }
                    return account;
                }
            }
        }
        return null;
    }

    /**
     * Back sends the task to the background instead of finishing, so this activity and its running
     * logout are not destroyed.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    /**
     * Logs out without a confirmation dialog; a null account means all accounts.
     */
    public static void startActivity(Context context, Account accountToLogOutFrom) {
        startActivity(context, accountToLogOutFrom, false);
    }

    /**
     * The account extra is added only when non-null and the settings flag only when true, because
     * onCreate tests their presence.
     */
    public static void startActivity(Context context, Account accountToLogOutFrom, boolean bisSignoutFromSettings) {
        Intent intent = new Intent(context, LogoutActivity.class);
        if(accountToLogOutFrom != null)
        {
            intent.putExtra(LogoutActivity.ACCOUNT_TO_LOG_OUT_FROM, accountToLogOutFrom);
        }
        if (bisSignoutFromSettings)
        {
            intent.putExtra("isSignoutFromSettings",true);
        }
        context.startActivity(intent);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void executeTaskInPool(LogoutTask task)
    {
        task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSignInClick() {
        if(getValnoRoAPIClient().getAccount()!= null && !isActivityInBackground())
        {
            ValnoroSDKUtils.SignIn(this);
        }
    }

    /**
     * No API client exists here; the callbacks below report no auto-refresh interval, never being
     * in the background, and ignore events, wipe and refresh.
     */
    @Override
    public ValnoRoAPIClient getValnoRoAPIClient()
    {
        return null;
    }

    @Override
    public long getAutorefreshInterval() {
        return 0;
    }

    @Override
    public void setupAutoRefresh(long autorefreshInterval) {

    }

    @Override
    public boolean isActivityInBackground() {
        return false;
    }

    @Override
    public void onUserSignOut() {

    }

    @Override
    public void onValnoRoEventOccurred(int event, Bundle data) {

    }

    @Override
    public void onWorkOfflineClick() {

    }

    @Override
    public void onWiped() {

    }

    @Override
    public void refreshContent() {

    }


}
