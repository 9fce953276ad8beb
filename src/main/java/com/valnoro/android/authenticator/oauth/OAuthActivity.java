/*
 * Runs an OAuth sign-in inside a WebView and turns the returned authorization code into an access
 * token and a refresh token stored on a platform Account. onCreate picks an entry path from intent
 * extras: a token passed in directly, an email-link token pair, a code to exchange at once, or the
 * interactive flow that loads a create-account, authorization, basic-auth or SAML/NTLM URL. The
 * WebViewClient watches each URL for the redirect URI with a code query parameter and starts
 * ExchangeCodeForTokenTask, whose tokens flow into onAuthorizationCompleted, which either
 * refreshes the active account or registers a new one. Fields such as mServerUrl, mAccessTokenUrl
 * and mUsernamePassword are shared by the lifecycle methods, the WebView callbacks and the
 * background tasks, so populateFromIntent has to fill them before initWebView reads them.
 */
package com.valnoro.android.authenticator.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.LinearLayout;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.androidextra.Base64;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.impl.client.CloseableHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.AuthConstants;
import com.valnoro.android.authenticator.WDAndroidAccountManager;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.sdk.R;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.good.GDUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registered as a GDStateListener, but every listener callback at the end of the class is
 * empty, so GDAndroid state changes do not alter the sign-in.
 */
public class OAuthActivity extends Activity implements GDStateListener {

	/**
	 * Request code that startActivityForResult passes to the caller's activity, so the caller can
	 * match the result in onActivityResult.
	 */
	public static final int OAUTH_ACTIVITY_REQUEST_CODE = 1000;
	/**
	 * Default result: onCreate sets it before anything loads, so any finish without a later
	 * success reports failure.
	 */
	public static final int OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL = 1001;
	/**
	 * Set only in onAuthorizationCompleted once tokens have been stored on an account.
	 */
	public static final int OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS = 1002;

	private final static String LOGTAG = "BalaOAuthActivity";
	/**
	 * Base server URL. It is used to look up the account, to build redirect URIs and to check
	 * reachability, and it is saved into the account's user data.
	 */
	private String mServerUrl;
	private String mAuthorizationUrl;
	/**
	 * Token endpoint that ExchangeCodeForTokenTask posts the code to; it must be set before that
	 * task runs, which is why the code path in onCreate reads it from shared preferences.
	 */
	private String mAccessTokenUrl;
	/**
	 * When non-null, initWebView loads a create-account page instead of the authorization page; it
	 * is set back to null once that flow redirects, so the next initWebView goes to sign-in.
	 */
	private String createAccountUrl;
	/**
	 * The e-mail sent as a login hint. It comes from the "username" extra, not from "user_name",
	 * and the page's JavaScript can overwrite it through setUser.
	 */
	private String mUserEmail;
	private String mLogoutUrl;
	private Dialog mProgress;
	private WebView mWebView;
	private LinearLayout btnHome;
	private WDAndroidAccountManager mAccountManager;
    /**
     * Stays true until the first page passes the reachability check or a load error occurs; while
     * true, each onPageFinished starts a ServerReachabilityChecker.
     */
    private boolean isLoadingSigninPage = true;

	private boolean mIsADFS;
    private Toast mAlertToast;
	private String mUserName;
	private String mUserPassword;
    /**
     * Load state shared by the WebView callbacks: 0 means idle, 1 means a basic-auth page was
     * requested, 2 means a code exchange has started. onPageFinished treats a finished page while
     * the value is 1 as a credential failure.
     */
    private int mUsernamePassword = 0;
    /**
     * Latest name/value pairs of the page's form inputs, filled by the JavaScript bridge's
     * onFormData and read by shouldInterceptRequest to build the JSON sign-in body.
     */
    private  Map<String,String> mFormKeyValue = null;
	/**
	 * The code exchange in flight. The callbacks start a new one only when this is null or not
	 * RUNNING, so a redirect seen by several callbacks triggers one exchange.
	 */
	protected AsyncTask<Void, Void, ResultCode> mExchangeCodeForTokenTask;
	private String mCallbackPackageName;
	private boolean mIsADFSWebAuth;
	private String mCallbackClassName;
	/**
	 * Toggled by onResume and onPause; a sign-out event closes the activity only while this is
	 * true.
	 */
	private boolean isActivityInBackground;
	/**
	 * From the "is_re_sign_in" extra; when set, a successful token refresh also launches the
	 * callback component.
	 */
	private boolean mIsReSignIn = false;
    private boolean mIsDynamicsNgdoxPath = false;
    /**
     * Set only on the onCreate path that exchanges a code from the intent. It makes a new-account
     * sign-in restart the app instead of returning a result.
     */
    private boolean bbAccessAuth = false;

