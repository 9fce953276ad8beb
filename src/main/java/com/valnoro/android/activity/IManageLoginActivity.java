/*
 * Collects a username and password for a workspace connector, signs in through the web-only API
 * client, and then lists matters through the synced-cache client on a background thread. When both
 * calls succeed, the activity finishes with RESULT_OK. The connector GUID, title and account come
 * from the launching intent's extras. A NetworkStateReceiver, registered in onResume and
 * unregistered in onPause, keeps mIsNetworkAvailable current, and that flag decides which toast
 * the click handler and onPostExecute show. The static sCurrentInstance lets a sign-in that
 * finishes after the activity is recreated deliver its result to the instance now on screen.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateiManageWorkspaceCredentialsJson;
import com.valnoro.api.sdk.json.ListRoomsByTypeJson;

public class IManageLoginActivity extends AbstractBaseRoboSherlockFragmentActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
    private String mConnectorGUID;
    private Account mAccount;
    private Context mContext;
    private NetworkStateReceiver networkStateReceiver;
    /**
     * Boxed so networkAvailable and networkUnavailable can compare it by reference with
     * Boolean.TRUE and Boolean.FALSE. Autoboxing true or false always yields those two cached
     * instances, so the comparison works.
     */
    private Boolean mIsNetworkAvailable;
    // The instance currently on screen; a sign-in started before recreation reports to it.
    private static IManageLoginActivity sCurrentInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        mContext = this;
        sCurrentInstance = this;
        getSupportActionBar().hide();

        setContentView(R.layout.imanage_login_layout);

        // Assumed true until the receiver, which is registered in onResume, reports otherwise.
        mIsNetworkAvailable = true;
        networkStateReceiver = new NetworkStateReceiver();
        networkStateReceiver.addListener(this);


        init();

    }


    private void init() {
        // getExtras() is used without a check, so the launching intent must carry extras. The
        // title and connector_guid are strings, and account is read with get and cast to Account.
        String title = getIntent().getExtras().getString("title");
        mConnectorGUID = getIntent().getExtras().getString("connector_guid");
        mAccount = (Account) getIntent().getExtras().get("account");
        if (title == null || mConnectorGUID == null) {
            finish();
        }
        TextView connectorName = (TextView) findViewById(R.id.connector_name);
        connectorName.setText(title);
        findViewById(R.id.sign_in_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String username = ((EditText) findViewById(R.id.username)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();

                // Empty fields are rejected before any request is sent. Online, the toast asks for
                // credentials; offline, it shows the so_upload_after_upload_error message instead.
                if (username.isEmpty() || password.isEmpty())
                {
                    if (mIsNetworkAvailable) {
                        Toast.makeText(mContext, R.string.auth_credentials_required, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mContext, R.string.so_upload_after_upload_error, Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    tryToAuthenticate(username, password);
                }
            }
        });
    }

    /**
     * Tries to authenticate using the credentials that the login dialog contains
     */
    private void tryToAuthenticate(final String userName, final String password) {

         // The anonymous task captures this instance. It runs on the thread pool executor rather
         // than the default serial one, so it does not wait behind other AsyncTasks.
         new AsyncTask<Void, Void, Boolean>() {
            private ProgressDialog spinner;
            // Set on the background thread when a ValnoroSDKException is caught and read in
            // onPostExecute; it stays 0 on success.
            private int errorCode = 0;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                spinner = new ProgressDialog(mContext);
                spinner.setTitle(null);
                spinner.setMessage(getResources().getString(R.string.authentication_dialog_title));
                // Not cancelable, so the user cannot dismiss the dialog and submit again while the
                // request runs.
                spinner.setCancelable(false);
                spinner.show();


            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {

                    // build request data
                    ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
                    CreateiManageWorkspaceCredentialsJson jsonObj = new CreateiManageWorkspaceCredentialsJson();
                    jsonObj.setExternalRepositoryUuid(mConnectorGUID);
                    jsonObj.setUserName(userName);
                    jsonObj.setPassword(password);

                    // Sign-in must succeed before matters are listed. A ValnoroSDKException from
                    // either call skips the rest and makes the task return false.
                    apiManager.getWebOnlyApiClient().signInWorkspace(jsonObj);

                    ListRoomsByTypeJson listJsonObj = new ListRoomsByTypeJson();
                    listJsonObj.setExternalRepositoryUuid(mConnectorGUID);
                    // The list result is not used here; the call only has to succeed for the
                    // sign-in to count.
                    apiManager.getSyncedCacheApiClient().listMatters(listJsonObj);

                } catch (ValnoroSDKException e) {
                    WDLog.getLog().printStackTrace(e);
                    errorCode = e.getErrorCode();

                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Reads the instance on screen now, which differs from the one that started the
                // task if the activity was recreated in the meantime. The spinner is dismissed
                // only when they match, since it was shown from the starting instance. If no
                // instance is on screen, the result is dropped.
                IManageLoginActivity activity = sCurrentInstance;
                if (activity == IManageLoginActivity.this) {
                    spinner.dismiss();
                }
                if (activity == null) {
                    return;
                }

                if (result)
                {
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
                else
                {
                    // When offline, the offline message is shown whatever the error code is.
                    if (activity.mIsNetworkAvailable) {
                        // 10600: authentication server error
                        if (errorCode == ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR) {
                            Toast.makeText(activity, R.string.authentication_server_error_message, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(activity, R.string.invalid_login_credentials, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(activity, R.string.so_upload_after_upload_error, Toast.LENGTH_LONG).show();
                    }

                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so network changes during a pause are not reported until
        // the next resume.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    protected void onDestroy() {
        // Cleared only if this is still the current instance, so destroying an old instance does
        // not erase the reference a newer one has already set.
        if (sCurrentInstance == this) {
            sCurrentInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void networkAvailable() {
        // Calls NetworkHelper only when the flag actually changes, so repeated connectivity
        // broadcasts do not repeat the update.
        if (mIsNetworkAvailable != Boolean.TRUE) {
            NetworkHelper.setServerReachable(this, true);
        }
        mIsNetworkAvailable = true;
    }

    @Override
    public void networkUnavailable() {
        if (mIsNetworkAvailable != Boolean.FALSE) {
            NetworkHelper.setServerReachable(this, false);
        }
        mIsNetworkAvailable = false;
    }

    @Override
    public void refreshContent() {
    }
}
