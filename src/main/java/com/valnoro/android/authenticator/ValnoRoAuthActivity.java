/*
 * Signs a user in. It takes an email and a site, asks the server which authentication method
 * applies, and then hands off to OAuthActivity, an email-link check, a username/password dialog or
 * an external open-url service. AuthTaskWorker is the central step: it runs the server lookup and
 * the host probes off the UI thread, and its onPostExecute picks the next screen from the
 * ResultCode. Deep-link URIs that arrive through onCreate or onNewIntent go to initActivity, whose
 * handlers each claim a URI by its path; any URI they leave falls through to HandleLinkTask. State
 * is shared through fields (server URL, email, authentication parameters) and through
 * shared-preference keys such as last_oauth_server_url and emailOAuthEmail, which onButtonClick
 * writes and the later link handlers read back.
 */
package com.valnoro.android.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.icc.GDICCForegroundOptions;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.email.EmailAuthHelper;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.authenticator.oauth.OAuthClientIdentity;
import com.valnoro.android.authenticator.oauth.OAuthHelper;
import com.valnoro.android.authenticator.utils.InputValidator;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.sdk.R;
import com.valnoro.android.storage.contentprovider.ServerDependentValues;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.android.watchdoxapinew.ValnoRoSDKComponentManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.AuthenticationMethod;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginResponseJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.good.GDUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.io.IOUtils;

/**
 * Extends AccountAuthenticatorActivity, the platform base for activities that add accounts for an
 * authenticator. The GDStateListener callbacks at the end are all empty.
 */
public class ValnoRoAuthActivity extends AccountAuthenticatorActivity implements GDStateListener {

    private String mUserEmailId;
    private String mServerUrl;
    private EditText mUserEmailEditText;
    private EditText mSiteEditText;
    private AuthenticationParametersJson mAuthenticationDetails;
    private LinearLayout mLoginViewContainer;
    private TextView mEmailToDisplay;
    private LinearLayout mEmailAuthFooter;
    /**
     * Data URI of the current intent, refreshed by initActivity. HandleLinkTask reads it on a
     * worker thread, and handleOAuthCreateAccountConfirmation checks it for the
     * android/oauth/redirect suffix.
     */
    private Uri mData = null;
    private LinearLayout mCheckInboxMessageContainer;
    /**
     * Package and class of the screen opened after an email link is validated.
     * sendAccountVerifiedAction joins them as package + "." + class, so the class name is relative
     * to the package.
     */
    private String mCallbackPackageName;
    private String mCallbackClassName;
    private AlertDialog.Builder mAlertBuilder;
    private AlertDialog mAlertDialog;
    /**
     * True from the start of AuthTaskWorker until a failed result or a back press. While it is
     * true, onConfigurationChanged returns without calling setContentView, so the form and any
     * open dialogs are left alone.
     */
    private boolean mIsAuthenticating = false;
    /**
     * Set just before the automatic sign-in tap in onCreate. It lets onButtonClick skip its
     * duplicate-account checks, and after an email link it makes AuthTaskWorker stop after a
     * successful lookup. It is cleared on either outcome.
     */
    private boolean mShouldAutoLogin;

    /**
     * Read from the RESIGN_IN extra. When true, onCreate starts sign-in automatically and
     * initActivity ignores any data URI.
     */
    private boolean mReSignIn = false;
    private Toast mAlertToast;
    private String dialogTitle;
    /**
     * Intent extra key shared by startActivity(Context, boolean), which writes it, and
     * populateDataFromIntent, which reads it.
     */
    private static String RESIGN_IN = "resign_in";
    private boolean oldAuthenticationUsed = false;
    /**
     * Server URL that initViews prefills into the site field. onButtonClick compares the new
     * server URL with it to choose the progress dialog title.
     */
    private String lastServerUrl;
    /**
     * Set only when the ADFS probe in AuthTaskWorker gets a 200 from the redirect target. It is
     * forwarded to OAuthActivity by every launch intent built here.
     */
    private boolean isADFSWebAuth = false;


    /**
     * From the has_link extra. Like mReSignIn, it triggers the automatic sign-in tap in onCreate,
     * and it widens the server lookup in initViews.
     */
    private boolean mHasLink;

    /**
     * Set by onResume and onPause. The sign-out event finishes this activity only while the flag
     * is true.
     */
    private boolean isActivityInBackground;


    /**
     * Registered in onCreate and removed in onDestroy. A sign-out closes the activity only while
     * it is paused, so a sign-out raised while the screen is in front leaves it open. A completed
     * sign-in closes it in any state.
     */
    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {

        @Override
        public void onValnoRoEventOccurred(int eventType, Bundle details) {

            if (eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT) {
                if (isActivityInBackground)
                finishActivity();
            }

            if (eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN) {
                finishActivity();
            }


        }
    };
    /**
     * From the is_register extra. It selects the create-account URI for the open-url hand-off and
     * is passed through to OAuthActivity.
     */
    private boolean mIsRegister;
    private String mPrivacyPolicyUrl = null;
    private String mTermsConditionsUrl = null;
    /**
     * Set on the personal-app path of onCreate, where no layout is inflated. onResume clears it
     * once, so the first resume keeps the activity; a later resume without the layout finishes it.
     */
    private boolean skipDirectlyToOauthLogin;

    /**
     * Validates the email sign-in link held in mData off the UI thread. A non-null account means
     * the link was accepted: the callback screen opens and a sign-out event is broadcast.
     * Otherwise an invalid-link error appears, and because finishOnOK is false the login form
     * comes back when it is dismissed.
     */
    class HandleLinkTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog mProgress;
        Account account = null;