	/**
	 * Home button closes the activity, leaving the result set to AUTHENTICATION_FAIL.
	 */
	private android.view.View.OnClickListener btnClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	/**
	 * Three early paths each return before setContentView, so they never show the WebView, the
	 * progress dialog or the event listener; only the last path builds the interactive UI.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(getIntent()!=null)
        {
            // The extra's value is used as the access token, and the literal key name is passed as
            // the refresh token, so the refresh token is never empty and onAuthorizationCompleted
            // can take either its refresh branch or its new-account branch.
            if(getIntent().getExtras().getString("DynamicsSSOAuth")!=null)
			{
                String accToken;
                try {
                    mAccountManager = WDAndroidAccountManager.get(this);
                    mServerUrl = getIntent().getExtras().getString("server_url");
                    accToken=getIntent().getExtras().getString("DynamicsSSOAuth");
				    onAuthorizationCompleted(accToken,"DynamicsSSOAuth");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            return ;
			}
		}
		if(getIntent()!=null)
        {
            // An email link carries a ready token pair and the endpoint URLs; see
            // handleEmailOverOAuthLink.
            if(getIntent().getExtras().getString("emailOverOauth")!=null)
            {
                handleEmailOverOAuthLink();
                return ;
            }
        }
		if(getIntent()!=null)
        {
            // A code delivered by intent is exchanged directly. The token and server URIs come
            // from the last values saved in shared preferences, because these extras do not carry
            // them.
            if(getIntent().getExtras().getString("code")!=null)
            {
                String code = getIntent().getExtras().getString("code");
                mAccessTokenUrl = ValnoroSDKUtils.getSharedPreferences(this).getString("lastTokenUri", null);
                mServerUrl = ValnoroSDKUtils.getSharedPreferences(this).getString("lastServerUri", null);
                mAccountManager = WDAndroidAccountManager.get(this);
                // Marks this as the code-by-intent path, so a new account leads to an app restart
                // in onAuthorizationCompleted.
                bbAccessAuth = true;
                (new ExchangeCodeForTokenTask(code)).execute();
                return ;
            }
        }

		// GDAndroid initialization for this activity runs only when GDUtils.isFenveRaApp is true.
		if(GDUtils.isFenveRaApp(this)){
			GDAndroid.getInstance().activityInit(this);
		}

		ValnoroSDKUtils.blockScreenshots(this);

		// The window feature has to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Must run before initWebView, which reads the URLs, the credentials and createAccountUrl
		// filled here.
		populateFromIntent(getIntent());
		setContentView(R.layout.oauth_activity);
		mAccountManager = WDAndroidAccountManager.get(this);
		btnHome = (LinearLayout) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(btnClickListener);
        setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL);
		initWebView();

		// Closes the activity when a sign-in or a sign-out is announced elsewhere; see
		// mValnoRoEventListener.
		ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);

	}



    /**
     * Takes the token pair and the endpoint URLs straight from the extras. Because the URLs are
     * copied into fields first, a new account stores them through storeOAuthUrls.
     */
    private void handleEmailOverOAuthLink() {
        String token=null;
        String refreshToken;
        token = getIntent().getExtras().getString("token");
        refreshToken = getIntent().getExtras().getString("refreshToken");
        mServerUrl = getIntent().getExtras().getString("server_url");
        mAuthorizationUrl=getIntent().getExtras().getString("authorizationUri");
        mAccessTokenUrl = getIntent().getExtras().getString("accessTokenUri");
        mAccountManager = WDAndroidAccountManager.get(this);
        try {
            onAuthorizationCompleted(token, refreshToken);
        } catch (UnsupportedEncodingException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * A sign-out closes the activity only while it is in the background; a sign-in completed
     * anywhere always dismisses the dialog and closes it.
     */
    private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {

		public void onValnoRoEventOccurred(int eventType, android.os.Bundle data) {
			if(eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT) {
				if(isActivityInBackground) {
					dismissProgressDialog();
					finishActivity();
				}
			} 
			if(eventType == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN) {
				dismissProgressDialog();
				finishActivity();
			}
		}
	};

    @Override
	protected void onResume() {
		super.onResume();
		isActivityInBackground = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityInBackground = true;
	}

	/**
	 * mWebView is set to null after loading stops, so the WebViewClient callbacks that check
	 * mWebView return early. A running exchange is cancelled so its onPostExecute returns before
	 * touching the finished activity.
	 */
	@Override
	protected void onDestroy() {
		if (mWebView!=null) {
			mWebView.stopLoading();
			mWebView.setWebViewClient(null);
			mWebView = null;
		}
		if (mExchangeCodeForTokenTask != null) {
			if(mExchangeCodeForTokenTask.getStatus() == AsyncTask.Status.RUNNING ) {
				mExchangeCodeForTokenTask.cancel(true);
				mExchangeCodeForTokenTask = null;
			}
		}
		
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * Called from onCreate and again when a create-account or activation flow ends. Each call
	 * clears cookies, form data, cache and history so the page starts without an earlier session.
	 * It then loads exactly one of: the create-account URL, the SAML/NTLM result, a basic-auth
	 * request, or the authorization URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// With supplied credentials the WebView is created off-screen and never added to the
		// layout, so the user does not see the pages; otherwise the layout's WebView is used.
		if (mUserName != null && mUserPassword != null){
			mWebView  = new WebView(this);
		} else {
			mWebView = (WebView) findViewById(R.id.oAuthWebView);
        }
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setInitialScale(0);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocusFromTouch();
        // Exposes WDJavaScriptInterface as the page object "android"; the script injected in
        // onPageFinished calls android.onFormData through it.
        mWebView.addJavascriptInterface(new WDJavaScriptInterface(), "android");

		WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
		CookieSyncManager.createInstance(this);
		CookieManager.getInstance().removeAllCookie();
        webSettings.setSavePassword(false);

		WebViewDatabase database = WebViewDatabase.getInstance(this);
		if (database.hasFormData()) {
			database.clearFormData();
		}

		// Clearing saved username/password data is limited to SDK levels below JELLY_BEAN_MR2.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (database.hasUsernamePassword()) {
				database.clearUsernamePassword();
			}
		}

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Shown before the load starts; onPageFinished, onReceivedError or the exchange task
		// dismisses it.
		showProgressDialog(getString(R.string.loading));

		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();
		if (createAccountUrl != null) {
			try {
				// Only three locales map to a suffix. The exact language "en" gives
				// "&locale=en-us", any language starting with "fr" gives "&locale=fr-fr", any
				// starting with "ja" gives "&locale=ja-jp", and every other language adds nothing.
				String lang = Locale.getDefault().getLanguage().toLowerCase();
				String langSuffix = "";
				if (lang.equals("en")) {
					langSuffix = "&locale=en-us";
				} else if (lang.startsWith("fr")) {
					langSuffix = "&locale=fr-fr";
				} else if (lang.startsWith("ja")) {
					langSuffix = "&locale=ja-jp";
				}
				String baseServerUrl = mServerUrl;
				// Replaces each "https" in the server URL with the app's own scheme before it
				// becomes part of redirect_uri.
				if (GDUtils.isFenveRaApp(this)){
					baseServerUrl = baseServerUrl.replace("https","valnoro");
				}
				// The redirect_uri is the server URL followed by the client redirect path, and the
				// e-mail is URL-encoded as UTF-8. Any exception while building this, such as a
				// null mUserEmail reaching URLEncoder, falls back to loading the bare
				// create-account URL.
				loadUrl(mWebView,createAccountUrl + "?redirect_uri=" + baseServerUrl + OAuthClientIdentity.getRedirecturi() + "&email=" + URLEncoder.encode(mUserEmail, "utf-8") + "&client_id="
                        + OAuthClientIdentity.getClientID() + langSuffix,null);
			} catch (Exception e) {
				loadUrl(mWebView,createAccountUrl,null);
			}

		} else {
			if (mUserName != null && mUserPassword != null) {
				String url = OAuthHelper.getAuthorizationURL(this, mAuthorizationUrl, mUserEmail, mServerUrl);
				// For SAML the flow runs outside the WebView. The final redirect URL is passed to
				// shouldOverrideUrlLoading so that a code in it starts the exchange. A null
				// result, meaning the SAML steps failed, falls back to basic authentication.
				if (mIsADFS) {
					String finalUrl = performSAMLAuthentication(url);
					if (finalUrl != null) {
						mWebViewClient.shouldOverrideUrlLoading(mWebView, finalUrl);
					} else {
						performBasicAuthentication();
					}
				} else {
					performBasicAuthentication();
				}
			} else {
				// With SAML web authentication the authorization URL is loaded as given; otherwise
				// OAuthHelper adds the client parameters, the e-mail and the server.
				String url = mIsADFSWebAuth ? mAuthorizationUrl : OAuthHelper.getAuthorizationURL(this, mAuthorizationUrl, mUserEmail, mServerUrl);
				loadUrl(mWebView,url,null);
			}
		}
	}

	/**
	 * Sets mUsernamePassword to 1 first. If the page then finishes without a redirect carrying a
	 * code, onPageFinished reports a username/password error. For user "u" and password "p", the
	 * header is "Basic " plus the Base64 of "u:p", with NO_WRAP keeping it on one line.
	 */
	private void performBasicAuthentication() {
        mUsernamePassword = 1;
        String authStr = mUserName + ":" + mUserPassword;
		String encoding = "Basic " + new String(Base64.encode(authStr.getBytes(), Base64.NO_WRAP));
		String url = OAuthHelper.getAuthorizationURL(this, mAuthorizationUrl, mUserEmail, mServerUrl);
		Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
		additionalHttpHeaders.put("Authorization", encoding);

		loadUrl(mWebView,url,additionalHttpHeaders);
	}

