/*
 * Drives the app's OAuth authorization-code and refresh-token exchanges. getAuthorizationURL
 * builds the sign-in URL, exchangeCodeForToken trades the returned code for a JSON token reply
 * over a direct HTTP GET, and getIntentForAddOAuthAccount packs the server's endpoints into an
 * Intent for OAuthActivity. generateOAuthSession trades the stored refresh token for a new access
 * token, using a shared per-account map so only one refresh runs at a time while other callers
 * wait for its result. Redirect URIs are the account web-access URL plus the fixed redirect path
 * from OAuthClientIdentity.
 */
package com.valnoro.android.authenticator.oauth;

import android.accounts.Account;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.WDAndroidAccountManager;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.sdk.R;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.good.GDUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthHelper {
	/**
	 * Cool-down in milliseconds (60 seconds) before another refresh may start for the same
	 * account.
	 */
	public static final int REFRESH_TOKEN_INTERVAL = 60000;
	/**
	 * Shared refresh state per account: absent or null means a refresh may start, false means one
	 * is running, true means one finished within the cool-down. Only read or written inside
	 * synchronized blocks on this map.
	 */
	private static Map<Account, Boolean> lastRefreshTokenRequests = new HashMap<Account, Boolean>(); 
	    
    public static String getAuthorizationURL(Context context, String baseUrl, String email, String accountWebAccessUrl) {
		String server_url = accountWebAccessUrl;
		if (GDUtils.isFenveRaApp(context)) {
			server_url = server_url.replace("https", "valnoro");
		}
    	StringBuilder sb = new StringBuilder();
    	sb.append(baseUrl);
	    sb.append("?response_type=code");
	    sb.append("&client_id=" + OAuthClientIdentity.getClientID());
	    // The whole redirect URI is encoded as one query value, so its "://" and slashes do not
	    // split the query.
	    sb.append("&redirect_uri=" + Uri.encode(server_url + OAuthClientIdentity.getRedirecturi()));
    	sb.append("&device=" + Uri.encode(OAuthClientIdentity.getDeviceID(context)));
    	if (!TextUtils.isEmpty(email)){
    		sb.append("&email=" + Uri.encode(email));
    	}
    	// Only three languages map to a locale parameter: exactly "en" gives "en-us", any language
    	// starting with "fr" gives "fr-fr", and any starting with "ja" gives "ja-jp"; every other
    	// language sends no locale.
    	String lang = Locale.getDefault().getLanguage();
    	lang = lang.toLowerCase();
    	String locale = "";
    	if (lang.equals("en")){
    		locale = "en-us";
    	} else if (lang.startsWith("fr")) {
    		locale = "fr-fr";
    	} else if (lang.startsWith("ja")) {
    		locale = "ja-jp";
    	}
    	
    	if (!TextUtils.isEmpty(locale)){
    		sb.append("&locale=" + Uri.encode(locale));
    	}
    	return sb.toString();
    }
    
    /**
     * Unlike the authorization URL, code and device are appended without Uri.encode.
     */
    static JSONObject exchangeCodeForToken(Context context, String baseUrl, String code, String accountWebAccessUrl) throws ValnoroNetworkException, ValnoroServerException {
		String server_url = accountWebAccessUrl;
		if (GDUtils.isFenveRaApp(context)) {
			server_url = server_url.replace("https", "valnoro");
		}

    	StringBuilder sb = new StringBuilder();
    	sb.append(baseUrl); 
    	sb.append("?redirect_uri=" + Uri.encode(server_url + OAuthClientIdentity.getRedirecturi())); 
    	sb.append("&grant_type=authorization_code");
    	sb.append("&code=" + code);
    	sb.append("&client_secret=" + OAuthClientIdentity.getClientSecret());
    	sb.append("&device=" + OAuthClientIdentity.getDeviceID(context));
    	sb.append("&client_id=" + OAuthClientIdentity.getClientID());
    	
    	try {
	    	HttpClient httpClient = 
	    		Util.initHttpClient(true, 
	    			context.getString(R.string.allow_untrusted_ssl_connections).equals("true") ? true : false);
	    	HttpResponse response = httpClient.execute(new HttpGet(sb.toString()));
	    	
	    	BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	      
			String line = null;
			StringBuffer sb3 = new StringBuffer();
			try {
				// Lines are joined without separators, which still parses as JSON because newlines
				// are only whitespace there.
				while ((line = rd.readLine()) != null) {
					sb3.append(line);
				}
			} finally {
				rd.close();
			}
			return new JSONObject(sb3.toString());
    	} catch (Exception e){
    		WDLog.getLog().printStackTrace(e);
    		throw new ValnoroNetworkException();
    	}	
    }
    
    /**
     * Builds the same query as exchangeCodeForToken but as a Request whose resource path is only
     * the query string, so the endpoint comes from the URL passed to execute.
     */
    private static Request<String> createExchangeCodeForTokenRequest(Context context, String code, String accountWebAccessUrl){
		String server_url = accountWebAccessUrl;
		if (GDUtils.isFenveRaApp(context)) {
			server_url = server_url.replace("https", "valnoro");
		}

    	StringBuilder sb = new StringBuilder();
    	sb.append("?redirect_uri=" + Uri.encode(server_url + OAuthClientIdentity.getRedirecturi())); 
    	sb.append("&grant_type=authorization_code");
    	sb.append("&code=" + code);
    	sb.append("&client_secret=" + OAuthClientIdentity.getClientSecret());
    	sb.append("&device=" + OAuthClientIdentity.getDeviceID(context));
    	sb.append("&client_id=" + OAuthClientIdentity.getClientID());
    	
		Request<String> exchangeCodeForTokenRequest = new Request<String>(String.class);		
		exchangeCodeForTokenRequest.setResourcePath(sb.toString());
		exchangeCodeForTokenRequest.setRequestType(Request.RequestType.GET);
		exchangeCodeForTokenRequest.setEntityBody(null);
    	
    	return exchangeCodeForTokenRequest;
    }
    
    /**
     * The two flags start OAuthActivity in a new task and clear any task it would join, so the
     * sign-in screen starts with an empty back stack.
     */
    public Intent getIntentForAddOAuthAccount(Context context, String userEmail, AuthenticationParametersJson authKeys, String accountWepAccessURL){
	    Intent i = new Intent(context, OAuthActivity.class);		    	
      i.putExtra(OAuthConstants.EXTRA_AUTHORIZATION_URI, authKeys.getAuthorizationUri());
      i.putExtra(OAuthConstants.EXTRA_ACCESS_TOKEN_URI, authKeys.getAccessTokenUri());
      i.putExtra(OAuthConstants.EXTRA_CREATE_ACCOUNT_URL, authKeys.getCreateAccountUri());
      i.putExtra(OAuthConstants.EXTRA_USER_EMAIL, userEmail);
      i.putExtra(OAuthConstants.EXTRA_SERVER_URL, accountWepAccessURL);
		  i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    
    	return i;
    }    
    
    /**
     * The refresh token goes into the query as given, without encoding.
     */
    private static Request<String> generateSessionTokenRequest(String refreshToken){
    	StringBuilder sb = new StringBuilder();
    	sb.append("?grant_type=refresh_token");
    	sb.append("&client_id=" + OAuthClientIdentity.getClientID());
    	sb.append("&client_secret=" + OAuthClientIdentity.getClientSecret());
    	sb.append("&refresh_token=" + refreshToken);
    	
		Request<String> generateSessionTokenRequest = new Request<String>(String.class);		
		generateSessionTokenRequest.setResourcePath(sb.toString());
		generateSessionTokenRequest.setRequestType(Request.RequestType.GET);
		generateSessionTokenRequest.setEntityBody(null);
    	
    	return generateSessionTokenRequest;
    }
    
    /**
     * The device code is appended after a comma, so "abc" becomes "abc,device_code=<uuid>"; the
     * combined string is stored as the account's auth token before being returned.
     */
    public static String appendDeviceCode(Context context, final WDAndroidAccountManager wdAccountManager, final Account account, String accessToken){
    	accessToken += ",device_code=" + OAuthClientIdentity.getDeviceCode(context, wdAccountManager, account);
    	wdAccountManager.setAuthToken(account, "com.valnoro.android.authenticator", accessToken);
    	return accessToken;
    }
    
    /**
     * password holds the refresh token. The first caller for an account performs the refresh;
     * concurrent callers block until it finishes and then read the stored auth token instead of
     * sending a second request.
     */
    public static String generateOAuthSession(final Context context, final WDAndroidAccountManager wdAccountManager, final Account account, String password) throws NetworkErrorException, ValnoRoAccountException{
    	boolean callGenerate = true;
    	Boolean lastRequest = null;
    	// The check and the insert of false happen under one lock, so only one caller can see null
    	// and become the refresher.
    	synchronized (lastRefreshTokenRequests) {
    		lastRequest = lastRefreshTokenRequests.get(account);
    		if (lastRequest == null) {
    			lastRefreshTokenRequests.put(account, false);
    		} else {
    			callGenerate = false;
			}
		}
    	
    	if (callGenerate){
	    	String authToken = null;    		
    		try {
	    		Request<String> generateSessionTokenRequest = generateSessionTokenRequest(password);
	    		// The token endpoint is read from the account's user data, so the account must
	    		// have been set up with EXTRA_ACCESS_TOKEN_URI.
	    		Response<String> response = generateSessionTokenRequest.execute(context, wdAccountManager.getUserData(account, OAuthConstants.EXTRA_ACCESS_TOKEN_URI));
	    		WDLog.getLog().debug(OAuthHelper.class, "Refresh Auth");
	       		if (response != null && response.getResultCode() == ResultCode.SUCCESS){
	       			String jsonTokens = response.getResult();
	       			try {
						JSONObject json = new JSONObject(jsonTokens);
						authToken = json.getString("access_token");
						try {
							// A new refresh token in the reply replaces the stored one; a missing
							// or empty one leaves the old refresh token in place.
							password = json.getString("refresh_token");
							if (!TextUtils.isEmpty(password)){	
								wdAccountManager.setPassword(account, password);
							}
						} catch (JSONException e) {	
						}
					} catch (JSONException e) {
					}
	       		} else if (response != null && response.getResultCode() == ResultCode.INVALID_OAUTH_GRANT){
	        		throw new ValnoRoAccountException(response.getErrorMessage() != null ? response.getErrorMessage().getDetailMessage() : null, true, ResultCode.INVALID_OAUTH_GRANT);
	       		} else if (response != null && response.getResultCode() == ResultCode.ACCOUNT_ERROR){
	        		if (response.getErrorMessage() != null && !TextUtils.isEmpty(response.getErrorMessage().getDetailMessage())){
	        			throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true, ResultCode.ACCOUNT_ERROR);
	        		} else {
	        			throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
	        		}
	       		}
	       		// Reached on success with no parsable token and on any result code not handled
	       		// above, such as a server error.
	       		if (TextUtils.isEmpty(authToken)) {
		    		throw new NetworkErrorException();
		    	}
	    	} finally{
	       		// Runs on success and on every exception, so waiting callers are always released
	       		// from their polling loop.
	       		synchronized (lastRefreshTokenRequests) {
	       			lastRefreshTokenRequests.put(account, true);
	       		}
	       		// allow a new refresh for this account only after the interval has passed
	       		new Thread(){
	       			public void run() {
	       				try {
							Thread.sleep(REFRESH_TOKEN_INTERVAL);
						} catch (InterruptedException e) {
							WDLog.getLog().printStackTrace(e);
						}
						synchronized (lastRefreshTokenRequests) {
							lastRefreshTokenRequests.put(account, null);
						}
	       			};
	       		}.start();
	    	}

    		return authToken;
    	} else {
	    	// Polls once a second until the refresher marks the account true; when the value is
	    	// already true because of the cool-down, the loop is skipped and the stored token is
	    	// returned at once.
	    	while (!lastRequest){
	   			try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					WDLog.getLog().printStackTrace(e);
				}
	   			synchronized (lastRefreshTokenRequests) {
	   				lastRequest = lastRefreshTokenRequests.get(account);
	   			}
	    	}
	    	try {
				// Any failure reading the stored token is wrapped as NetworkErrorException, the
				// exception type this method declares.
				return ValnoRoAccountManager.getAuthToken(context, account);
			} catch (Exception e) {
				WDLog.getLog().printStackTrace(e);
				throw new NetworkErrorException(e);
			}
    	}
    }
    
    /**
     * All WebView cookies are removed before the logout request, so a later sign-in page starts
     * without the old browser session.
     */
    public static Response<String> signoutUser(Context context, String baseUrl, String accountWebAccessUrl){
		CookieSyncManager.createInstance(context);
		CookieManager mgr = CookieManager.getInstance();
		mgr.removeAllCookie();
    	
    	Request<String> request = generateLogoutRequest(context, accountWebAccessUrl);
    	return request.execute(context, baseUrl);
    }
    
    private static Request<String> generateLogoutRequest(Context context, String accountWebAccessUrl){
    	StringBuilder sb = new StringBuilder();
    	// Unlike the sign-in paths, the web-access URL is used as given, without the scheme
    	// replacement.
    	sb.append("?redirect_uri=" + Uri.encode(accountWebAccessUrl + OAuthClientIdentity.getRedirecturi())); 
    	sb.append("&client_secret=" + OAuthClientIdentity.getClientSecret());
    	sb.append("&device=" + OAuthClientIdentity.getDeviceID(context));
    	sb.append("&client_id=" + OAuthClientIdentity.getClientID());
    	
		Request<String> exchangeCodeForTokenRequest = new Request<String>(String.class);		
		exchangeCodeForTokenRequest.setResourcePath(sb.toString());
		exchangeCodeForTokenRequest.setRequestType(Request.RequestType.GET);
		exchangeCodeForTokenRequest.setEntityBody(null);
    	
    	return exchangeCodeForTokenRequest;
    }
    
    private static String getHost(String url){
    	String result;
    	if (url == null || url.length() == 0) {
    	    return "";
    	  }
    	  int doubleslash = url.indexOf("//");
    	  if (doubleslash == -1) {
    	    doubleslash = 0;   	    
    	  } else {
    		doubleslash += 2;
    	  }
    	  int end = url.indexOf('/', doubleslash);
    	  end = end >= 0 ? end : url.length();
    	  result = url.substring(0, end);
    	  
    	  return result;
    }
}
