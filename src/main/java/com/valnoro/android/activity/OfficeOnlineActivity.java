/*
 * Opens a server document in a browser-based editor hosted in a WebView, first creating the
 * document on the server when a new file name is passed in. On the first pass, onCreate runs a
 * background task and blocks until it ends; the task creates the document if asked, then trades
 * the account's stored refresh token for a single-use access token. It stores the rotated refresh
 * token and the access token on the account. A generated HTML page then auto-submits a POST form
 * with the token and its expiry to the editor URL. Navigation to the edit URL re-runs onCreate
 * with firstRun false, which reuses the stored token instead of fetching another. The document is
 * returned to the caller under the "DOC" extra, and losing connectivity shows a dialog that closes
 * the activity.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.authenticator.WDAndroidAccountManager;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.oauth.OAuthClientIdentity;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.CreateNewDocumentJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.api.sdk.json.SubmitIfNewJson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import jcifs.util.Base64;

/**
 * To use this activity, must push to intent the next members:
 * 1) file Document
 */
public class OfficeOnlineActivity extends GoodActivity implements NetworkStateReceiver.NetworkStateReceiverListener {

    private ProgressDialog mProgressDialog = null;

    private WebView mWebview;
    /**
     * Document handed back to the caller; it comes from the intent or is replaced by the document
     * created in the background task.
     */
    private FolderOrDocument mDocument;
    /**
     * Target of the auto-submitted form.
     */
    private String onlineEditorUrl;
    /**
     * When the WebView is asked to load exactly this URL, onCreate is re-run.
     */
    private String editUrl;
    private WebViewClient mWebViewClient;
    private NetworkStateReceiver networkStateReceiver;
    private String accessToken;
    /**
     * Absolute expiry in epoch milliseconds, not a duration: expires_in of 3600 gives now plus
     * 3,600,000.
     */
    private Long ttl;
    private String mWorkspace;
    private String mNewFileName;
    private String mFolder;
    /**
     * Gates the network step; it becomes false once the edit URL is intercepted and stays false
     * for later passes.
     */
    private boolean firstRun = true;
    private Intent resultIntent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built fresh on each onCreate pass so it closes over that pass's savedInstanceState.
        mWebViewClient = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mWebview == null) {
                    return false;
                }
                // The re-run is posted 200 ms later rather than done inline, and false is returned
                // so the WebView still loads the URL itself; the re-run then replaces the WebView
                // and content view.
                if (!TextUtils.isEmpty(url) && url.equals(editUrl)) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            firstRun = false;
                            onCreate(savedInstanceState);
                        }
                    }, 200);
                    return false;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        // Registered once: a later onCreate pass keeps it, and onDestroy unregisters it.
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
            networkStateReceiver.addListener(this);
            this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // The result is set right away so that finishing before the background task completes
        // still returns the passed document.
        mDocument = (FolderOrDocument) getIntent().getSerializableExtra("doc4edit");
        if (mDocument != null) {
            resultIntent = new Intent();
            resultIntent.putExtra("DOC", mDocument);
            setResult(RESULT_OK, resultIntent);
        }
        // The same extra is read again as a WDFile to get its two editor URLs; for a new document
        // they are filled in by the background task instead.
        WDFile wdFile = (WDFile) getIntent().getSerializableExtra("doc4edit");
        if (wdFile != null) {
            onlineEditorUrl = wdFile.getOnlineEditorUrl();
            editUrl = wdFile.getEditorUrl();
        }
        // A non-empty new_file_name means a document must be created in the given workspace and
        // folder.
        mWorkspace = getIntent().getExtras().getString("Workspace");
        mFolder = getIntent().getExtras().getString("folder");
        mNewFileName = getIntent().getExtras().getString("new_file_name");

        final Context context = this;
        final String serverUrl = ValnoroSDKUtils.getSharedPreferences(context).getString("last_used_server_url", null);
        final ValnoRoApiAnonymousClient valnoRoApiAnonymousClient = ValnoRoComponentManager.getValnoRoApiAnonymousClient((serverUrl.startsWith("https") ? "" : "https://") + serverUrl, context);
        // Refresh-token grant asking for a single-use access token; the refresh token is the
        // password stored on the active account.
        GetOrRefreshAccessTokenJson getTokenJson = new GetOrRefreshAccessTokenJson();
        getTokenJson.setClientId(OAuthClientIdentity.getClientID());
        getTokenJson.setGrantType("refresh_token");
        getTokenJson.setClientSecret(OAuthClientIdentity.getClientSecret());
        getTokenJson.setScope("singleUseAccessToken");
        final WDAndroidAccountManager am = WDAndroidAccountManager.get(this);
        getTokenJson.setRefreshToken(am.getPassword(ValnoRoAccountManager.getActiveAccount(this)));


        if (firstRun) {

            try {
                // The task runs on the thread pool, but get() blocks onCreate until doInBackground
                // ends, so accessToken and mDocument are settled before the checks below;
                // onPostExecute is posted to the main thread and runs only after onCreate returns.
                new AsyncTask<Void, Void, Void>() {
                    DocumentJson file = null;

                    @SuppressLint("WrongThread")
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            if (!TextUtils.isEmpty(mNewFileName)) {
                                String fileName = mNewFileName;
                                ValnoRoApiManager apiManager = ValnoRoComponentManager.getValnoRoApiManager(OfficeOnlineActivity.this, ValnoRoAccountManager.getActiveAccount(OfficeOnlineActivity.this));
                                CreateNewDocumentJson createNewDocumentJson = new CreateNewDocumentJson();
                                // CMIS workspaces address the new file by folder path and document
                                // name; other workspaces use folder GUID, file name and room GUID.
                                if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
                                    createNewDocumentJson.setFolder(mFolder);
                                    createNewDocumentJson.setDocumentName(fileName);
                                    createNewDocumentJson.setWorkspaceGuid(mWorkspace);
                                } else {
                                    createNewDocumentJson.setFolderGuid(mFolder);
                                    createNewDocumentJson.setFileName(fileName);
                                    createNewDocumentJson.setRoomGuid(mWorkspace);
                                }
                                createNewDocumentJson.setSuggestNewNameWhenAlreadyExists(null);
                                SubmitIfNewJson submitIfNewJson = apiManager.getWebOnlyApiClient().createNewDocument(createNewDocumentJson);

                                // even if file name exists, proceed with open
                                // and edit the new document
                                if (submitIfNewJson.getDocument() == null && submitIfNewJson.getExistingDocument() != null && submitIfNewJson.getExistingDocument().getSuggestedName() != null) {
                                    fileName = submitIfNewJson.getExistingDocument().getSuggestedName();
                                    createNewDocumentJson.setFileName(fileName);
                                    submitIfNewJson = apiManager.getWebOnlyApiClient().createNewDocument(createNewDocumentJson);
                                }
                                // If the response still has no document, the resulting exception
                                // is caught below, mDocument keeps its earlier value and
                                // accessToken stays null.
                                onlineEditorUrl = submitIfNewJson.getDocument().getOnlineEditorUrl();
                                // fetch document info even if deleted
                                if (ValnoroSdkCmis.isWorkspaceCmis(mWorkspace)) {
                                    String delimeter;
                                    // Joins the folder path and name: folder "/" with "a.docx"
                                    // gives "/a.docx", folder "/docs" gives "/docs/a.docx".
                                    if (mFolder.equals("/")) {
                                        delimeter = "";
                                    } else {
                                        delimeter = "/";
                                    }
                                    // The returned info is not used here; only the call itself is
                                    // made.
                                    apiManager.getWebOnlyApiClient().getDocumentInfoEvenIfDeleted(mWorkspace, mFolder + delimeter + fileName);
                                } else {
                                    apiManager.getWebOnlyApiClient().getDocumentInfoEvenIfDeleted(mWorkspace, submitIfNewJson.getDocument().getGuid());
                                }
                                file = submitIfNewJson.getDocument();
                                if (file != null) {
                                    mDocument = new WDFile(file);
                                    editUrl = file.getEditorUrl();
                                    // Written back into the intent so a later onCreate pass reads
                                    // the created document and, with an empty name, skips creation
                                    // and the finish check.
                                    getIntent().putExtra("doc4edit", mDocument);
                                    getIntent().putExtra("new_file_name", "");
                                }
                            }
                            // The token endpoint is read from the account's "accessTokenUri" user
                            // data.
                            Account currentAccount = ValnoRoAccountManager.getActiveAccount(OfficeOnlineActivity.this);
                            String tokenUrl = AccountManager.get(OfficeOnlineActivity.this).getUserData(currentAccount, "accessTokenUri");
                            GetOrRefreshAccessTokenResponseJson getTokenResponse = valnoRoApiAnonymousClient.getOrRefreshAccessToken(getTokenJson, tokenUrl);
                            accessToken = getTokenResponse.getAccess_token();
                            ttl = System.currentTimeMillis() + (getTokenResponse.getExpires_in() * 1000L);
                            // The server rotates the refresh token, so the new one replaces the
                            // stored password for the next exchange.
                            am.setPassword(currentAccount, getTokenResponse.getRefresh_token());
                            am.setAuthToken(currentAccount, "com.valnoro.android.authenticator", accessToken);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        // Refreshes the result with the document as it stands after the task,
                        // which may be the newly created one.
                        resultIntent = new Intent();
                        resultIntent.putExtra("DOC", mDocument);
                        setResult(RESULT_OK, resultIntent);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
        //in case of office online the file not created - close the activity
        if (mDocument == null && !TextUtils.isEmpty(mNewFileName)) {
            finish();
            return;
        }
        // A new WebView is made on every onCreate pass and replaces the content view.
        mWebview = new WebView(this);
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        // Presents a desktop browser user agent to the editor site.
        settings.setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.109 Safari/537.36");
        final Context activity = this;
        mWebview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText((Activity) activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        mWebview.setWebViewClient(mWebViewClient);
        String html = null;
        // On re-run passes the token from the first pass is still held in the field, so only a
        // failed exchange ends here.
        if (accessToken == null) {
            finish();
            return;
        }
        try {
            // The page submits its form on load; the action URL is URL-encoded, and the token is
            // Base64-encoded and then URL-encoded, with the expiry passed as epoch milliseconds.
            html = "<html>\n" +
                    "<head>\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=10, user-scalable=yes\">\n" +
                    "</head>" +
                    "<body onload=\"document.forms[0].submit()\">\n" +
                    "<form method=\"post\" action=\"" + URLEncoder.encode(onlineEditorUrl, "utf-8") + "\">\n" +
                    "    <input type=\"hidden\" name=\"access_token\" value=\"" + URLEncoder.encode(new String(Base64.encode(accessToken.getBytes())), "utf-8") + "\"/>\n" +
                    "    <input type=\"hidden\" name=\"access_token_ttl\" value=\"" + ttl + "\"/>\n" +
                    "</form>\n" +
                    "</body>\n" +
                    "</html>";

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mWebview.getSettings().setSupportZoom(true);
        mWebview.getSettings().setBuiltInZoomControls(true);
        mWebview.getSettings().setDisplayZoomControls(false);
        mWebview.getSettings().setUseWideViewPort(true);
        mWebview.getSettings().setLoadWithOverviewMode(true);

        // Loads the generated page as inline data; the form post then navigates the WebView to the
        // editor.
        mWebview.loadData(html, "text/html", "utf-8");
        setContentView(mWebview);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and closes the activity only when there is
        // none.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the single registration in onCreate; re-run passes never register again.
        unregisterReceiver(networkStateReceiver);
    }

    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
        // The only way out of the dialog is OK, which closes the activity.
        AlertDialog builder = new AlertDialog.Builder(this)
                .setMessage(R.string.wopi_connection_lost_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).create();

        builder.show();
    }
}
