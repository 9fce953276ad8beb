/*
 * Runs a Dropbox OAuth authorization flow inside a WebView and returns the outcome to the calling
 * activity. onCreate reads the connector GUID and account from the intent extras, and after a
 * short delay initWebView configures the WebView. loadUrl then fetches the OAuth parameters from
 * the server on a background thread, builds the authorize URL with a random state value and loads
 * it. The WebViewClient watches each navigation. When the redirect URI arrives with a code and a
 * matching state, tryToAuthenticate sends the code to the server and finishes with RESULT_OK, or
 * shows an error toast and cancels. mWebView doubles as a liveness flag: callbacks and
 * finishActivity check it, and onDestroy clears it.
 */
package com.valnoro.android.activity;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.security.KeyChainException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.message.BasicHeader;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.GoodActivity;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.events.AbstractValnoRoEventListener;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.events.ValnoRoEventManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiManager;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.CreateDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.DropboxOAuthParamsJson;
import com.valnoro.api.sdk.json.GetDropboxWorkspaceJson;
import com.valnoro.api.sdk.json.TransientWorkspaceJson;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLEncoder;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DropBoxOAuthActivity extends GoodActivity implements NetworkStateReceiver.NetworkStateReceiverListener {
	
	/** -------------------------------------- Static Constants --------------------------------------*/
	

	private static final String 	DROP_BOX_OAUTH_URL_PATH			= "/authorize";
	/**
	 * Used both to recognise the redirect URL and to cut the authorization code out of it.
	 */
	private static final String 	CODE_TOKEN   					= "code=";

	private static final Class 		TAG       						= DropBoxOAuthActivity.class;

	/** -------------------------------------- Variables --------------------------------------*/

	private Dialog  				mProgress             			= null;
	private WebView  				mWebView              			= null;
	private Context 				mContext             			= null;
	private Account 				mAccount             			= null;
	private String 					mRedirectUri          			= null;
	private String 					mConnectorGUID        			= null;
	/**
	 * Generated once per activity instance: 130 random bits written in base 32, so at most 26
	 * characters. It is sent as the state query parameter, and a redirect carrying any other state
	 * closes the activity.
	 */
	private String 					mStateParam           			= newStateParam();
	/**
	 * Boxed so that the network callbacks can compare it against Boolean.TRUE and Boolean.FALSE by
	 * reference. Autoboxing a literal true or false yields exactly those instances, so the
	 * comparisons detect real changes.
	 */
	private Boolean 			    mIsNetworkAvailable 			= null;

	/**
	 * Set in onPause and cleared in onResume. The sign-out event reads it to decide whether to
	 * close the screen.
	 */
	private boolean 				isActivityInBackground;
	private final AtomicBoolean 	triedToAuthenticate 			= new AtomicBoolean(false);

	/** -------------------------------------- Overridden Methods --------------------------------------*/

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dropbox_oauth_activity);

		mContext = this;
		mIsNetworkAvailable = true;
		// getExtras() is dereferenced directly, so the starting intent must carry extras with
		// "connector_guid" and "account".
		mConnectorGUID = getIntent().getExtras().getString("connector_guid");
		mAccount = (Account) getIntent().getExtras().get("account");

		// The WebView is set up 100 ms later on the main thread. Until then mWebView is null, so
		// finishActivity does nothing in that window.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initWebView();
			}
		}, 100);

		ValnoRoEventManager.getInstance().addListener(mValnoRoEventListener);
	}

	@Override
	protected void onDestroy() {
		// Detaching the client and nulling mWebView turns later page callbacks and pending async
		// results, which all check mWebView, into no-ops.
		if	(mWebView != null) {
			mWebView.stopLoading();
			mWebView.setWebViewClient(null);
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityInBackground = false;
	}

	@Override
	protected void onPause() {
		isActivityInBackground = true;
		super.onPause();
	}

	/** -------------------------------------- Instance Methods --------------------------------------*/

	private static String newStateParam() {
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	/**
	 * Acts only while mWebView is set, that is, after initWebView and before onDestroy. It returns
	 * RESULT_CANCELED with no intent, unlike the access-denied branch, which attaches an error
	 * code.
	 */
	private void finishActivity() {
		if	(mWebView != null) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void showProgressDialog(String title) {
		// The guard keeps repeated page starts from stacking dialogs. A back-press cancel closes
		// the activity through finishActivity, while a touch outside the dialog is ignored.
		if	(mProgress == null || !mProgress.isShowing()) {
			mProgress = ProgressDialog.show(DropBoxOAuthActivity.this, title, getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finishActivity();
				}
			});
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setCancelable(true);
		}
	}

	private void dismissProgressDialog() {
		// Clearing the reference makes the next showProgressDialog build a new dialog, possibly
		// with a different title.
		if	(mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class KeyChainLookup extends AsyncTask<Void, Void, Void> {
		private final Context 		   mContext;
		private final ClientCertRequest   mHandler;
		private final String 				   mAlias;

		KeyChainLookup(Context context, ClientCertRequest handler, String alias) {
			mContext = context.getApplicationContext();
			mHandler = handler;
			mAlias = alias;
		}

		@Override
		protected Void doInBackground(Void... params) {
			final PrivateKey privateKey;
			final X509Certificate[] chain;
			try {
				privateKey = KeyChain.getPrivateKey(mContext, mAlias);
				chain = KeyChain.getCertificateChain(mContext, mAlias);
			} catch (InterruptedException e) {
				// On lookup failure the request is declined, so no certificate is sent for this
				// request.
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

	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Paired with dismissProgressDialog in onPageFinished. Because of the guard in
			// showProgressDialog, a redirect chain shows only one dialog.
			showProgressDialog(getString(R.string.loading));
		}

		@Override
		public WebResourceResponse shouldInterceptRequest (WebView view, WebResourceRequest request) {
			Uri url = request.getUrl();
			WDLog.getLog().info(DropBoxOAuthActivity.class, String.format("shouldInterceptRequest. method = %s. url = %s", request.getMethod(), url.toString()));
			// Only GET requests whose path contains "/ngdox" are fetched through the HTTP client.
			// All other requests, and any IOException, fall back to the WebView's own loading via
			// super. Boolean.valueOf reads the resource string case-insensitively, so any value
			// other than "true" disables untrusted connections here.
			if (request.getMethod().equalsIgnoreCase("get") && url.getPath().contains("/ngdox")) {
				try {
					return makeGetRequest(request, Boolean.valueOf(getString(R.string.allow_untrusted_ssl_connections)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return super.shouldInterceptRequest(view, request);
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			WDLog.getLog().info(DropBoxOAuthActivity.class, String.format("shouldOverrideUrlLoading. url = %s", url));

			// Returning false lets the WebView load the URL itself once the activity is torn down.
			if (mWebView == null) return false;
			if (!TextUtils.isEmpty(url)) {

				// mRedirectUri is set by loadUrl before the authorize page loads. This is a
				// substring test, so both the redirect URI and "code=" must appear somewhere in
				// the URL.
				if	(url.contains(mRedirectUri) && url.contains(CODE_TOKEN)) {
					String returnedState = null;
					try {
						// If parsing fails, returnedState stays null, and the mismatch branch
						// below closes the activity.
						returnedState = Uri.parse(url).getQueryParameter("state");
					} catch (Exception e) {
						WDLog.getLog().printStackTrace(e);
					}
					if	(mStateParam == null || !mStateParam.equals(returnedState)) {
						WDLog.getLog().info(TAG, "OAuth state mismatch. Exiting.");
						finishActivity();
						return true;
					}
					// Everything after the last "code=" is taken as the code. For example,
					// "R?state=s1&code=abc" yields "abc", after which the state check above has
					// already passed.
					final String oauthCode = url.substring(url.lastIndexOf(CODE_TOKEN) + CODE_TOKEN.length());
					// An empty code consumes the navigation without authenticating, leaving the
					// current page shown.
					if	(!TextUtils.isEmpty(oauthCode)) {
						tryToAuthenticate(oauthCode);
					}
					return true;
				}
				else if(url.contains("/dropbox_auth_finish") && url.contains("error=access_denied")) {
					Intent intent = new Intent();
					intent.putExtra("errorCode", ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR);
					setResult(RESULT_CANCELED , intent);
					finish();
					return true;
				}
				else if	(url.contains("/mobile")) {
					return true;
				}
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			// Certificate errors are passed over only when the resource string is exactly "true".
			// Otherwise the default handling applies, which cancels the load.
			if (getString(R.string.allow_untrusted_ssl_connections).equals("true")) {
				handler.proceed();
			} else {
				super.onReceivedSslError(view, handler, error);
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			WDLog.getLog().info(DropBoxOAuthActivity.class, String.format("onPageFinished. url = %s", url));
			// After onDestroy, late finish callbacks are ignored.
			if (mWebView == null) return;
			dismissProgressDialog();
			super.onPageFinished(view, url);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (mWebView == null) return;

			// Failures on static-asset hosts are dropped, so the flow continues with the page as
			// loaded.
			if (failingUrl.contains("dropboxstatic") || failingUrl.contains("gstatic")) {
				return;
			}
			else if(failingUrl.contains("&browser=external")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
				startActivity(intent);
			}
			else {
				// Any other failure shows a toast and closes the activity cancelled.
				dismissProgressDialog();
				Toast.makeText(DropBoxOAuthActivity.this, R.string.authentication_server_error_message, Toast.LENGTH_SHORT).show();
				super.onReceivedError(view, errorCode, description, failingUrl);
				finishActivity();
			}
		}

		@TargetApi(23)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			// This overload reports failures of any resource, not only the main page, so every
			// such failure passes through the host filter above.
			onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
		}

		@Override
		public void onReceivedClientCertRequest(WebView view, final ClientCertRequest request) {
			WDLog.getLog().error(TAG, "onReceivedClientCertRequest.");
			// Opens the system certificate picker. A null alias means none was chosen, so the
			// request is cancelled. Otherwise the key lookup runs off the main thread.
			KeyChain.choosePrivateKeyAlias(DropBoxOAuthActivity.this, new KeyChainAliasCallback() {
				@Override
				public void alias(String alias) {
					if (alias == null) {
						request.cancel();
					} else {
						new KeyChainLookup(DropBoxOAuthActivity.this, request, alias).execute();
					}

				}
			}, request.getKeyTypes(), request.getPrincipals(), request.getHost(), request.getPort(), null);
		}
	};

	private final View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishActivity();
		}
	};

	/**
	 * Use Http client (not web view) to get content of the external resources.
	 */
	private static WebResourceResponse makeGetRequest(WebResourceRequest request, boolean allowUntrustedSslConnections) throws IOException {
		// Copies every request header onto an HttpGet and returns the response body as a
		// WebResourceResponse. The MIME type is the first Content-Type header value, or null if
		// there is none. The charset is fixed to UTF-8, and the body stream is null when the
		// response has no entity.
		HttpClient httpClient = Util.initHttpClient(false, allowUntrustedSslConnections);
		HttpGet httpGet = new HttpGet(request.getUrl().toString());

		// The array is sized from the same header map it is filled from, so every slot is set by
		// the loop.
		BasicHeader[] headers = new BasicHeader[request.getRequestHeaders().size()];
		int i = 0;
		for (Map.Entry<String, String> e : request.getRequestHeaders().entrySet()) {
			headers[i] = new BasicHeader(e.getKey(), e.getValue());
			i++;
		}

		if (headers.length > 0) httpGet.setHeaders(headers);

		HttpResponse httpResponse = httpClient.execute(httpGet);
		InputStream inputStream = httpResponse.getEntity() != null ? httpResponse.getEntity().getContent() : null;
		Header[] contentTypeHeaders = httpResponse.getHeaders("Content-Type");
		return new WebResourceResponse(
				contentTypeHeaders.length > 0 ? contentTypeHeaders[0].getValue() : null,
				"UTF-8",
				inputStream
		);

	}

	/** -------------------------------------- Authentication --------------------------------------*/

	private void tryToAuthenticate(final String oauthCode) {
		// Sends the authorization code to the server off the main thread. The dialog is dismissed
		// before being shown again because the guard in showProgressDialog would otherwise keep
		// the loading dialog and its old title.
		final AsyncTask<Void, Void, Boolean> authTask = new AsyncTask<Void, Void, Boolean>() {
			private int errorCode = 0;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dismissProgressDialog();
				showProgressDialog(getString(R.string.authentication_dialog_title));
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					ValnoRoApiManager valnoRoApi = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
					CreateDropboxWorkspaceJson jsonRequest = new CreateDropboxWorkspaceJson();
					jsonRequest.setExternalRepositoryGuid(mConnectorGUID);
					jsonRequest.setOauthCode(oauthCode);

					WDLog.getLog().info(TAG, "oauthCode received");
					TransientWorkspaceJson transientWorkspace = valnoRoApi.getWebOnlyApiClient().createDropboxWorkspace(jsonRequest);
					// Success requires a returned workspace with a non-null UUID. Only SDK
					// exceptions are caught, and they record their error code. Without one,
					// errorCode stays 0.
					return transientWorkspace != null && transientWorkspace.getUuid() != null;
				}
				catch (ValnoroSDKException e) {
					WDLog.getLog().printStackTrace(e);
					errorCode = e.getErrorCode();
				}
				return false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				dismissProgressDialog();

				// On success the result is delivered only while mWebView is still set. After
				// onDestroy, nothing happens.
				if(result == true) {
					if	(mWebView != null) {
						Intent intent = new Intent();
						intent.putExtra("oauthCode", oauthCode);
						intent.putExtra("connector_guid", mConnectorGUID);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
				else {
					// Error codes are mapped to specific messages only while the network is
					// considered available. Unknown codes, including 0, fall through to the
					// invalid-credentials message.
					if(mIsNetworkAvailable) {
						if(errorCode == ErrorCodes.TRANSIENT_WORKSPACE_UNEXPECTED_ERROR)
							Toast.makeText(mContext, R.string.authentication_server_error_message, Toast.LENGTH_LONG).show();
						else if(errorCode == ErrorCodes.DROPBOX_AUTHORIZATION_CODE_INVALID)
							Toast.makeText(mContext, R.string.dropbox_invalid_authorization_code, Toast.LENGTH_LONG).show();
						else if(errorCode == ErrorCodes.NEW_API_ROOM_NAME_ALREADY_EXIST)
							Toast.makeText(mContext, R.string.new_workspace_error_name_already_exists_message, Toast.LENGTH_LONG).show();
						else
							Toast.makeText(mContext, R.string.invalid_login_credentials, Toast.LENGTH_LONG).show();
					}
					else {
						Toast.makeText(mContext, R.string.so_upload_after_upload_error, Toast.LENGTH_LONG).show();
					}
					finishActivity();
				}
			}
		};
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing on the serial executor.
		authTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	private void initWebView() {
		// Configures the WebView, then clears cookies, cache, form data and history so no earlier
		// session carries over. It then shows the loading dialog and starts loadUrl. It must run
		// before any flow callback can act, since they all check mWebView.
		mWebView = (WebView) findViewById(R.id.oAuthWebView);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setInitialScale(0);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.requestFocusFromTouch();

		WebSettings webViewSettings  = mWebView.getSettings();
		webViewSettings.setJavaScriptEnabled(true);
		webViewSettings.setDomStorageEnabled(true);

		CookieSyncManager.createInstance(this);

		// This clears every cookie in the app's WebView cookie store, not only those of the OAuth
		// host.
		CookieManager.getInstance().removeAllCookie();
		webViewSettings.setSavePassword(false);
		webViewSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		// A dialog failure is logged rather than thrown, so the page load still starts.
		try {
			showProgressDialog(getString(R.string.loading));
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}

		mWebView.clearCache(true);
		mWebView.clearFormData();
		mWebView.clearHistory();

		try {
			loadUrl(mWebView, null);
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
		}
	}

	private void showMessage(int resId){
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Requests the Dropbox OAuth parameters from the server, builds the
	 * authorization URL from them and loads it into the given web view.
	 */
	public void loadUrl(final WebView webview, final Map<String, String> headers) {
		// The result is -1 when the server parameters are missing or the base URL is not https.
		// Otherwise it is the status code of a probe GET of the built URL.
		final AsyncTask loadUrlTask = new AsyncTask<Void, Void, Integer>() {
			String url = null;
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					//Get response code
					int responseCode = -1;
					String baseUrl = null;
					String clientId = null;
					try {
						ValnoRoApiManager valnoRoApi = ValnoRoComponentManager.getValnoRoApiManager(mContext, mAccount);
						GetDropboxWorkspaceJson jsonRequest = new GetDropboxWorkspaceJson();
						jsonRequest.setExternalRepositoryGuid(mConnectorGUID);

						// Get the parameters for dropbox OAuth authentication/authorization from the server.
						DropboxOAuthParamsJson jsonResponse = valnoRoApi.getWebOnlyApiClient().getDropboxOAuthParameters(jsonRequest);

						if(jsonResponse != null) {
							// Get the parameter values for the drop box OAuth authorization.
							baseUrl = jsonResponse.getBaseUrl();
							clientId = jsonResponse.getClientId();
							mRedirectUri = jsonResponse.getRedirectUri();
						}
					} catch (ValnoroSDKException e) {
						WDLog.getLog().printStackTrace(e);
					}

					// The baseUrl, clientId and mRedirectUri values must all be non-empty, and
					// baseUrl must begin with "https" in any letter case.
					if	(TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(mRedirectUri) || !baseUrl.toLowerCase().startsWith("https")) {
						WDLog.getLog().info(TAG, "Trying to load non-https URL. Exiting.");
						return -1;
					}

					url = baseUrl + DROP_BOX_OAUTH_URL_PATH;
					url += "?client_id=" + clientId;
					// Dots are encoded too. For example, "a.b/c" becomes "a.b%2Fc" from
					// URLEncoder, then "a%2Eb%2Fc". The client id is appended unencoded, and the
					// state needs no encoding since it holds only base-32 digits and letters.
					url += "&redirect_uri=" + URLEncoder.encode(mRedirectUri, "utf-8").replace(".", "%2E");
					url += "&response_type=code";
					url += "&state=" + mStateParam;

					String language = Locale.getDefault().getLanguage().toLowerCase();
					if(language.equals("en") || language.startsWith("fr") || language.startsWith("ja")) {
					}

					final HttpGet httpget = new HttpGet(new URI(url));
					// Probe the URL with a desktop user agent to see how the server responds.
					httpget.addHeader("User-Agent", "Mozilla/5.0");

					final HttpClient httpClient = Util.initHttpClient(true, getString(R.string.allow_untrusted_ssl_connections).equals("true"));
					final HttpResponse response = httpClient.execute(httpget);
					// Only the status code of the probe is used; its body is never read.
					responseCode = response.getStatusLine().getStatusCode();
					return responseCode;

				} catch (Exception e) {
					WDLog.getLog().printStackTrace(e);
					// Any exception maps to 200. If url was already built, the page loads with the
					// default user agent. If not, url is empty and onPostExecute takes the error
					// path.
					return 200;
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				// This runs on the main thread after doInBackground, so url here is the value that
				// method built, or null.
				if	(result == -1 || TextUtils.isEmpty(url)) {
					dismissProgressDialog();
					showMessage(R.string.authentication_server_error_message);
					finishActivity();
					return;
				}
				if	(result != 200) {
					// Any response other than 200 switches the web view to a different user agent.
					webview.getSettings().setUserAgentString("Apache-HttpClient/UNAVAILABLE (java 1.5)");
				}
				// initWebView passes null headers, so it takes the plain loadUrl call.
				if	(headers == null) {
					webview.loadUrl(url);
				} else {
					webview.loadUrl(url, headers);
				}
			}
		};
		loadUrlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/** -------------------------------------- ValnoRo Event Listener --------------------------------------*/

	private final AbstractValnoRoEventListener mValnoRoEventListener = new AbstractValnoRoEventListener() {
		@Override
		public void onValnoRoEventOccurred(int eventCode, Bundle eventData) {
			switch (eventCode) {
				case ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT:
					// Only close when the activity is in the background.
					if	(eventCode == ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNOUT && isActivityInBackground) {
						dismissProgressDialog();
						finishActivity();
					}
					break;
				// Unlike sign-out, a sign-in event closes the activity whether or not it is in the
				// foreground.
				case ValnoRoAppEvents.VALNORO_EVENT_USER_SIGNED_IN:
					dismissProgressDialog();
					finishActivity();
					break;
			}
		}
	};

	@Override
	public void networkAvailable() {
		// NetworkHelper is updated only when the state actually changes. Since onCreate sets the
		// flag to true, a first networkAvailable call after creation does not reach it.
		if(mIsNetworkAvailable != Boolean.TRUE) NetworkHelper.setServerReachable(this, true);
		mIsNetworkAvailable = true;
	}

	@Override
	public void networkUnavailable() {
		// Mirrors networkAvailable. The reachability update runs only on a change to unavailable,
		// and the flag then steers tryToAuthenticate toward its network-failure message.
		if (mIsNetworkAvailable != Boolean.FALSE) NetworkHelper.setServerReachable(this, false);
		mIsNetworkAvailable = false;
	}
}