        @Override protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate progress dialog. Both branches of onPostExecute dismiss it and clear
            // the reference.
            mProgress = ProgressDialog.show(ValnoRoAuthActivity.this, getResources().getString(R.string.deviceauthorization),
                    getString(R.string.this_may_take), true);
        }

        @Override protected Void doInBackground(Void... params) {
            // EmailAuthHelper does the network validation on the worker thread, so nothing in this
            // method may touch views.
            account = EmailAuthHelper.handleValidationLink(ValnoRoAuthActivity.this, mData);
            return null;
        }

        @Override protected void onPostExecute(Void result) {
            if (account != null) {
                sendAccountVerifiedAction(account);
                // Sent to every listener registered with ValnoRoEventManager, including this
                // activity's own listener.
                ValnoRoEventManager.getInstance().notifyEvent(ValnoRoAuthActivity.this, ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT, null);
            mProgress.dismiss();
            mProgress = null;
            }
            else
            {
                mProgress.dismiss();
                mProgress = null;
                showErrorMessage(R.string.authentication_fail_invalid_link, false);
            }

            super.onPostExecute(result);
        }
    }

    /**
     * Works out the server's authentication method for mServerUrl and mUserEmailId and chooses the
     * next step. doInBackground returns a ResultCode, or null when the host probe has handed the
     * flow to the external open-url service. onProgressUpdate swaps the progress dialog for the
     * credentials dialog when it receives -1, and onPostExecute starts OAuthActivity, starts the
     * email flow or shows a toast.
     */
    class AuthTaskWorker extends AsyncTask<Void, Integer, ResultCode> {

        Dialog progress;
        int errorCode = 0;
        /**
         * Label saved under the authentication_method preference before OAuthActivity starts. It
         * stays empty unless a failing ADFS or Kerberos branch sets it, so a successful ADFS probe
         * also stores "".
         */
        String authenticationProcess = "";



        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsAuthenticating = true;
            authenticationProcess = "";
            // showUserNamePasswordDialog must build mAlertDialog here, on the UI thread and before
            // doInBackground runs, because onProgressUpdate(-1) shows that dialog.
            progress = ProgressDialog.show(ValnoRoAuthActivity.this, dialogTitle, getText(R.string.please_wait));
            showUserNamePasswordDialog();

        }

        @Override
        protected ResultCode doInBackground(Void... voids) {
            ResultCode result = null;
            try {
                // Blocking server call. A ValnoroSDKException from it becomes a ResultCode in the
                // catch below.
                mAuthenticationDetails = getAuthenticationDetails();
                if (mAuthenticationDetails.getAuthenticationMethod() != null
                        && mAuthenticationDetails.getAuthenticationMethod().equals(AuthenticationMethod.MULTI_METHODS)) {
                    // A server that offers several methods is reported as INVALID_EMAIL, which
                    // onPostExecute shows as the email error toast.
                    authenticationProcess = "MULTI_METHODS";
                    result = ResultCode.INVALID_EMAIL;
                } else {
                    if (mAuthenticationDetails != null) {

                        // In the FenveRa build, an authorization host that cannot be reached
                        // within two seconds goes to the external open-url service. Returning null
                        // makes onPostExecute reset the flags without a toast.
                        if (GDUtils.isFenveRaApp(ValnoRoAuthActivity.this)) {
                            if (!isHostReachable(mAuthenticationDetails.getAuthorizationUri())) {
                                openAuthorizationUriInBlackBerryAccess();
                                return null;
                            }
                        }

                        // OAuth servers split into two paths: Kerberos or ADFS may need
                        // credentials, and anything else goes straight to the OAuth screen.
                        if (mAuthenticationDetails.isIsOauth()) //password
                        {
                            if (isKerberos() || isADFS()) {
                                if (isADFS()) {
                                    try {
                                        // The untrusted-SSL setting comes from a string resource
                                        // compared with "true", so it is fixed when the app is
                                        // built.
                                        HttpClient client = Util.initHttpClient(true, getString(R.string.allow_untrusted_ssl_connections).equals("true"));
                                        // The first request goes to the OAuth authorization URL
                                        // built for this server and email, and only its first
                                        // Location header is used. A response with no Location
                                        // header throws and ends in the CREDS_ERROR catch.
                                        HttpGet httpPostGet = new HttpGet(new URI(OAuthHelper.getAuthorizationURL(ValnoRoAuthActivity.this,
                                                mAuthenticationDetails.getAuthorizationUri(), mUserEmailId != null && mUserEmailId.length() > 0 ? mUserEmailId : null, mServerUrl)));

                                        HttpResponse response = client.execute(httpPostGet);
                                        String location = response.getHeaders("Location")[0].getValue();

                                        // The body is read to the end and thrown away; its content
                                        // is never used.
                                        StringWriter writer = new StringWriter();
                                        IOUtils.copy(response.getEntity().getContent(), writer);
                                        writer.close();
                            //WATCH OUT - WITHOUT THIS LINE THE CONNECTION WILL STAY OPENED AND WILL BE REUSED BY DEFAULT
                                        try {
                                            response.getEntity().getContent().close();
                                        } catch (Exception e) {
                                            WDLog.getLog().printStackTrace(e);
                                        }


                                        // code stays 0 when the second request fails with an SSL
                                        // handshake error. Other exceptions skip to the outer
                                        // catch.
                                        int code = 0;
                                        try {
                                            HttpGet httpPostGet2 = new HttpGet(new URI(location));
                                            HttpResponse response2 = client.execute(httpPostGet2);

                                            code = response2.getStatusLine().getStatusCode();
                                        } catch (javax.net.ssl.SSLHandshakeException e) {
                                            WDLog.getLog().printStackTrace(e);
                                        }

                                        if (code == 0) {
                                    //Plain HttpURLConnection request, outside the HttpClient library, to get the real response code.

                                            HttpURLConnection connection = (HttpURLConnection) new URL(location).openConnection();
                                            code = connection.getResponseCode();
                                            connection.disconnect();
                                        }

                                        // A 200 from the redirect target means a web sign-in page
                                        // is available. That page becomes the authorization URI
                                        // and SUCCESS returns early, so publishProgress(-1) below
                                        // is never reached and no credentials dialog appears.
                                        if (code == 200) {
                                            mAuthenticationDetails.setAuthorizationUri(location);
                                            isADFSWebAuth = true;
                                            return ResultCode.SUCCESS;
                                        } else {
                                            authenticationProcess = "ADFS";
                                            result = ResultCode.CREDS_ERROR;
                                        }

                                    }
                                    catch (Exception e)
                                    {
                                        WDLog.getLog().printStackTrace(e);
                                        authenticationProcess = "ADFS";
                                        result = ResultCode.CREDS_ERROR;
                                    }

                                } else //KERBEROS
                                {
                                    // Kerberos always asks for a username and password.
                                    authenticationProcess = "KERBEROS";
                                    result = ResultCode.CREDS_ERROR;
                                }
                                // CREDS_ERROR together with -1 shows the credentials dialog.
                                // onPostExecute then treats CREDS_ERROR as a failure with no
                                // matching toast, so the dialog stays up and its OK button carries
                                // sign-in on.
                                publishProgress(-1);
                            } else //Simple AUTH
                            {
                                result = ResultCode.SUCCESS;
                            }
                        } else //email
                        {
                            // Servers that are not OAuth use email sign-in, which needs a valid
                            // address. The progress title changes through publishProgress with a
                            // string id.
                            if (InputValidator.isEmailAddressValid(mUserEmailId)) {
                                publishProgress(R.string.authentication_dialog_title);
                                result = ResultCode.SUCCESS;
                            } else {
                                result = ResultCode.INVALID_EMAIL;
                            }
                        }
                    }
                }
            } catch (ValnoroSDKException e) {
                // Error codes map onto ResultCode by position, so code n becomes
                // ResultCode.values()[n]. Communication errors are checked first. A code outside
                // the enum's range throws, and the inner catch falls back: PERMISSION_DENIED
                // becomes UNRECOGNIZED_SUBDOMAIN and anything else becomes UNKNOWN.
                try {
                    if (e instanceof ValnoroSDKCommunicationErrorException)
                        result = ResultCode.NETWORK_ERROR;
                    else
                        result = ResultCode.values()[e.getErrorCode()];
                } catch (Exception exception) {
                    if (e.getErrorCode() == ErrorCodes.PERMISSION_DENIED)
                        result = ResultCode.UNRECOGNIZED_SUBDOMAIN;
                    else
                        result = ResultCode.UNKNOWN;
                }
            } catch (Exception e) {
                // Any other failure, runtime errors included, is reported as a network error.
                WDLog.getLog().printStackTrace(e);
                result = ResultCode.NETWORK_ERROR;
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == -1) { //-1 asks the user for user name & password
                progress.hide();
                mAlertDialog.show();
                // getButton returns the button only after show, so the OK button is disabled here.
                // TextValidator enables it once both fields hold text. BUTTON1 is the positive
                // button.
                mAlertDialog.getButton(AlertDialog.BUTTON1).setEnabled(false);

            } else {
                // Any other value is a string resource id, used as the new title.
                progress.setTitle(getResources().getString(values[0]));
            }
        }

        @Override
        protected void onPostExecute(ResultCode result) {
            super.onPostExecute(result);
            // On the -1 path the dialog was only hidden, so isShowing is false and it is neither
            // dismissed nor cleared here.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
                progress = null;
            }

            if (result != null && result.equals(ResultCode.SUCCESS)) {
                // An email link already carries the sign-in, so the automatic lookup only confirms
                // the method. Nothing is started and auto-login is switched off.
                if (mHasLink && mShouldAutoLogin && !mAuthenticationDetails.isIsOauth()) {
                    mShouldAutoLogin = false;
                    return;
                }
                if (mAuthenticationDetails != null) {
                    if (mAuthenticationDetails.isIsOauth()) {
                        // The method label is saved before OAuthActivity starts, using commit, so
                        // it is written by the time the next screen runs.
                        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit();
                        editor.putString("authentication_method", authenticationProcess);
                        editor.commit();

                        Intent loginIntent = OAuthActivity.getIntentForAddOAuthAccount(
                                ValnoRoAuthActivity.this,
                                mUserEmailId,
                                mAuthenticationDetails,
                                mServerUrl,
                                mAuthenticationDetails.getLogoutUri(),
                                mCallbackPackageName,
                                mCallbackClassName, null, null,
                                isADFS(), mReSignIn, mIsRegister, isADFSWebAuth);
                        startActivity(loginIntent);
                    }
                    else {
                        showEmailSentMessage();
                    }
                }
            } else {
                // Failure path. Both flags are reset so the user can retry, and later taps run the
                // duplicate-account checks again. A null result (the open-url hand-off) or
                // CREDS_ERROR shows no toast.
                mIsAuthenticating = false;
                mShouldAutoLogin = false;
                if (result != null) {
                    if (result.equals(ResultCode.NETWORK_ERROR)) {
                        mAlertToast.setText(R.string.authentication_server_error_message);
                        mAlertToast.show();
                    }
                    if (result.equals(ResultCode.SERVER_ERROR)) {
                        mAlertToast.setText(R.string.authentication_server_error_message);
                        mAlertToast.show();
                    }
                    if (result.equals(ResultCode.INVALID_EMAIL)) {
                        mAlertToast.setText(R.string.setEmailErrorMessage);
                        mAlertToast.show();
                    }
                    if (result.equals(ResultCode.UNKNOWN)) {
                        mAlertToast.setText(R.string.unknown_error_message);
                        mAlertToast.show();
                    }
                    if (result.equals(ResultCode.UNRECOGNIZED_SUBDOMAIN)) {
                        mAlertToast.setText(R.string.invalid_login_address);
                        mAlertToast.show();
                    }
                }
            }
        }


        /**
         * Reads mAuthenticationDetails, so it is only called after doInBackground has loaded it.
         * ADFS here means SAML with AD single sign-on supported.
         */
        private boolean isADFS() {
            return mAuthenticationDetails.getAuthenticationMethod() != null
                    && mAuthenticationDetails.getAuthenticationMethod().equals(AuthenticationMethod.SAML)
                    && mAuthenticationDetails.getSupportsAdSso();
        }

        private boolean isKerberos() {
            // The match ignores case and looks anywhere in the URI text, host or path.
            return mAuthenticationDetails.getAuthorizationUri().toLowerCase().contains("kerberos");
        }

    }



    /**
     * Three ways in. The personal app skips the form and starts AuthTaskWorker at once. Otherwise
     * the form is built, optionally prefilled from GD configuration and policy, and submitted
     * automatically for re-sign-in or a link; after that, initActivity routes any data URI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	if(GDUtils.isFenveRaApp(this)) {
    		// Only FenveRa builds set up GD here, and every later GDAndroid call in this activity
    		// sits behind the same isFenveRaApp check.
    		GDAndroid.getInstance().activityInit(this);
    	}
        ValnoroSDKUtils.blockScreenshots(this);
        if(ValnoroSDKUtils.isPersonalApp(this)){
            // The flag is set before returning so that the first onResume, which finds no sign-in
            // button because no layout was set, keeps the activity alive.
            skipDirectlyToOauthLogin = true;
            handlePersonalAppAuthentication(getIntent().getData());
            return;
        }

        setContentView(R.layout.login);
        NotificationUtils.ClearAllNotifications(this);
        // Extras must be read before initViews, which uses mReSignIn and mHasLink to choose the
        // prefilled server.
        populateDataFromIntent(getIntent());
        initViews();
	 if(GDUtils.isFenveRaApp(this)) {
         // Prefill happens only when no account exists yet, so the fields of a returning user are
         // not overwritten.
         if(ValnoRoAccountManager.getActiveAccountList(this).length == 0){
             try {
                 mUserEmailEditText.setText(GDAndroid.getInstance().getApplicationConfig().get("userId").toString());
                 Map appPolicy = GDAndroid.getInstance().getApplicationPolicy();
                 if(appPolicy!=null) // the site may be set directly in the policy or inside its "update" map
                 {
                     if(appPolicy.get("workspacesSite")!= null)
                     {
                         mSiteEditText.setText(appPolicy.get("workspacesSite").toString());
                     }
                     else
                     {
                         // The nested update map is checked under two key spellings,
                         // WorkspacesSite first.
                         Map<String, String> update = (Map<String, String>)appPolicy.get("update");
                         String workspacesSite = update.get("WorkspacesSite");
                         if(workspacesSite == null)
                             workspacesSite = update.get("workspacesSite");
                         if(workspacesSite != null)
                             mSiteEditText.setText(workspacesSite);
                     }
                 }
             }catch (Exception ex){
                 WDLog.getLog().printStackTrace(ex); // tha app still can work without auto-fill serverSite,userName
             }

         }
     }
	
        // Re-sign-in and link starts submit the form for the user. mShouldAutoLogin is set first
        // so that, when the tap reaches onButtonClick, its duplicate-account checks let it
        // through.
        if (mReSignIn || mHasLink) {
            mShouldAutoLogin = true;
            ((Button) findViewById(R.id.authButton)).performClick();
        }
        // Runs after the automatic tap. With mReSignIn set it returns at once.
        initActivity();

        // On the personal-app path onCreate returns before this line, so the listener is only
        // registered when the form is built.
        ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
        NetworkHelper.setServerReachable(this, true);

    }

    /**
     * Personal-app sign-in without the form. The server comes from a file in private storage or
     * the lite_server resource, the email comes from the deep link, and AuthTaskWorker does the
     * rest.
     */
    private void handlePersonalAppAuthentication(Uri data) {

        mServerUrl = null;
            // read server url from file in the app's private storage
            File serverURLFile = new File(getFilesDir(), "wd_personal_server_address.cnf");
            if (serverURLFile.exists()) {
                try {
                    FileInputStream serverUrlStream = new FileInputStream(serverURLFile);
                    // available() sizes the buffer for the small local file, and the bytes become
                    // the server URL as they are, with no trimming.
                    byte[] b = new byte[serverUrlStream.available()];
                    serverUrlStream.read(b);
                    serverUrlStream.close();
                    mServerUrl = new String(b);
                } catch (Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
            }
            if(mServerUrl == null) {
                // Fallback used when the file is absent or cannot be read.
                mServerUrl = "https://" + getString(R.string.lite_server);
            }

        if (data != null && data.getPath().contains("oauth-srv")) {
            // A dt=fpq query is also opened in an external browser, but unlike
            // handleOAuthCreateAccountConfirmation the flow continues afterwards.
            if (data.getQuery() != null && data.getQuery().contains("dt=fpq")) {
                ValnoroSDKUtils.openInExternalBrowser(data, this);
            }
            // The email is whatever follows the last "=" in the path. For example, a path ending
            // in email=user@domain gives user@domain. With no "=", lastIndexOf gives -1, so the
            // whole path is used.
            mUserEmailId = data.getPath().substring(data.getPath().lastIndexOf("=") + 1);
        } else {
            mUserEmailId = "";
        }


        // Read again here because onCreate returned before populateDataFromIntent on this path.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mIsRegister = getIntent().getExtras().getBoolean("is_register");
            mHasLink = getIntent().getExtras().getBoolean("has_link");
        }

        new AuthTaskWorker().execute();
    }

    /**
     * Called from onCreate and onNewIntent. The saved callback target is used only when both
     * extras are empty, defaulting to package com.valnoro.android and class
     * activity.LaunchActivity. When there are no extras, mReSignIn, mIsRegister and mHasLink keep
     * their earlier values.
     */
    private void populateDataFromIntent(final Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mCallbackPackageName = extras.getString("callback_package_name");
            mCallbackClassName = extras.getString("callback_class_name");
            mReSignIn = extras.getBoolean(RESIGN_IN);
        }
        if (TextUtils.isEmpty(mCallbackPackageName) && TextUtils.isEmpty(mCallbackClassName)) {
            SharedPreferences prefs = ValnoroSDKUtils.getSharedPreferences(this);
            mCallbackClassName = prefs.getString("callback_class_name", "activity.LaunchActivity");
            mCallbackPackageName = prefs.getString("callback_package_name", "com.valnoro.android");
        }



        if (extras != null) {
            mIsRegister = extras.getBoolean("is_register");
            mHasLink = extras.getBoolean("has_link");
        }


    }

    /**
     * Binds the form views and prefills the site. onConfigurationChanged calls it again after
     * setContentView, so it has to rebind every view it uses.
     */
    private void initViews() {
        mUserEmailEditText = (EditText) findViewById(R.id.userEmailEditText);
        mSiteEditText = (EditText) findViewById(R.id.siteEditText);

        // An empty built-in server URL means the user has to type the site, so the hint asks for
        // it.
        if (getString(R.string.valnoro_server_url).equals("")) {
            mSiteEditText.setHint(getString(R.string.enter_site));

        }
        mLoginViewContainer = (LinearLayout) findViewById(R.id.loginLayout);
        initCheckInboxViews();
        mLoginViewContainer.setVisibility(View.VISIBLE);
        dialogTitle = getResources().getString(R.string.authentication_dialog_title);

        mAlertToast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        // Server priority: a saved link host first, then, for re-sign-in or a link only, the last
        // used server URL. When an account is active and neither flag is set, lastServerUrl is not
        // looked up.
        if (mReSignIn || mHasLink || ValnoRoAccountManager.getActiveAccount(this) == null) {
            //Get the server host
            lastServerUrl = ValnoroSDKUtils.getSharedPreferences(this).getString("link_server_host", "");
            if (lastServerUrl.equals("")) {
                if (mReSignIn || mHasLink) {
                    lastServerUrl = ValnoroSDKUtils.getSharedPreferences(this).getString("last_used_server_url", "");
                }
            }
        }

        if (GDUtils.isFenveRaApp(this)) {
            if (mReSignIn) {
                // For FenveRa re-sign-in, the last OAuth server overrides the values above when
                // one is saved.
                String oAuthServerAccessHost = ValnoroSDKUtils.getSharedPreferences(this).getString("last_oauth_server_url", "");
                if (!oAuthServerAccessHost.equals(""))
                    lastServerUrl = oAuthServerAccessHost;
            }
        }

        // link_server_host is used once: it is cleared on every pass, even when it was not read.
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("link_server_host", "").commit();
        if (!TextUtils.isEmpty(lastServerUrl)) {
            if (lastServerUrl.startsWith("https://")) {
                String siteText = lastServerUrl.substring(8);
                mSiteEditText.setText(siteText);
                mSiteEditText.setHint(siteText);
            } else if (lastServerUrl.startsWith("http://")) {

                String siteText = lastServerUrl.substring(7);
                mSiteEditText.setText(siteText);
                mSiteEditText.setHint(siteText);
            } else {
                mSiteEditText.setText(lastServerUrl);
                mSiteEditText.setHint(lastServerUrl);

            }
        }


        TextView dontKnowSite = (TextView) findViewById(R.id.dontKnowSite);
        // Opens WhatsYourSiteActivity with whatever email has been typed, which may be empty.
        dontKnowSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ValnoRoAuthActivity.this, WhatsYourSiteActivity.class);
                intent.putExtra("email", mUserEmailEditText.getText().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Points mCheckInboxMessageContainer and mEmailToDisplay at one of two layouts, depending on
     * oldAuthenticationUsed. Only the second branch sets mEmailAuthFooter, which is why callers
     * check it for null.
     */
    private void initCheckInboxViews() {
        if (oldAuthenticationUsed) {
            mCheckInboxMessageContainer = (LinearLayout) findViewById(R.id.checkInboxMessageContainer);
            mEmailToDisplay = (TextView) findViewById(R.id.emailToDisplay);
        } else {
            mCheckInboxMessageContainer = (LinearLayout) findViewById(R.id.validationCodeContainer);
            mEmailToDisplay = (TextView) findViewById(R.id.emailToDisplayForVerification);
            mEmailAuthFooter = (LinearLayout) findViewById(R.id.auth_footer);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent is stored first because initActivity reads getIntent().getData().
        setIntent(intent);
        populateDataFromIntent(intent);
        initActivity();
    }

    /**
     * Routes the current data URI. The three handlers are tried in order, and the first one that
     * returns true stops the chain. Any other non-null URI is treated as an email validation link.
     */
    private void initActivity() {
        if (mReSignIn) {
            return;
        }

        mData = getIntent().getData();
        if (handleOAuthCreateAccountConfirmation(mData) ||
                handleEmailOverOAuthLink(mData) ||
                handleAfterPasswordChange(mData)) {

        } else if (mData != null) //Auth by link - Email
        {
            // Hides the form while HandleLinkTask runs. updateView brings it back if the link is
            // rejected.
            mLoginViewContainer.setVisibility(View.GONE);
            new HandleLinkTask().execute();
        }
    }

    /**
     * Handles the return link after a password change. It restores the saved server, defaulting to
     * https plus the link host, and the saved email, then runs the method lookup again.
     */
    private boolean handleAfterPasswordChange(Uri data) {
        if (data == null || !data.getPath().contains("/afterPasswordChange"))
            return false;

        mServerUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_oauth_server_url", "https://" + data.getHost());
        mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", "");

        new AuthTaskWorker().execute();

        return true;
    }

    private boolean handleEmailOverOAuthLink(Uri data) {
        if (data == null || !data.getPath().contains("/auth/android"))
            return false;

        // The server is rebuilt from the link host with https. The saved email may be null, in
        // which case getAuthenticationDetails asks without an email.
        mServerUrl = "https://" + data.getHost();
        mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", null);
        showEmailSentMessage();
        return true;
    }

    /**
     * Email sign-in with a PIN. It validates the code against the stored device id and candidate
     * email, trades the returned authorization code for tokens, and passes them to OAuthActivity.
     * It always returns true, because the result arrives later.
     */
    private boolean handleEmailOAuthLogin(final String authenticationPin) {
        new AsyncTask<Void, Void, GetOrRefreshAccessTokenResponseJson>() {

            ProgressDialog mProgress;
            Integer errorCode = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mLoginViewContainer.setVisibility(View.GONE);
                mProgress = ProgressDialog.show(ValnoRoAuthActivity.this, getResources().getString(R.string.deviceauthorization), getString(R.string.this_may_take), true);

            }

            @Override
            protected GetOrRefreshAccessTokenResponseJson doInBackground(Void... params) {
                EmailAuthenticationValidateLoginJson emailAuthenticationValidateLoginJson = new EmailAuthenticationValidateLoginJson();
                emailAuthenticationValidateLoginJson.setDeviceId(ValnoroSDKUtils.getSharedPreferences(ValnoRoAuthActivity.this).getString("emailOAuthDevice", null));
                String userEmail = ValnoroSDKUtils.getSharedPreferences(ValnoRoAuthActivity.this).getString("USER_EMAIL_ID_candidate", null);
                emailAuthenticationValidateLoginJson.setEmail(userEmail);
                emailAuthenticationValidateLoginJson.setRedirectUri(mServerUrl);
                emailAuthenticationValidateLoginJson.setClientId(OAuthClientIdentity.getClientID());
                emailAuthenticationValidateLoginJson.setPinCode(authenticationPin);

                try {
                    ValnoRoApiAnonymousClient client = ValnoRoComponentManager.getValnoRoApiAnonymousClient(mServerUrl, ValnoRoAuthActivity.this);
                    @SuppressWarnings("deprecation")
                    AuthenticationParametersJson authorizationParams = client.getAuthenticationParameters(URLEncoder.encode(userEmail, "utf-8"));
                    mAuthenticationDetails = authorizationParams;
                    EmailAuthenticationValidateLoginResponseJson emailValidateResponse = client.emailAuthenticationValidateLogin(emailAuthenticationValidateLoginJson);

                    GetOrRefreshAccessTokenJson getOrRefreshAccessTokenJson = new GetOrRefreshAccessTokenJson();
                    getOrRefreshAccessTokenJson.setRedirectUri("/ngdox/auth/android");
                    getOrRefreshAccessTokenJson.setClientId(OAuthClientIdentity.getClientID());
                    getOrRefreshAccessTokenJson.setCode(emailValidateResponse.getCode());
                    // OAuth authorization_code grant. The code comes from the validation response.
                    getOrRefreshAccessTokenJson.setGrantType("authorization_code");
                    getOrRefreshAccessTokenJson.setClientSecret(OAuthClientIdentity.getClientSecret());
                    getOrRefreshAccessTokenJson.setDeviceId(OAuthClientIdentity.getDeviceID(ValnoRoAuthActivity.this));

                    return client.getOrRefreshAccessToken(getOrRefreshAccessTokenJson, "");

                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    if (e instanceof ValnoroSDKException)
                        errorCode = ((ValnoroSDKException) e).getErrorCode();
                }

                return null;

            }

            @Override
            protected void onPostExecute(GetOrRefreshAccessTokenResponseJson getOrRefreshAccessTokenResponseJson) {
                mProgress.dismiss();
                mProgress = null;
                // The server error code picks the message. 216 and 128 only show a toast and leave
                // the form hidden; 217 shows a dialog that finishes the activity on OK; anything
                // else, including a null code from a non-SDK exception, gets the generic server
                // error.
                if (getOrRefreshAccessTokenResponseJson == null || getOrRefreshAccessTokenResponseJson.getAccess_token() == null) {
                    if (errorCode != null && errorCode == 216)
                        Toast.makeText(ValnoRoAuthActivity.this, R.string.invalid_verification_code, Toast.LENGTH_SHORT).show();
                    else if (errorCode != null && errorCode == 217)
                        showErrorMessage(R.string.verification_code_expired, true);
                    else if (errorCode != null && errorCode == 128)
                        Toast.makeText(ValnoRoAuthActivity.this, R.string.invalid_login_credentials, Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(ValnoRoAuthActivity.this, R.string.serverErrorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    Intent oAuthActivity = new Intent();
                    oAuthActivity.setClass(ValnoRoAuthActivity.this, OAuthActivity.class);
                    oAuthActivity.putExtra("emailOverOauth", "true");
                    oAuthActivity.putExtra("token", getOrRefreshAccessTokenResponseJson.getAccess_token());
                    oAuthActivity.putExtra("refreshToken", getOrRefreshAccessTokenResponseJson.getRefresh_token());
                    oAuthActivity.putExtra("server_url", mServerUrl);
                    oAuthActivity.putExtra("authorizationUri", mAuthenticationDetails.getAuthorizationUri());
                    oAuthActivity.putExtra("accessTokenUri", mAuthenticationDetails.getAccessTokenUri());
                    oAuthActivity.putExtra("isSamlAuthUrl", isADFSWebAuth);
                    startActivity(oAuthActivity);
                }
            }
        }.execute();

        return true;
    }

    private boolean handleOAuthCreateAccountConfirmation(final Uri data) {

        // Claims a URI whose path contains oauth-srv or /openInBrowser, and also the IOS_APP case
        // where mData ends with android/oauth/redirect. Because && binds tighter than ||, a null
        // URI is rejected unless that redirect case holds.
        if ((data == null || (!data.getPath().contains("oauth-srv")) && (!data.getPath().contains("/openInBrowser") ))&& ! (ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME).equals("IOS_APP") && mData != null && mData.toString().endsWith("android/oauth/redirect")))
            return false;


        // dt=fpq links go to an external browser and are claimed with no further work.
        if (data.getQuery() != null && data.getQuery().contains("dt=fpq")) {
            ValnoroSDKUtils.openInExternalBrowser(data, this);
            return true;
        }


        // /openInBrowser links look the parameters up again for the saved server and email. They
        // then either hand off to the open-url service (FenveRa build with an unreachable host) or
        // start OAuthActivity directly.
        if (data.getPath().contains("/openInBrowser")) {
            new AsyncTask<Void, Void, AuthenticationParametersJson>() {
                Dialog progress;
                boolean hostReachable = true;

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progress = ProgressDialog.show(ValnoRoAuthActivity.this, getText(R.string.loading), getText(R.string.please_wait));

                }

                @Override
                protected AuthenticationParametersJson doInBackground(Void... params) {
                    try {
                        // The saved OAuth server wins, and the link host with https is only the
                        // default.
                        mServerUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_oauth_server_url", "https://" + data.getHost());
                        mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", null);
                        AuthenticationParametersJson result = ValnoRoComponentManager.getValnoRoApiAnonymousClient(mServerUrl, ValnoRoAuthActivity.this)
                                .getAuthenticationParameters(URLEncoder.encode(mUserEmailId, "utf-8"));
                        if (result != null && GDUtils.isFenveRaApp(ValnoRoAuthActivity.this))
                            hostReachable = isHostReachable(result.getAuthorizationUri());
                        return result;

                    } catch (ValnoroSDKException e) {
                        WDLog.getLog().printStackTrace(e);
                    } catch (UnsupportedEncodingException uee) {
                        WDLog.getLog().printStackTrace(uee);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(AuthenticationParametersJson authenticationParametersJson) {
                    progress.hide();
                    if (authenticationParametersJson == null) {
                        showErrorMessage(R.string.authentication_fail_invalid_link, true);
                    } else {
                        if (GDUtils.isFenveRaApp(ValnoRoAuthActivity.this) && !hostReachable) {
                            mAuthenticationDetails = authenticationParametersJson;
                            try {
                                // The link is decoded once, then the text after email= is decoded
                                // again, so an address encoded twice in the link comes out plain.
                                // For example, email%3Duser%2540domain becomes
                                // email=user%40domain, and then user@domain.
                                String decodedLink = URLDecoder.decode(data.toString(), "utf-8");
                                mUserEmailId = URLDecoder.decode(decodedLink.substring(decodedLink.indexOf("email=") + 6), "utf-8");
                            } catch (Exception ex) {
                                ex.printStackTrace(); //Email is optional
                            }

                            openAuthorizationUriInBlackBerryAccess();
                        } else {
                            Intent loginIntent = new Intent();
                            loginIntent.setClass(ValnoRoAuthActivity.this, OAuthActivity.class);
                            loginIntent.putExtra("server_url", mServerUrl);
                            loginIntent.putExtra("username", mUserEmailId);
                            loginIntent.putExtra("accessTokenUri", authenticationParametersJson.getAccessTokenUri());
                            loginIntent.putExtra("authorizationUri", authenticationParametersJson.getAuthorizationUri());
                            startActivity(loginIntent);
                        }
                    }
                }
            }.execute();
        } else {
            // Other oauth-srv paths carry the email after the last "=". The IOS_APP redirect uses
            // the saved email instead.
            mUserEmailId = data.getPath().substring(data.getPath().lastIndexOf("=") + 1);
            if(ServerDependentValues.getValue(ServerDependentValues.Value.API_APP_NAME).equals("IOS_APP") && mData != null && mData.toString().endsWith("android/oauth/redirect"))
            {
                 mUserEmailId = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", null);
            }
            mServerUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_oauth_server_url", "https://" + data.getHost());

            new AuthTaskWorker().execute();

        }

        return true;
    }

    /**
     * Opens the callback screen after a link is validated. For example, package
     * com.valnoro.android and class activity.LaunchActivity give the component
     * com.valnoro.android.activity.LaunchActivity. A saved last_document_url is attached as data
     * and cleared, so it is reopened only once, and the account type is then recorded as EMAIL.
     */
    private void sendAccountVerifiedAction(final Account account) {
        //open the last opened document
        Intent lastAction = new Intent();
        if (TextUtils.isEmpty(mCallbackPackageName))
            mCallbackPackageName = "com.valnoro.android";
        if (TextUtils.isEmpty(mCallbackClassName))
            mCallbackClassName = "activity.LaunchActivity";

        lastAction.setComponent(new ComponentName(mCallbackPackageName, mCallbackPackageName + "." + mCallbackClassName));

        String lastDocumentUrl = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_document_url", null);
        ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_document_url", null).commit();
        if (lastDocumentUrl != null)
            lastAction.setData(android.net.Uri.parse(lastDocumentUrl));
        startActivity(lastAction);

        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("account_type", getApplicationContext()),AuthConstants.AuthType.EMAIL.name());
        editor.commit();
    }


    /**
     * Installs a new SSLContext's socket factory as the process-wide default for every
     * HttpsURLConnection opened afterwards. Failures are only printed, and the earlier default
     * stays in place.
     */
    private void acceptAllSSLCertificates() {
        final SSLContext sc;
        try {
            sc = SSLContext.getInstance("SSL");
            // null trust managers keep the platform's certificate validation
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or invalid email asks for the server-wide parameters. A valid one is URL-encoded
     * first, so a+b@c becomes a%2Bb%40c.
     */
    private AuthenticationParametersJson getAuthenticationDetails() throws ValnoroSDKException {
        try {
            if (mUserEmailId == null || !InputValidator.isEmailAddressValid(mUserEmailId))
                return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, this).getAuthenticationParameters(null);
            else

                return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, this)
                        .getAuthenticationParameters(URLEncoder.encode(mUserEmailId, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return ValnoRoSDKComponentManager.getValnoRoApiAnonymousClient(mServerUrl, this).getAuthenticationParameters(null);
        }
    }

    /**
     * Hands sign-in to another app through the GD open-url service. If a provider exists, the
     * button is disabled, the server and token URIs are saved for the return trip, and the first
     * provider is asked to open either the create-account page (when registering) or the
     * authorization URL. If none exists, a store page is opened. It may run on a worker thread,
     * hence runOnUiThread for the UI work.
     */
    private void openAuthorizationUriInBlackBerryAccess() {
        Vector<GDServiceProvider> providers = GDAndroid.getInstance().getServiceProvidersFor("com.solmetro.gdservice.open-url.http", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
        if (providers != null && !providers.isEmpty()) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Button authButton = (Button) findViewById(R.id.authButton);
                    authButton.setEnabled(false);
                    Toast.makeText(ValnoRoAuthActivity.this, getString(R.string.bb_access_launch), Toast.LENGTH_LONG).show();
                }
            });

            SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
            editor.putString("lastServerUri", mServerUrl);
            editor.putString("last_oauth_server_url", mServerUrl);
            editor.putString("lastServerUri", mServerUrl);
            editor.putString("lastTokenUri", mAuthenticationDetails.getAccessTokenUri());
            editor.commit();

            String vectorName = "com.solmetro.gdservice.open-url.http";
            String vectorVersion = "1.0.0.0";
            Map<String, Object> params = new HashMap<String, Object>();

            String path = "";
            if (mIsRegister && mAuthenticationDetails.getCreateAccountUri() != null) {
                try {
                    // The email is URL-encoded into the query, and a null email leaves email=
                    // empty.
                    path = mAuthenticationDetails.getCreateAccountUri() + "?email=" + (mUserEmailId != null ? URLEncoder.encode(mUserEmailId, "utf-8") : "");
                } catch (UnsupportedEncodingException e) {
                    path = OAuthHelper.getAuthorizationURL(ValnoRoAuthActivity.this, mAuthenticationDetails.getAuthorizationUri(), mUserEmailId, mServerUrl);
                }
            } else {
                path = OAuthHelper.getAuthorizationURL(ValnoRoAuthActivity.this, mAuthenticationDetails.getAuthorizationUri(), mUserEmailId, mServerUrl);
            }

            params.put("url", path);

            try {
                // Only the first provider found is used. A GDServiceException is logged and the
                // button stays disabled until onResume enables it again.
                GDServiceClient.sendTo(providers.get(0).getAddress(), vectorName, vectorVersion, "open", params, null, GDICCForegroundOptions.PreferPeerInForeground);
            } catch (GDServiceException e) {
                // Failed to make request
                WDLog.getLog().printStackTrace(e);
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ValnoRoAuthActivity.this, getText(R.string.bb_access_not_installed), Toast.LENGTH_LONG).show();
                }
            });


            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.solmetro.gdgma"));

            startActivity(intent);
        }
    }

    /**
     * Probes the authorization host with a plain TCP connect. The port is the URI's own port, or
     * else 443 when the raw string starts with https and 80 otherwise; a URI with :8443 gives
     * 8443. Any exception, including an unknown host or a connect that passes the 2000 ms timeout,
     * gives false.
     */
    private boolean isHostReachable(String authorizationUri) {
        Uri authUri = Uri.parse(authorizationUri);
        String host = authUri.getHost();
        Integer port = (authUri.getPort() != -1) ? authUri.getPort() : (authorizationUri.startsWith("https")) ? 443 : 80;
        boolean isHostReachable = false;

        try
        {
            //Try a socket connection to host:port
            InetSocketAddress sockaddr = new InetSocketAddress(host, port);
            Socket sock = new Socket();
            int timeoutMs = 2000;
            sock.connect(sockaddr, timeoutMs);
            sock.close();

            isHostReachable = true;
        }
        catch(Exception e)
        {
            //nothing to do here, it will return false
        }

        return isHostReachable;
    }

    /**
     * Despite its name, this starts OAuthActivity for the current server and email. If the
     * parameters are not loaded yet, it fetches them on the thread pool and waits with get(),
     * blocking the calling thread until the request ends. If they are still null, it shows a
     * server error and stops.
     */
    public void showEmailSentMessage() {

        if (mAuthenticationDetails == null) {
            try {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            mAuthenticationDetails = getAuthenticationDetails();
                        } catch (ValnoroSDKException e) {
                         WDLog.getLog().printStackTrace(e);
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (Exception ex) {
                WDLog.getLog().printStackTrace(ex);
            }
        }

        if (mAuthenticationDetails == null) {
            Toast.makeText(this, R.string.authentication_server_error_message, Toast.LENGTH_LONG).show();
            return;
        }

        Intent loginIntent = OAuthActivity.getIntentForAddOAuthAccount(
                ValnoRoAuthActivity.this,
                mUserEmailId,
                mAuthenticationDetails,
                mServerUrl,
                mAuthenticationDetails.getLogoutUri(),
                mCallbackPackageName,
                mCallbackClassName,
                null,
                null,
                mAuthenticationDetails.getAuthenticationMethod() != null && mAuthenticationDetails.getAuthenticationMethod() == AuthenticationMethod.SAML,
                mReSignIn,
                mIsRegister,
                isADFSWebAuth
        );
        startActivity(loginIntent);
    }


    /**
     * Checks the form and starts sign-in. In order: a typed email must be valid; the site must be
     * non-empty and contain no spaces; the account must not already exist for this user and
     * server, and the server must not belong to another account. The account checks are skipped
     * when mShouldAutoLogin is set.
     */
    public void onButtonClick(final View v) {
        mUserEmailId = mUserEmailEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(mUserEmailId) && !InputValidator.isEmailAddressValid(mUserEmailId)) { // to avoid empty validation for WhatsYourSite screen
            mAlertToast.setText(R.string.setEmailErrorMessage);
            mAlertToast.show();
            return;
        }
        if (mSiteEditText.getText().toString().isEmpty() || mSiteEditText.getText().toString().contains(" ")) {
            mAlertToast.setText(R.string.setSiteErrorMessage);
            mAlertToast.show();
            return;
        }
        String siteString = mSiteEditText.getText().toString();
        if (TextUtils.isEmpty(siteString)) {
            siteString = "" + mSiteEditText.getHint();
        }
        mServerUrl = "https://" + siteString.trim();
        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(this, mUserEmailId, mServerUrl);
        Account existingAccount = ValnoRoAccountManager.getAccountFromId(this, account.name);
        if (existingAccount != null && !mShouldAutoLogin) {
            mAlertToast.setText(R.string.error_account_already_exist);
            mAlertToast.show();
            return;
        } else {
            account = ValnoRoAccountManager.getAccountOfServer(ValnoRoAuthActivity.this, siteString.trim());
            if (account != null && !mShouldAutoLogin) {
                HideKeyboard();
                mAlertToast.setText(R.string.error_server_already_used_by_other_account);
                mAlertToast.show();
                return;
            }
        }

        if (v.getId() == R.id.authButton) {
            // Saved so that the link handlers can restore the server and email when the user comes
            // back through a deep link.
            ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_oauth_server_url", mServerUrl).commit();
            ValnoroSDKUtils.getSharedPreferences(this).edit().putString("emailOAuthEmail", mUserEmailId).commit();

            // A server equal to the prefilled one gets the authentication title, and a new server
            // gets the check-method title.
            if (!TextUtils.isEmpty(lastServerUrl) && mServerUrl.equals(lastServerUrl)) {
                dialogTitle = getResources().getString(R.string.authentication_dialog_title);
            } else {
                dialogTitle = getResources().getString(R.string.check_auth_method_dialog_title);
            }
            HideKeyboard();
		
            if(GDUtils.isFenveRaApp(this)) {// check if Dynamic SSO is allowed, server side is workspace
                final String workspacesServer = GDUtils.getWorkspacesServerFromDynamics();
                final String dynamicsUser = GDAndroid.getInstance().getApplicationConfig().get("userId").toString();
                // Dynamic SSO applies only when both typed values match the GD values exactly. The
                // site text is compared without trimming.
                if(mUserEmailEditText.getText().toString().equals(dynamicsUser) && mSiteEditText.getText().toString().equals(workspacesServer)) {
                    new GDUtility().getGDAuthToken("", workspacesServer, new GDAuthTokenCallback() {
                        @Override
                        public void onGDAuthTokenSuccess(String token) {
                            try {
                                ValnoRoApiAnonymousClient client = ValnoRoComponentManager.getValnoRoApiAnonymousClient("https://"+workspacesServer, ValnoRoAuthActivity.this);
                                final CreateValnoroTokenFromGoodTokenRequestJson valnoroTokenFromGoodTokenRequest = new CreateValnoroTokenFromGoodTokenRequestJson();
                                valnoroTokenFromGoodTokenRequest.setGoodToken(token);

                                // The token exchange runs on the thread pool while this callback
                                // waits on get(). A null or empty token, or any exception, falls
                                // back to the normal AuthTaskWorker lookup.
                                String workspacesToken = new AsyncTask<Void, Void, String>() {
                                    protected String doInBackground(Void... params) {
                                        try {
                                            return client.createValnoroTokenFromGoodToken(valnoroTokenFromGoodTokenRequest).getToken();
                                        } catch(ValnoroSDKException ex) {
                                            ex.printStackTrace();
                                            return null;
                                        }
                                    }
                                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
                            if(workspacesToken!= null && !workspacesToken.equals("")){
                                Intent loginIntent = new Intent(ValnoRoAuthActivity.this,  OAuthActivity.class);
                                loginIntent.putExtra("DynamicsSSOAuth",workspacesToken);
                                loginIntent.putExtra("server_url", "https://"+workspacesServer);
                                startActivity(loginIntent);
                            }else{
                                new AuthTaskWorker().execute();
                            }

                            } catch (Exception e) {
                                e.printStackTrace();
                                new AuthTaskWorker().execute();
                            }
                        }

                        @Override
                        public void onGDAuthTokenFailure(int errorCode, String message) {
                            new AuthTaskWorker().execute();
                        }
                    });
                } else {
                    new AuthTaskWorker().execute();
                }
            }else {
                new AuthTaskWorker().execute();
            }
        }
    }

    /**
     * Hides the keyboard only when some view has focus, because the window token comes from that
     * view.
     */
    private void HideKeyboard() {


        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null)
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * OK passes finishOnOK to updateView. Cancelling the dialog always keeps the activity and
     * brings back the form.
     */
    public void showErrorMessage(int resId, final boolean finishOnOK) {

        String messageTest = getResources().getString(resId);
        String okTitle = getResources().getString(R.string.ok);


        AlertDialog.Builder confirmAlert = new AlertDialog.Builder(this);

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                updateView(false);
            }
        };

        confirmAlert.setMessage(messageTest)
                .setPositiveButton(okTitle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateView(finishOnOK);

                    }
                })
                .setOnCancelListener(cancelListener).show();
    }

    /**
     * Either finishes, or rebinds the inbox views and swaps them out for the login form. Rebinding
     * first makes sure mCheckInboxMessageContainer is set even if no earlier step bound it.
     */
    private void updateView(boolean finishOnOK) {
        if (finishOnOK) {
            finishActivity();
        } else {
            initCheckInboxViews();

            mCheckInboxMessageContainer.setVisibility(View.GONE);
            if (mEmailAuthFooter != null) {
                mEmailAuthFooter.setVisibility(View.GONE);
            }
            mLoginViewContainer.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        isActivityInBackground = false;
        // No sign-in button means the personal-app path. The first resume after onCreate is
        // allowed; a later one, such as a return from the OAuth screen, closes this activity.
        if (findViewById(R.id.authButton) == null) {
		if(skipDirectlyToOauthLogin){
			skipDirectlyToOauthLogin = false;
		}
		else{
            		finish();
		}
        } else {
            Button authButton = (Button) findViewById(R.id.authButton);
            // Re-enables the button that the open-url hand-off disabled.
            authButton.setEnabled(true);
        }

    }



    @Override
    protected void onPause() {
        super.onPause();
        // Marks the activity as in the background for the sign-out listener.
        isActivityInBackground = true;
    }

    /**
     * Back first steps out of the inbox view to the form. Otherwise it opens LaunchActivity: in a
     * new task with the active account, or by class name within this package when there is no
     * account. The start error in that second case is only logged and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        initCheckInboxViews();
        mIsAuthenticating = false;
        if (null != mEmailAuthFooter) {
            mEmailAuthFooter.setVisibility(View.GONE);
        }
        if (mCheckInboxMessageContainer != null && mCheckInboxMessageContainer.getVisibility() == View.VISIBLE) {
            mCheckInboxMessageContainer.setVisibility(View.GONE);
            mLoginViewContainer.setVisibility(View.VISIBLE);
        } else {
            Account activeAccount = ValnoRoAccountManager.getActiveAccount(this);
            if (activeAccount != null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName("com.valnoro.android", "com.valnoro.android.activity.LaunchActivity"));
                intent.putExtra("activeAccount",activeAccount);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setClassName(this, "com.valnoro.android.activity.LaunchActivity");
                    startActivity(intent);
                } catch (Exception ex) {
                    WDLog.getLog().printStackTrace(ex);
                }
                finish();
            }
            super.onBackPressed();
        }
    }

    /**
     * Opens a fresh sign-in screen from any context; NEW_TASK allows contexts that are not
     * activities. CLEAR_TASK is added only on API 11 and above, where it exists.
     */
    public static void startActivity(final Context context) {
        Intent intent = new Intent(context, ValnoRoAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as above, plus the re-sign-in extra. CLEAR_TASK is added here without a version check.
     */
    public static void startActivity(final Context context, boolean resignIn) {
        Intent intent = new Intent(context, ValnoRoAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(RESIGN_IN, resignIn);
        context.startActivity(intent);
    }

    /**
     * Builds the credentials dialog without showing it. onProgressUpdate(-1) shows it.
     */
    private void showUserNamePasswordDialog() {
        mAlertBuilder = new AlertDialog.Builder(this);
        mAlertBuilder.setTitle(getString(R.string.auth_credentials_required));

        // Converts dp to pixels. At density 2.0, 25 dp becomes 50 px and 10 dp becomes 20 px.
        float scale = getResources().getDisplayMetrics().density;
        int dpAsPixelsBig = (int) (25 * scale);
        int dpAsPixelsSmall = (int) (scale * 10.0f);

        LinearLayout topBorder = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(0, dpAsPixelsBig, 0, dpAsPixelsSmall);
        topBorder.setLayoutParams(params);
        topBorder.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));


        final EditText userName = new EditText(this);

        // The username is prefilled with the part of the email before "@", so user@domain gives
        // user. An "@" at position 0 leaves the text unchanged.
        String user = mUserEmailId;
        if (user != null && user.indexOf("@") > 0) {
            user = user.substring(0, user.indexOf("@"));
        }

        userName.setText(user);
        userName.setHint(R.string.User_Name);
        userName.setBackgroundColor(Color.TRANSPARENT);
        userName.setPadding(dpAsPixelsBig, 0, 0, 0);

        LinearLayout marginBorder = new LinearLayout(this);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params2.setMargins(dpAsPixelsBig, dpAsPixelsSmall, 0, dpAsPixelsSmall);
        marginBorder.setLayoutParams(params2);
        marginBorder.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        final EditText password = new EditText(this);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setHint(R.string.Password);
        password.setBackgroundColor(Color.TRANSPARENT);
        password.setPadding(dpAsPixelsBig, 0, 0, 0);
        password.setTypeface(userName.getTypeface());

        LinearLayout bottomBorder = new LinearLayout(this);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params3.setMargins(0, dpAsPixelsSmall, 0, dpAsPixelsSmall);
        bottomBorder.setLayoutParams(params3);
        bottomBorder.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(topBorder);
        layout.addView(userName);
        layout.addView(marginBorder);
        layout.addView(password);
        layout.addView(bottomBorder);
        mAlertBuilder.setView(layout);
        // With a known email the username is already filled in, so focus moves to the password.
        if (mUserEmailId != null && !mUserEmailId.equals("")) {
            password.requestFocus();
        }

        // OK saves "UP" as the method and starts OAuthActivity with the typed credentials. It
        // reads mAuthenticationDetails, which AuthTaskWorker has loaded by the time the dialog is
        // shown.
        mAlertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String userName2 = userName.getText().toString();
                String password2 = password.getText().toString();
                SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit();
                editor.putString("authentication_method", "UP");
                editor.commit();

                HideKeyboard();
                Intent loginIntent = OAuthActivity.getIntentForAddOAuthAccount(
                        ValnoRoAuthActivity.this,
                        mUserEmailId,
                        mAuthenticationDetails,
                        mServerUrl,
                        mAuthenticationDetails.getLogoutUri(),
                        mCallbackPackageName,
                        mCallbackClassName,
                        userName2, password2,
                        mAuthenticationDetails.getAuthenticationMethod() != null && mAuthenticationDetails.getAuthenticationMethod() == AuthenticationMethod.SAML,
                        mReSignIn, mIsRegister, isADFSWebAuth);
                startActivity(loginIntent);
            }
        });

        mAlertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        // Both fields get a watcher, so the button state follows edits to either one.
        password.addTextChangedListener(new TextValidator(userName, password));
        userName.addTextChangedListener(new TextValidator(userName, password));

        mAlertDialog = mAlertBuilder.create();
    }


    /**
     * Keeps the OK button of mAlertDialog enabled only while both the username and the password
     * are non-empty.
     */
    public class TextValidator implements TextWatcher {
        EditText userName, password;

        public TextValidator(EditText userName, EditText password) {
            this.userName = userName;
            this.password = password;
        }

        public final void afterTextChanged(Editable s) {
            boolean isEnabled = !password.getText().toString().equals("") && !userName.getText().toString().equals("");
            mAlertDialog.getButton(AlertDialog.BUTTON1).setEnabled(isEnabled);
        }


        public final void beforeTextChanged(CharSequence s,
                                            int start, int count, int after) {
        }

        public final void onTextChanged(CharSequence s,
                                        int start, int before, int count) {
        }

    }


    private void finishActivity() {
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreate so the event manager stops calling into this
        // finished activity.
        ValnoRoEventManager.getInstance().removeListener(mValnoRoEventListener);
    }

    /**
     * Rebuilds the form for the new configuration and carries over the typed site and email. It
     * returns early while sign-in is running, so an open dialog keeps its layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mIsAuthenticating)
            return;
        String siteStr ="";
        String userName ="";
        if (mSiteEditText != null)
            siteStr =  mSiteEditText.getText().toString();
        if (mUserEmailEditText !=null)
            userName = mUserEmailEditText.getText().toString();
        setContentView(R.layout.login);
        initViews();
        mSiteEditText.setText(siteStr);
        mUserEmailEditText.setText(userName);
    }

    /**
     * The GD state callbacks below are required by GDStateListener, and this activity does nothing
     * in any of them.
     */
    @Override
    public void onAuthorized() {

    }

    @Override
    public void onLocked() {

    }

    @Override
    public void onUpdateConfig(Map<String, Object> stringObjectMap) {

    }

    @Override
    public void onUpdateEntitlements() {

    }

    @Override
    public void onUpdatePolicy(Map<String, Object> stringObjectMap) {

    }

    @Override
    public void onUpdateServices() {

    }

    @Override
    public void onWiped() {

    }
}