	/**
	 * Runs the SAML/NTLM exchange on an AsyncTask but waits on get(), so the calling thread blocks
	 * until the whole chain ends. It returns the final redirect URL, or null if any step or the
	 * wait throws.
	 */
	private String performSAMLAuthentication(final String url) {
		String finalUrl = null;
		try {
			finalUrl = new AsyncTask<Void, Void, String>() {

				// Appends the status line and each response header, each with a timestamp, to the
				// ADFS log buffer.
				private StringBuffer addResponseToLog(StringBuffer stringBuffer, HttpResponse response) {
					stringBuffer.append("******************");
					stringBuffer.append("\r\n\r\n");
					stringBuffer.append(new Date());
					stringBuffer.append(" HTTP response: ");
					stringBuffer.append(response.getStatusLine());
					stringBuffer.append("\r\n\r\n");
					for (Header h : response.getAllHeaders()) {
						stringBuffer.append(new Date());
						stringBuffer.append(h.getName());
						stringBuffer.append(" = ");
						stringBuffer.append(h.getValue());
						stringBuffer.append("\r\n\r\n");
					}
					stringBuffer.append("******************");
					stringBuffer.append("\r\n\r\n");

					return stringBuffer;
				}

				// Appends the URI and headers and, for a POST, the entity object's string form;
				// the body bytes themselves are not read.
				private StringBuffer addRequestToLog(StringBuffer stringBuffer, HttpRequestBase req) {
					stringBuffer.append("------------------");
					stringBuffer.append("\r\n\r\n");
					stringBuffer.append(new Date());
					stringBuffer.append(" HTTP request: ");
					stringBuffer.append(req.getURI());
					stringBuffer.append("\r\n\r\n");
					stringBuffer.append(new Date());
					stringBuffer.append(" HTTP headers: ");
					stringBuffer.append("\r\n\r\n");
					for (Header h : req.getAllHeaders()) {
						stringBuffer.append(new Date());
						stringBuffer.append(h.getName());
						stringBuffer.append(" = ");
						stringBuffer.append(h.getValue());
						stringBuffer.append("\r\n\r\n");
					}

					if (req instanceof HttpPost) {
						HttpPost post = (HttpPost) req;
						stringBuffer.append(new Date());
						stringBuffer.append(" Request Body: ");
						stringBuffer.append("\r\n\r\n");
						stringBuffer.append(new Date());
						stringBuffer.append(post.getEntity());
						stringBuffer.append("\r\n\r\n");
					}

					stringBuffer.append("------------------");
					stringBuffer.append("\r\n\r\n");

					return stringBuffer;
				}

				// Chain on one HTTP client: GET the authorization URL and follow its Location; GET
				// that SAML URL and take its Location; run the NTLM type 1/type 3 handshake there;
				// post the returned HTML form, and a second form if the first post returns 200;
				// then re-post to each Location until the last Location, which is the result.
				@Override
				protected String doInBackground(Void... params) {
					StringBuffer logString = new StringBuffer();
					String finalUrl = null;
					try {
						logString.append(new Date());
						logString.append(" Starting ADFS authentication");
						logString.append("\r\n\r\n");
						JCIFSEngine engine = new JCIFSEngine();
						ch.boye.httpclientandroidlib.client.HttpClient client = Util.initHttpClient(true, getString(R.string.allow_untrusted_ssl_connections).equals("true"));
						URI uri = new URI(url);

						HttpGet getSAMLPage = new HttpGet(uri);
						finalUrl = null;
						logString.append(new Date());
						logString = addRequestToLog(logString, getSAMLPage);
						logString.append("\r\n\r\n");
						HttpResponse getSAMLRedirectResponse = client.execute(getSAMLPage);
						logString.append(new Date());
						logString = addResponseToLog(logString, getSAMLRedirectResponse);
						logString.append("\r\n\r\n");
						// A response without a Location header makes index [0] throw. The outer
						// catch then returns null and the caller falls back to basic
						// authentication.
						String samlUrl = getSAMLRedirectResponse.getHeaders("Location")[0].getValue();
						StringWriter dump = new StringWriter();
						// The body is read fully and discarded before the next request is sent on
						// the same client.
						IOUtils.copy(getSAMLRedirectResponse.getEntity().getContent(), dump);
						dump.close();
						getSAMLRedirectResponse.getEntity().getContent().close();

						HttpGet getNTLMRedirect = new HttpGet(new URI(samlUrl));
						logString.append(new Date());
						logString = addRequestToLog(logString, getNTLMRedirect);
						logString.append("\r\n\r\n");
						HttpResponse getNTLMRedirectResponse = client.execute(getNTLMRedirect);
						// A SAML URL that does not redirect is used itself as the NTLM target, by
						// the catch below.
						try {
							logString.append(new Date());
							logString = addResponseToLog(logString, getNTLMRedirectResponse);
							logString.append("\r\n\r\n");
							finalUrl = getNTLMRedirectResponse.getHeaders("Location")[0].getValue();

							StringWriter dump2 = new StringWriter();
							IOUtils.copy(getNTLMRedirectResponse.getEntity().getContent(), dump2);
							dump2.close();
						} catch (Exception e) {
							logString.append(new Date());
							logString.append("SAML url didn't redirect, trying to send NTLM to that address");
							logString.append("\r\n\r\n");
							finalUrl = samlUrl;
						} finally {
							try {
								getNTLMRedirectResponse.getEntity().getContent().close();
							} catch (Exception e) {
								logString.append(new Date());
								logString.append("Couldn't close connection to SAML URL - " + e.getMessage());
								logString.append("\r\n\r\n");
							}
						}
						if (!finalUrl.startsWith("http")) {
							int thirdslash = samlUrl.indexOf("/", 10);
							finalUrl = samlUrl.substring(0, thirdslash) + finalUrl;
						}
						HttpGet finallyGet = new HttpGet(new URI(finalUrl));
						String username = mUserName;
						String domain = "wd";
						if (mUserName.contains("\\")) {
							domain = mUserName.split("\\\\")[0];
							username = mUserName.split("\\\\")[1];
						}
						// First NTLM leg: a type 1 message that carries only the domain.
						finallyGet.setHeader("Authorization", "NTLM " + engine.generateType1Msg(domain, null));

						logString.append(new Date());
						logString = addRequestToLog(logString, finallyGet);
						logString.append("\r\n\r\n");
						HttpResponse respo = client.execute(finallyGet);
						logString.append(new Date());
						logString = addResponseToLog(logString, respo);
						logString.append("\r\n\r\n");
						// substring(5) strips the 5 characters of "NTLM " from the header, so
						// "NTLM xyz" yields the challenge "xyz".
						String challenge = respo.getHeaders("WWW-Authenticate")[0].getValue().substring(5);
						StringWriter dump3 = new StringWriter();
						IOUtils.copy(respo.getEntity().getContent(), dump3);
						dump3.close();
						respo.getEntity().getContent().close();
						// The second leg needs a fresh request carrying the type 3 answer to the
						// same URL.
						finallyGet = new HttpGet(new URI(finalUrl));

						finallyGet.setHeader("Authorization", "NTLM " + engine.generateType3Msg(username, mUserPassword, domain, null, challenge));

						logString.append(new Date());
						logString = addRequestToLog(logString, finallyGet);
						logString.append("\r\n\r\n");
						respo = client.execute(finallyGet);
						logString.append(new Date());
						logString = addResponseToLog(logString, respo);
						logString.append("\r\n\r\n");

						StringWriter dump4 = new StringWriter();
						IOUtils.copy(respo.getEntity().getContent(), dump4);
						respo.getEntity().getContent().close();
						String samlResponse = dump4.toString();
						dump4.close();

						Source source = new Source(samlResponse);

						String formUrl = null;
						List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
						// Scans the whole HTML page rather than a single form. The last form's
						// action wins, and every input except type "submit", including inputs with
						// no type, becomes a posted field.
						for (Element e : source.getAllElements()) {
							if (e.getName().equalsIgnoreCase("form")) {
								formUrl = e.getAttributeValue("action");
							} else if (e.getName().equalsIgnoreCase("input")
									&& (e.getAttributeValue("type") == null || (e.getAttributeValue("type") != null && !e.getAttributeValue("type").equals(
											"submit")))) {
								nameValuePairs.add(new BasicNameValuePair(e.getAttributeValue("name"), e.getAttributeValue("value")));
							}
						}

						HttpPost datPost = new HttpPost(formUrl);

						UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
						entity.setContentEncoding("UTF-8");
						datPost.setEntity(entity);

						logString.append(new Date());
						logString = addRequestToLog(logString, datPost);
						logString.append("\r\n\r\n");
						HttpResponse postResponse = client.execute(datPost);
						// A 200 here means the post returned another form page instead of a
						// redirect, so that page's form is parsed and posted the same way.
						if (postResponse.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
							// handle ADFS

							StringWriter dump5 = new StringWriter();
							IOUtils.copy(postResponse.getEntity().getContent(), dump5);
							postResponse.getEntity().getContent().close();
							samlResponse = dump5.toString();
							dump5.close();

							Source samlSource = new Source(samlResponse);

							formUrl = null;
							nameValuePairs = new LinkedList<NameValuePair>();
							for (Element e : samlSource.getAllElements()) {
								if (e.getName().equalsIgnoreCase("form")) {
									formUrl = e.getAttributeValue("action");
								} else if (e.getName().equalsIgnoreCase("input")
										&& (e.getAttributeValue("type") == null || (e.getAttributeValue("type") != null && !e.getAttributeValue("type").equals(
												"submit")))) {
									nameValuePairs.add(new BasicNameValuePair(e.getAttributeValue("name"), e.getAttributeValue("value")));
								}
							}

							datPost = new HttpPost(formUrl);

							entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
							entity.setContentEncoding("UTF-8");
							datPost.setEntity(entity);

							logString.append(new Date());
							logString = addRequestToLog(logString, datPost);
							logString.append("\r\n\r\n");
							postResponse = client.execute(datPost);
						}

						logString.append(new Date());
						logString = addResponseToLog(logString, postResponse);
						logString.append("\r\n\r\n");
						// Re-posts the same request object, entity included, to the Location; that
						// response's Location is the URL returned.
						finalUrl = postResponse.getHeaders("Location")[0].getValue();
						StringWriter dump5 = new StringWriter();
						IOUtils.copy(postResponse.getEntity().getContent(), dump5);

						postResponse.getEntity().getContent().close();
						dump5.close();

						datPost.setURI(new URI(finalUrl));
						postResponse.getEntity().getContent().close();
						logString.append(new Date());
						logString = addRequestToLog(logString, datPost);
						logString.append("\r\n\r\n");
						postResponse = client.execute(datPost);

						logString.append(new Date());
						logString = addResponseToLog(logString, postResponse);
						logString.append("\r\n\r\n");
						finalUrl = postResponse.getHeaders("Location")[0].getValue();
						datPost.getEntity().getContent().close();

						// The client is closed only when it is a CloseableHttpClient.
						if (client instanceof CloseableHttpClient) {
							((CloseableHttpClient) client).close();
						}
					} catch (Exception e) {
						// Any failure in the chain is logged and null is returned; the finally
						// block still writes the log.
						logString.append(new Date());
						logString.append("!!!!!!!!!!!! Exception!!! ");
						logString.append("\r\n\r\n");
						logString.append(new Date());
						logString.append(e);
						logString.append("\r\n\r\n");
						logString.append(new Date());
						logString.append(e.getMessage());
						logString.append("\r\n\r\n");
						logString.append(new Date());
						logString.append(e.getStackTrace());
						logString.append("\r\n\r\n");
						WDLog.getLog().printStackTrace(e);
						return null;
					} finally {
						// Runs on success and on failure. Each run replaces wd/adfs.log under the
						// app's files directory with this attempt's log only.
						try {
							String root = getFilesDir().toString();
							File myDir = new File(root + "/wd");
							myDir.mkdirs();
							File file = new File(myDir, "adfs.log");
							if (file.exists()) {
								file.delete();
							}
							FileOutputStream out = new FileOutputStream(file);
							out.write(logString.toString().getBytes());
							out.flush();
							out.close();
						} catch (Exception e1) {
							WDLog.getLog().printStackTrace(e1);
						}
					}
					return finalUrl;
				};
			}.execute().get();
		} catch (Exception e) {
			// Covers failures of get() itself, such as interruption, which also leave the result
			// null.
			WDLog.getLog().printStackTrace(e);
		}

		return finalUrl;
	}

	/**
	 * Creates a dialog only when none is showing, so a second call keeps the current title.
	 * Cancelling the dialog finishes the activity.
	 */
	private void showProgressDialog(String title) {
		if (mProgress == null || !mProgress.isShowing()) {
			mProgress = ProgressDialog.show(this, title, getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finishActivity();
				}
			});
			// Touching outside does not dismiss the dialog, but Back still cancels it; the
			// exchange later calls setCancelable(false) on it.
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setCancelable(true);
		}
	}

	/**
	 * With no extras every field stays at its default. "username" fills the e-mail field, while
	 * "user_name" and "user_password" fill the credentials that switch initWebView to the
	 * non-interactive paths.
	 */
	private void populateFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAuthorizationUrl = extras.getString("authorizationUri");
			mAccessTokenUrl = extras.getString("accessTokenUri");
			createAccountUrl = extras.getString("create_account_url");
			mLogoutUrl = extras.getString("logoutUri");
			mServerUrl = extras.getString("server_url");
			mUserEmail = extras.getString("username");
			mUserName = extras.getString("user_name");
			mUserPassword = extras.getString("user_password");
			mIsADFS = extras.getBoolean("isSAML");
			mCallbackPackageName = extras.getString("callback_package_name");
			mCallbackClassName = extras.getString("callback_class_name");
			mIsReSignIn = extras.getBoolean("is_re_sign_in");
			createAccountUrl = extras.getString("create_account_url");
			mIsADFSWebAuth = extras.getBoolean("isSamlAuthUrl");
		}

	}

	/**
	 * Resolves the account from the token, then either refreshes tokens on the active account or
	 * registers a new account. Any other combination does nothing, which leaves the activity open
	 * with its earlier result.
	 */
	private void onAuthorizationCompleted(String token, String refreshToken) throws UnsupportedEncodingException {
		Account account = null;
		if (!TextUtils.isEmpty(token)) {
			// The account is derived from the user id inside the session token plus the server
			// URL; an empty token leaves it null.
			account = ValnoRoAccountManager.getAccountFromUserNameAndServer(this, ValnoRoAccountManager.getUserIdFromSession(token), mServerUrl);
		}
        Account valnoRoAccount = ValnoRoAccountManager.getActiveAccount(this);

        // The branch below is the refresh case when the token's account equals the active one. It
        // is also taken, doing nothing, when the account is null or either token is empty. For
        // example, a non-empty token pair whose account differs from the active account goes to
        // the new-account branch.
        NetworkHelper.setServerReachable(this, true);

		// in case this is a refresh token procedure
		if ( (valnoRoAccount != null && valnoRoAccount.equals(account)) || account == null || TextUtils.isEmpty(token) || TextUtils.isEmpty(refreshToken)) {
			// //////////
			// if this account exists but we did not get token / refresh token for it - do nothing
			// //////////
			if (valnoRoAccount != null && valnoRoAccount.equals(account) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refreshToken)) {

				// ///////////
				// account exists and refresh token procedure is valid - update existing account
				//////////

				dismissProgressDialog();
				// The refresh token is stored as the account password and the access token under
				// the authenticator token type; the new-account branch uses the same two slots.
				setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS);
				mAccountManager.setPassword(valnoRoAccount, refreshToken);
				mAccountManager.setAuthToken(valnoRoAccount, "com.valnoro.android.authenticator", token);

				NetworkHelper.resetState();
				NetworkHelper.setServerReachable(this, true);
				NotificationUtils.removeNotification(this, NotificationUtils.NOTIFICATION_ACCOUNT_ERROR_INVALID_GRANT_ID);

				// Only a re-sign-in launches the callback component and writes the account-scoped
				// prefs here.
				if (mIsReSignIn) {
					sendAccountVerifiedAction(valnoRoAccount);
				}

                    // LaunchActivity is looked up by name at runtime; a ClassNotFoundException is
                    // only logged.
                    Class<?> launchActivity = null;
                    try {
                        launchActivity = Class.forName("com.valnoro.android.activity.LaunchActivity");
                    } catch (ClassNotFoundException e) {
                        WDLog.getLog().printStackTrace(e);
                    }

                    // ValnoRoComponentManager is cleared before LaunchActivity starts with the
                    // active account and the oauth_success extra.
                    ValnoRoComponentManager.clear();
                    Intent intent = new Intent(this, launchActivity);
                    intent.putExtra("activeAccount", valnoRoAccount);
                    intent.putExtra("oauth_success", "" + 1);
                    startActivity(intent);

                finishActivity();

			}
		} else {
        // //////////
        // we are now sure this is a sign in procedure for a new account, start registering by verifying
        // that the current server is not already used by another account (other than the current account)
        // //////////
		Account accountOfServer = ValnoRoAccountManager.getAccountOfServer(this, mServerUrl.trim());
		if (accountOfServer != null) {
            hideKeyboard();
            mAlertToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
            mAlertToast.setText(R.string.error_server_already_used_by_other_account);
            mAlertToast.show();
            setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_FAIL);
            finishActivity();
            return;
        }


        // //////////
			// saving new account
			// //////////
			ValnoroNotificationManager.getInstance(this).unRegisterAccount();

            // The same network state reset used on refresh, done before the new account becomes
            // active.
            NetworkHelper.resetState();
			NetworkHelper.setServerReachable(this, true);

            valnoRoAccount = account;
		  	// The account becomes active before it is added; it is added with the refresh token as
		  	// its password and tagged as an OAUTH account.
		  	ValnoRoAccountManager.setActiveAccount(valnoRoAccount, this);
		  	mAccountManager.addAccountExplicitly(valnoRoAccount, refreshToken, null);
		  	mAccountManager.setUserData(valnoRoAccount, "authType", AuthConstants.AuthType.OAUTH.name());
		  	
            // Moves the global "authentication_method" value under an account-scoped key and then
            // blanks the global value.
            String oldAuthenticationMethodPerMail = ValnoroSDKUtils.getSharedPreferences(this).getString("authentication_method", "");
            SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).edit();
            editor.putString(ValnoRoAccountManager.getAccountedPrefKey("authentication_method", getApplicationContext()), oldAuthenticationMethodPerMail);
			editor.putString("authentication_method", "");
		  	editor.commit();

			// Stores the four endpoint URLs that startActivityForResult later reads back for
			// re-authentication.
			storeOAuthUrls(mAccountManager, valnoRoAccount);
			byte[] passcode;

			// The secure-data crypter is keyed with the stored passcode if one is set, otherwise
			// with the account's default passcode, and is initialized only once per process.
			if(ValnoRoAccountManager.isPasscodeSet(this)) {
				passcode = ValnoRoAccountManager.getStoredPasscode(this).getBytes();
			} else {
				passcode = ValnoRoAccountManager.getDefaultPasscode(this, valnoRoAccount);
			}
			if (!ValnoroSecureDataCrypter.getInstance().isInitialized()) {
				ValnoroSecureDataCrypter.getInstance().init(this, passcode);
			}
			
			mAccountManager.setAuthToken(valnoRoAccount, "com.valnoro.android.authenticator", token);
			// Launches the callback component and writes the account-scoped preferences.
			sendAccountVerifiedAction(valnoRoAccount);

            // On the code-by-intent path the app shows a toast, starts its launcher activity as a
            // new task and ends the process with System.exit(0), so the setResult after this block
            // is never reached.
            if(bbAccessAuth)
            {
                Class<?> launchActivity = null;
                try {
                    launchActivity = Class.forName("com.valnoro.android.activity.LaunchActivity");
                } catch (ClassNotFoundException e) {
                    WDLog.getLog().printStackTrace(e);
                }
                Toast.makeText(this, getText(R.string.bb_access_auth_successfull) , Toast.LENGTH_LONG).show();
                Intent mStartActivity = Intent.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                startActivity(mStartActivity);
                System.exit(0);
            }
            setResult(OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS);
		}
	}

	/**
	 * Keys match those read back by startActivityForResult ("authorizationUri", "accessTokenUri")
	 * and those written by getIntentForAddOAuthAccount.
	 */
	private void storeOAuthUrls(WDAndroidAccountManager manager, Account account) {
		manager.setUserData(account, "server_url", mServerUrl);
		manager.setUserData(account, "accessTokenUri", mAccessTokenUrl);
		manager.setUserData(account, "logoutUri", mLogoutUrl);
		manager.setUserData(account, "authorizationUri", mAuthorizationUrl);
	}

	/**
	 * When callback extras are missing, a default package and class are used. The class name is
	 * appended to the package after a dot, so callback_class_name must be relative: package "p"
	 * with class "activity.X" targets "p.activity.X".
	 */
	private void sendAccountVerifiedAction(Account account) {
		Intent i = new Intent();
		if (TextUtils.isEmpty(mCallbackPackageName)) {
			mCallbackPackageName = "com.valnoro.android";
		}
		if(TextUtils.isEmpty(mCallbackClassName)) {
			mCallbackClassName = "activity.LaunchActivity";
		}
		
		i.setComponent(new ComponentName(mCallbackPackageName, mCallbackPackageName + "." + mCallbackClassName));
		// A pending document URL is consumed once: it is read, cleared in preferences, and
		// attached as the intent's data if present.
		String lastURL = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("last_document_url", null);
		ValnoroSDKUtils.getSharedPreferences(this).edit().putString("last_document_url", null).commit();
	
		if (lastURL != null) {
			i.setData(Uri.parse(lastURL));
		} 
		
		i.putExtra("oauth_success", "" + 1);
		startActivity(i);

        // Account-scoped keys record the account type, the logout URL and the user name; the last
        // used server URL is saved globally.
        SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(this).edit();
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("account_type", getApplicationContext()), AuthConstants.AuthType.OAUTH.name());
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("oauth_logout_url", getApplicationContext()), mLogoutUrl);
        editor.putString("last_used_server_url", mServerUrl);
        editor.putString(ValnoRoAccountManager.getAccountedPrefKey("current_used_user", getApplicationContext()), mUserName);
        editor.commit();
	}

	/**
	 * Resets mProgress to null after dismissing, so the next showProgressDialog builds a new
	 * dialog.
	 */
	private void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * isDestroyed guards against finishing twice when several callbacks end the flow.
	 */
	private void finishActivity() {
		if (!isDestroyed()) {
			finish();
		}
	}

	/**
	 * Builds the extras that populateFromIntent reads. Passing userName and userPassword selects
	 * the off-screen credential flow, and isAdfs selects SAML on top of it. create_account_url is
	 * set only when isCreateAccount is true and the parameters supply a URI.
	 */
	public static Intent getIntentForAddOAuthAccount(Context context, String username, AuthenticationParametersJson parameters, String serverURL, String logoutUri, String androidPackageName,
                                                     String callbackClassName, String userName, String userPassword, boolean isAdfs, boolean isReSignIn, boolean isCreateAccount,
                                                     boolean isADFSWebAuth) {
		Intent intent = new Intent(context, OAuthActivity.class);
		intent.putExtra("authorizationUri", parameters.getAuthorizationUri());
		intent.putExtra("accessTokenUri", parameters.getAccessTokenUri());
		intent.putExtra("username", username);
		intent.putExtra("server_url", serverURL);
		intent.putExtra("logoutUri", logoutUri);
		intent.putExtra("user_name", userName);
		intent.putExtra("user_password", userPassword);
		intent.putExtra("isSAML", isAdfs);
		intent.putExtra("is_re_sign_in", isReSignIn);
		intent.putExtra("create_account_url", isCreateAccount && parameters.getCreateAccountUri() != null? parameters.getCreateAccountUri() : null);
		intent.putExtra("isSamlAuthUrl", isADFSWebAuth);

		if (!TextUtils.isEmpty(androidPackageName)) {
			intent.putExtra("androidPackageName", androidPackageName);
			intent.putExtra("callback_package_name", androidPackageName);
		}
		
		if (!TextUtils.isEmpty(callbackClassName)) {
			intent.putExtra("callback_class_name", callbackClassName);
		}
		// FLAG_ACTIVITY_NEW_TASK lets a caller start this intent from a non-activity Context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	private void showMessage(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Re-authenticates an existing account from its stored endpoint URIs, e-mail and server. With
	 * no credentials or create URL in the extras, initWebView loads the authorization page, and
	 * is_re_sign_in defaults to false.
	 */
	public static void startActivityForResult(Activity activity, Account valnoRoAccount) {
		ParameterVerifier.verifyNotNull(activity, "Activity can not be null");
		ParameterVerifier.verifyNotNull(valnoRoAccount, "Account can not be null");
		Intent intent = new Intent(activity, OAuthActivity.class);
		
		AccountManager accountManager = AccountManager.get(activity);
		intent.putExtra("authorizationUri", accountManager.getUserData(valnoRoAccount, "authorizationUri"));
		intent.putExtra("accessTokenUri", accountManager.getUserData(valnoRoAccount, "accessTokenUri"));
		intent.putExtra("username", ValnoRoAccountManager.getMailFromAccountName(activity, valnoRoAccount.name));
		intent.putExtra("server_url", ValnoRoAccountManager.getServerURL(activity, valnoRoAccount));

		activity.startActivityForResult(intent, OAUTH_ACTIVITY_REQUEST_CODE);
	}


    /**
     * Exchanges one authorization code for tokens off the UI thread and hands them to
     * onAuthorizationCompleted on the UI thread.
     */
    private class ExchangeCodeForTokenTask extends AsyncTask<Void, Void, ResultCode> {

		final String mAuthCode;
		private String mRefreshToken;
		private String mAccessToken;

		public ExchangeCodeForTokenTask(String authCode) {
			mAuthCode = authCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Exceptions map to NETWORK_ERROR or SERVER_ERROR and leave both tokens null; a reply
		 * missing either token key also becomes SERVER_ERROR. A cancellation overrides every
		 * outcome with CANCELLED.
		 */
		@Override
		protected ResultCode doInBackground(Void... params) {
			JSONObject result = null;
			ResultCode resultCode;
			try {
				result = OAuthHelper.exchangeCodeForToken(OAuthActivity.this, mAccessTokenUrl, mAuthCode, mServerUrl);
				resultCode = ResultCode.SUCCESS;
			} catch (ValnoroNetworkException e) {
				resultCode = ResultCode.NETWORK_ERROR;
			} catch (ValnoroServerException e) {
				resultCode = ResultCode.SERVER_ERROR;
			}
			if (result != null) {
				try {
					mRefreshToken = result.getString("refresh_token");
					mAccessToken = result.getString("access_token");
				} catch (JSONException e) {
					WDLog.getLog().printStackTrace(e);
					resultCode = ResultCode.SERVER_ERROR;
				}
			}
			if(isCancelled()) {
				return ResultCode.CANCELLED;
			}
			return resultCode;
		}

		/**
		 * Returns early if cancelled, which onDestroy relies on. Success passes the tokens on;
		 * every other result dismisses the dialog, closes the activity and, for network or server
		 * errors, shows the same server error message.
		 */
		@Override
		protected void onPostExecute(ResultCode resultCode) {
			if(isCancelled()) {
				return;
			}
			if (resultCode != null && resultCode.equals(ResultCode.SUCCESS)) {
                try {
					onAuthorizationCompleted(mAccessToken, mRefreshToken);
				} catch (UnsupportedEncodingException e) {
					dismissProgressDialog();
					showMessage(R.string.invalid_session_message);
				}
			} else {
				dismissProgressDialog();
                finishActivity();
                if (resultCode != null) {
                    if (resultCode.equals(ResultCode.NETWORK_ERROR)) {
                        showMessage(R.string.authentication_server_error_message);
                    }
                    if (resultCode.equals(ResultCode.SERVER_ERROR)) {
                        showMessage(R.string.authentication_server_error_message);
                    }
                }
				}
			}
		}

    /**
     * Run once after the first sign-in page finishes. An unreachable server closes the activity
     * with a message; a reachable one shows the WebView and clears isLoadingSigninPage so later
     * pages skip the check.
     */
    private class ServerReachabilityChecker extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected Boolean doInBackground(Void... voids) {
            return NetworkHelper.isServerReachable(mServerUrl, OAuthActivity.this);
        }

        @Override
        protected void onPostExecute(Boolean isServerReachable) {
            if( ! isServerReachable ){
                dismissProgressDialog();
                OAuthActivity.this.showMessage(R.string.authentication_server_error_message);
                finishActivity();
            } else {
                if (mWebView != null) {
                     mWebView.setVisibility(View.VISIBLE);
                }
                isLoadingSigninPage = false;
            }
            // Resets the basic-auth marker in both outcomes, as onPageFinished also does.
            mUsernamePassword = 0;
            super.onPostExecute(isServerReachable);
        }
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {


        // Every page start shows the loading dialog; showProgressDialog skips this when one is
        // already visible.
        @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog(getString(R.string.loading));
			}

			// Active only when GDUtils.isFenveRaApp is true and the local-environment check is
			// false. GET requests whose path contains "/ngdox" are fetched by
			// GDUtils.makeGetRequest; any request to "/authentication/up/signin" is replaced by a
			// JSON POST. Everything else, and any exception, falls back to normal loading.
			@Override
			public WebResourceResponse shouldInterceptRequest(final WebView view,
															  WebResourceRequest request ) {

				if (GDUtils.isFenveRaApp(OAuthActivity.this) && !GDUtils.isFenveRaAppOnLocalEnv(OAuthActivity.this)) {
					try {
						Uri data = request.getUrl();
						if (request.getMethod().equalsIgnoreCase("get") && data.getPath().contains("/ngdox")) {
							return GDUtils.makeGetRequest(request, Boolean.valueOf(getString(R.string.allow_untrusted_ssl_connections)));
						} else if(data.getPath().contains("/authentication/up/signin")){

                                // With no form data captured yet, empty e-mail and password
                                // strings are sent.
                                if(mFormKeyValue == null) {
                                    mFormKeyValue = new HashMap<>();
                                    mFormKeyValue.put("email", "");
                                    mFormKeyValue.put("password", "");
                                }
                                // Values are escaped by JSONObject.quote, and a missing key
                                // becomes the text "null" through String.valueOf. With captured
                                // e-mail "e" and password "p", the body starts {"email":
                                // "e","password": "p",... followed by the fixed client id and the
                                // redirect URI built from mServerUrl.
                                String jsonRequestBody = "{\"email\": " + JSONObject.quote(String.valueOf(mFormKeyValue.get("email"))) + ","
                                        + "\"password\": " + JSONObject.quote(String.valueOf(mFormKeyValue.get("password"))) + ","
                                        + "\"clientId\": \"com.valnoro.android\","
                                        + "\"redirectUri\": " + "\"" + mServerUrl.replace("https", "valnoro") + OAuthClientIdentity.getRedirecturi() + "\","
                                        + "\"unlockUri\": \"\","
                                        + "\"languageCode\": \"\"}";
								return GDUtils.makePostRequest(request,
										new StringEntity(jsonRequestBody),
										Boolean.valueOf(getString(R.string.allow_untrusted_ssl_connections))
								);
						} else {

                            return super.shouldInterceptRequest(view, request);
						}
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
                        return super.shouldInterceptRequest(view, request);
					}
				}
                return super.shouldInterceptRequest(view, request);
            }

			/**
			 * This method handles the authorization request intent.
			 * @param view
			 * @param url
			 * @return return true- will keep browser from taking the control for handling - false, will let the browser take control.
			 *
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The checks run in order: end of a create-account flow, trimming of the login
				// URL, then a redirect carrying a code. Returning true keeps the WebView from
				// loading the redirect URI itself.
				if (mWebView == null) {
					return false;
				}

				// A redirect with no "code" and no "oauth-srv" anywhere in the URL marks a
				// finished create-account flow, so the sign-in page is reloaded with the e-mail
				// saved under "emailOAuthEmail".
				if (url.contains("/android/oauth/redirect") && !url.contains("code") && !url.contains("oauth-srv")) {
					createAccountUrl = null;
					mUserEmail = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", "");
					initWebView();
					return true;
				}

				// Cuts the URL at its first "&", so "/oauth-srv/login/index.htm?dt=ca&x=1" becomes
				// "/oauth-srv/login/index.htm?dt=ca" for the checks below.
				if (url.contains("/oauth-srv/login/index.htm?dt=ca&")) {
					int ind = url.indexOf('&');
					url = url.substring(0, ind);
				}
				if (url.contains(OAuthClientIdentity.getRedirecturi()) && Uri.parse(url).getQueryParameter("code") != null) {
					String code = Uri.parse(url).getQueryParameter("code");
					// Sets the marker to 2 so a page finishing during the exchange is not taken as
					// a credential failure. The dialog is swapped for a non-cancelable sign-in
					// dialog and the WebView is hidden until the task ends.
					if (mExchangeCodeForTokenTask == null || (mExchangeCodeForTokenTask != null && mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING)) {
						mUsernamePassword = 2;
                        dismissProgressDialog();
                        showProgressDialog(getString(R.string.signin_title));
						mExchangeCodeForTokenTask = new ExchangeCodeForTokenTask(code).execute();
						view.setVisibility(View.INVISIBLE);
						mProgress.setCancelable(false);
						view.stopLoading();
					}
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Proceeds past certificate errors only when the allow_untrusted_ssl_connections
				// resource is "true"; otherwise the default handling applies.
				if (getString(R.string.allow_untrusted_ssl_connections).equals("true") ) {
					handler.proceed(); 
				} else {
					super.onReceivedSslError(view, handler, error);
				}
			}

		// Fetches the private key and certificate chain for the chosen alias off the UI thread and
		// answers the client-certificate request; a KeyChain failure or interruption answers with
		// ignore.
		final class KeyChainLookup extends AsyncTask<Void, Void, Void> {

			private final Context mContext;
			private final ClientCertRequest mHandler;
			private final String mAlias;

			KeyChainLookup(Context context, ClientCertRequest handler,
						   String alias) {
				mContext = context.getApplicationContext();
				mHandler = handler;
				mAlias = alias;
			}

			@Override
			protected Void doInBackground(Void... noparams) {
				final PrivateKey privateKey;
				final X509Certificate[] chain;
				try {
					privateKey = KeyChain.getPrivateKey(mContext, mAlias);
					chain = KeyChain.getCertificateChain(mContext, mAlias);
				} catch (InterruptedException e) {
					mHandler.ignore();
					return null;
				} catch (KeyChainException e) {
					mHandler.ignore();
					return null;
				}
				mHandler.proceed(privateKey, chain);
				return null;
			}
		}

		// Opens the system alias picker filtered by the request's key types, principals, host and
		// port. No alias is preselected, and a null alias cancels the request.
		@Override
		public void onReceivedClientCertRequest(final WebView view, final ClientCertRequest request) {

			Log.e(LOGTAG, "onReceivedClientCertRequest. KeyType:" + request.getKeyTypes()
                    + " principals:" + request.getPrincipals() + " Host:" + request.getHost()
                    + " Port:" + request.getPort());

			KeyChain.choosePrivateKeyAlias(OAuthActivity.this,
					new KeyChainAliasCallback() {
						@Override
						public void alias(String alias) {
							if (alias == null) {
								request.cancel();
							} else {
								// Key and certificate are fetched off the UI thread
								new KeyChainLookup(OAuthActivity.this, request, alias).execute();
							}
						}
					},
					request.getKeyTypes(),
					request.getPrincipals(),
					request.getHost(),
					request.getPort(),
					null);
		}

        // Turns an Apache response into a WebResourceResponse by splitting Content-Type at ";":
        // "text/html; charset=UTF-8" gives mime "text/html" and encoding "UTF-8", and a header
        // without ";" is used whole with an empty encoding. The body is read fully into memory in
        // 8 KB chunks.
        private WebResourceResponse getWebResourceResponse(org.apache.http.HttpResponse response_) throws Exception {
            int bufsiz = 1024 * 8;
            byte[] buffer = new byte[bufsiz];
            String mimetype = "";
            String contentType = "";
            String encoding = "";
            String header = null;
            org.apache.http.Header[] headers = response_.getHeaders("Content-Type");
            if (headers != null &&  headers.length > 0) {
                header = headers[0].getValue();
            }
            if (header != null) {
                // parse content type header
                mimetype = header;
                int i = mimetype.indexOf(';');
                if (i != -1) {
                    contentType = mimetype.substring(0,i).trim();
                    ++i;
                    encoding = mimetype.substring(i).trim();
                    i = encoding.indexOf('=');
                    if (i != -1) {
                        // Removes 'charset=' from encoding:
                        ++i;
                        encoding = encoding.substring(i).trim();
                    }
                    mimetype = contentType;
                }
            }

            ByteArrayOutputStream s = new ByteArrayOutputStream();
            // read the response
            org.apache.http.HttpEntity entity = response_.getEntity();
            // A missing entity or stream throws instead of returning an empty response.
            if(entity == null) throw new Exception("No entity");
            InputStream inputStream = entity.getContent();
            if(inputStream == null) throw new Exception("No input stream");

            while(true) {
                int count = inputStream.read(buffer);
                if(count == -1) break;
                s.write(buffer, 0, count);
            }
            s.flush();
            Log.v("GDWebViewClient", "getWebResourceResponse: size=" + s.size() + " bytes");
            // pull back a WebResourceResponse that contains the information received from the server
            return new WebResourceResponse(
                    mimetype,
                    encoding,
                    new ByteArrayInputStream(s.toByteArray()));
        }

			// The checks run in order: inject form capture on "/ngdox/" pages, exchange a code,
			// reload after activation, report a basic-auth failure, dismiss the dialog unless an
			// exchange is running, start the first-page reachability check, then reset the marker.
			@Override
			public void onPageFinished(WebView view, String url) {
				if (mWebView == null) {
					return;
				}

				if(GDUtils.isFenveRaApp(OAuthActivity.this) && url.contains("/ngdox/")){
                    mIsDynamicsNgdoxPath = true;
                    // The injected script collects name=value for each non-empty input across all
                    // forms, keeping the first occurrence of each name, joined with "###". It
                    // polls every 50 ms and calls android.onFormData only when the text changed.
                    view.loadUrl("javascript:function getFormData() { " +
							"var vars = '';" +
							"var forms = document.getElementsByTagName('form');" +
							"for(var i=0; i<forms.length; i++) { " +
							"var formElement = forms[i];" +
							"var formInputs = formElement.getElementsByTagName('input');" +
							"for (var x=0; x < formInputs.length; x++) {" +
							"if (vars.indexOf(formInputs[x].name + '=') < 0  && formInputs[x].value.length > 0) vars += formInputs[x].name + '=' + formInputs[x].value + '###';" +
							"}" +
							"}" +
							"return vars;" +
							"};" +
							"var lastFormData='';" +
							"function sendFormDataToAndroidIfNeeded() {" +
							"var newFormData = getFormData();" +
							"if (newFormData != lastFormData) {" +
							"lastFormData = newFormData;" +
							"android.onFormData(lastFormData);" +
							"}" +
							"setTimeout(sendFormDataToAndroidIfNeeded, 50);" +
							"} sendFormDataToAndroidIfNeeded();");
				}


				// Same code handling as shouldOverrideUrlLoading, for redirects that reach this
				// callback instead.
				if (url.contains(OAuthClientIdentity.getRedirecturi()) && Uri.parse(url).getQueryParameter("code") != null) {
					String code = Uri.parse(url).getQueryParameter("code");
					if (mExchangeCodeForTokenTask == null || (mExchangeCodeForTokenTask != null && mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING)) {
						mUsernamePassword = 2;
                        dismissProgressDialog();
                        showProgressDialog(getString(R.string.signin_title));
						mExchangeCodeForTokenTask = new ExchangeCodeForTokenTask(code).execute();
						view.setVisibility(View.INVISIBLE);
						mProgress.setCancelable(false);
						view.stopLoading();
					}
					return;
				}

				// An activation link carrying a payload ends the create-account flow and reloads
				// sign-in with the saved e-mail.
				if (url.contains("/up/activate/") && url.contains("payload=")) {
					createAccountUrl = null;
					mUserEmail = ValnoroSDKUtils.getSharedPreferences(getApplicationContext()).getString("emailOAuthEmail", "");
					initWebView();
					return;
				} 
                // Still 1 here means the basic-auth page finished without a code redirect, so the
                // credentials are treated as rejected.
                if (mUsernamePassword == 1) {
					dismissProgressDialog();
					showMessage(R.string.authentication_username_password_error_message);
					finishActivity();
				}

				// While an exchange runs, its non-cancelable dialog stays up until the task
				// finishes.
				if (mExchangeCodeForTokenTask == null || (mExchangeCodeForTokenTask != null && mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING)) {
                    dismissProgressDialog();
				}
                if (isLoadingSigninPage) {
                    new ServerReachabilityChecker().execute();
                }
                mUsernamePassword = 0;
				super.onPageFinished(view, url);
			}

			// A failing URL marked "&browser=external" is handed to another app through
			// ACTION_VIEW. A failing URL that still carries a code is exchanged like any redirect.
			// Every other error ends sign-in with a toast.
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (mWebView == null) {
					return;
				}
				if (failingUrl.contains("&browser=external")) {
					Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(failingUrl));
					startActivity(i);
					return;
				}
				if (failingUrl.contains(OAuthClientIdentity.getRedirecturi()) && Uri.parse(failingUrl).getQueryParameter("code") != null) {
					String code = Uri.parse(failingUrl).getQueryParameter("code");
					if (mExchangeCodeForTokenTask == null || (mExchangeCodeForTokenTask != null && mExchangeCodeForTokenTask.getStatus() != AsyncTask.Status.RUNNING)) {
						mUsernamePassword = 2;
                        dismissProgressDialog();
                        showProgressDialog(getString(R.string.signin_title));
						mExchangeCodeForTokenTask = new ExchangeCodeForTokenTask(code).execute();
						view.setVisibility(View.INVISIBLE);
						mProgress.setCancelable(false);
						view.stopLoading();
					}
					return;
				}

                // Clearing the flag keeps a reachability check from starting after the error.
                isLoadingSigninPage = false;
                dismissProgressDialog();
				Toast.makeText(OAuthActivity.this, R.string.authentication_server_error_message, Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
				finishActivity();
			}
		};

		/**
		 * Methods callable from page JavaScript as "android.*"; the WebView calls them on its own
		 * bridge thread, not the UI thread.
		 */
		private class WDJavaScriptInterface {

			/**
			 * Overwrites the e-mail that later builds authorization URLs.
			 */
			@JavascriptInterface
			public void setUser(String username) {
                mUserEmail = username;
                WDLog.getLog().debug(OAuthActivity.class, username);
            }

			@JavascriptInterface
			public void setPassword(String pwd) {
                mUserPassword = pwd;
            }

            /**
             * Each call replaces the whole map, so inputs that disappeared from the page are
             * dropped. "a=1###b=x=y###" trims the trailing separator, splits into two pairs, and
             * cuts each pair at its first "=", giving a→"1" and b→"x=y".
             */
            @JavascriptInterface
            public void onFormData(String formData) {
                mFormKeyValue = new HashMap<>();
                if (formData.equals(null)) {
                    return;
                }
                if (formData.endsWith("###")) {
                    formData = formData.substring(0, formData.length() - 3);
                }
                String[] formDataAttr =  formData.split("###");
                for(int i=0; i<formDataAttr.length; i++) {
                    int index = formDataAttr[i].indexOf("=");
                    String key = formDataAttr[i].substring(0,index);
                    String value = formDataAttr[i].substring(index + 1);
                    mFormKeyValue.put(key, value);
                }
            }
		}

		/**
		 * Hides the soft keyboard before the toast when a view has focus; without focus nothing
		 * happens.
		 */
		private void hideKeyboard() {
			View currentFocus = getCurrentFocus();
			if (currentFocus != null) {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

        /**
         * The GDStateListener callbacks below take no action.
         */
        @Override
        public void onAuthorized() {

        }

        @Override
        public void onLocked() {

        }

        @Override
        public void onUpdateConfig(Map<String, Object> arg0) {

        }

        @Override
        public void onUpdateEntitlements() {

        }

        @Override
        public void onUpdatePolicy(Map<String, Object> arg0) {

        }

        @Override
        public void onUpdateServices() {

        }

        @Override
        public void onWiped() {

        }

    /**
     * Loads only URLs starting with "https", in any letter case; any other URL closes the
     * activity. A background GET with a "Mozilla/5.0" user agent probes the URL first, and a
     * non-200 answer switches the WebView's user agent before the real load.
     */
    public void loadUrl(final WebView webview, final String url, final Map<String, String> headers) {
        if (!url.toLowerCase().startsWith("https")) {
            Log.i(OAuthActivity.class.getName(),
                    "Trying to load non-https URL. Exiting.");
            finish();
            return;
        }

        // Runs on the thread pool executor, so it does not queue behind AsyncTasks started with
        // execute().
        new AsyncTask<Void, Void, Integer>() {

            protected Integer doInBackground(Void... params) {
                try {
                    URI uri = new URI(url);
                    HttpGet get = new HttpGet(uri);
                    get.addHeader("User-Agent", "Mozilla/5.0");
                    ch.boye.httpclientandroidlib.client.HttpClient client = Util
                            .initHttpClient(
                                    true,
                                    getString(R.string.allow_untrusted_ssl_connections).equals("true"));

                    HttpResponse response = client.execute(get);
                    return response.getStatusLine().getStatusCode();
                } catch (Exception e) {
                    WDLog.getLog().printStackTrace(e);
                    // A failed probe counts as 200, which keeps the WebView's default user agent.
                    return HttpURLConnection.HTTP_OK;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);

                // For example a probe answered with 403 makes the WebView load with the fixed
                // Apache-HttpClient user-agent string instead.
                if (result != HttpURLConnection.HTTP_OK) {
                    webview.getSettings().setUserAgentString(
                            "Apache-HttpClient/UNAVAILABLE (java 1.5)");
                }
                // Extra headers, such as the basic-auth Authorization header, are added only when
                // a map was passed.
                if (headers == null) {
                    webview.loadUrl(url);
                } else {
                    webview.loadUrl(url, headers);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
