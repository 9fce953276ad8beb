/*
 * Implements the token-less calls by passing each through send, which turns a path into a full URL
 * under apiRoot, serializes any request body for API version 3.0 and hands both to APIRunner with
 * its anonymous flag. Each public method only chooses the response type, HTTP method and path. The
 * constructor fixes apiRoot and also sets APIRunner's static user agent and untrusted-SSL switch.
 */
package com.valnoro.android.watchdoxapinew;

import android.content.Context;
import android.text.TextUtils;

import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.AccountCreationStatusRequestJson;
import com.valnoro.api.sdk.json.AccountCreationStatusResponseJson;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenRequestJson;
import com.valnoro.api.sdk.json.CreateValnoroTokenFromGoodTokenResponseJson;
import com.valnoro.api.sdk.json.DeviceOperationAuthJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginJson;
import com.valnoro.api.sdk.json.EmailAuthenticationValidateLoginResponseJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.api.sdk.json.NewDeviceJson;
import com.valnoro.api.sdk.json.SystemPropertiesJson;
import com.valnoro.api.sdk.json.UrlJson;
import com.valnoro.connectors.common.BaseJson;

/**
 * Sends the token-less calls to https://HOST/api/3.0/... (paths in ValnoRoWebApiClientImpl's
 * table, "anonymous" rows) without an Authorization header.
 */
public class ValnoRoApiAnonymousClientImpl implements ValnoRoApiAnonymousClient {

	private static final String API = "3.0";
	private final String apiRoot;

	/**
	 * @param server the server address, e.g. "https://host"
	 */
	public ValnoRoApiAnonymousClientImpl(String server, Context context) {
		apiRoot = server + "/api/" + API;
		// Both settings are static on APIRunner, so building this client changes them for every
		// later request APIRunner sends, not just this client's; only the exact resource string
		// "true" turns untrusted SSL on, so "TRUE" or any other value leaves it off.
		APIRunner.setUserAgent(ValnoroSDKUtils.getUserAgent(context));
		APIRunner.setAllowUntrustedSSL("true".equals(context.getString(R.string.allow_untrusted_ssl_connections)));
	}

	private <T> T send(Class<T> type, APIHttpMethod method, String uri, BaseJson body) throws ValnoroSDKException {
		// A uri starting with "http" is taken as absolute and used as given, e.g. an account's own
		// token address; any other uri, such as "/devices/create", becomes apiRoot +
		// "/devices/create".
		String url = uri.startsWith("http") ? uri : apiRoot + uri;
		// A null body, as the GET calls pass, sends no payload; otherwise the body is serialized
		// with the same API version that goes in the last argument.
		return APIRunner.sendAPIRequest(type, method, url, body == null ? null : APIRunner.getStringRepresentation(body, API),
				"application/json", APIRunner.ANNONYMOUS_SSID_FLAG, null, API);
	}

	@Override
	public SystemPropertiesJson systemProperties() throws ValnoroSDKException {
		return send(SystemPropertiesJson.class, APIHttpMethod.GET, "/systemProperties", null);
	}

	@Override
	public AuthenticationParametersJson getAuthenticationParameters(String encodedEmail) throws ValnoroSDKException {
		// encodedEmail is appended as given, so the caller must already have URL-encoded it; null
		// drops the query, while an empty string still yields "?email=" with no value.
		return send(AuthenticationParametersJson.class, APIHttpMethod.GET,
				"/authentication/parameters" + (encodedEmail == null ? "" : "?email=" + encodedEmail), null);
	}

	@Override
	public NewDeviceJson createDevice(DeviceOperationAuthJson json) throws ValnoroSDKException {
		return send(NewDeviceJson.class, APIHttpMethod.POST, "/devices/create", json);
	}

	@Override
	public EmailAuthenticationValidateLoginResponseJson emailAuthenticationValidateLogin(EmailAuthenticationValidateLoginJson json) throws ValnoroSDKException {
		return send(EmailAuthenticationValidateLoginResponseJson.class, APIHttpMethod.POST, "/authentication/email/validateLogin", json);
	}

	@Override
	public GetOrRefreshAccessTokenResponseJson getOrRefreshAccessToken(GetOrRefreshAccessTokenJson json, String accessTokenUri) throws ValnoroSDKException {
		// TextUtils.isEmpty treats null and "" alike, both falling back to "/oauth/token" under
		// apiRoot; a non-empty address then meets send's "http" test, so a relative one is still
		// put under apiRoot.
		return send(GetOrRefreshAccessTokenResponseJson.class, APIHttpMethod.POST,
				TextUtils.isEmpty(accessTokenUri) ? "/oauth/token" : accessTokenUri, json);
	}

	@Override
	public CreateValnoroTokenFromGoodTokenResponseJson createValnoroTokenFromGoodToken(CreateValnoroTokenFromGoodTokenRequestJson json) throws ValnoroSDKException {
		return send(CreateValnoroTokenFromGoodTokenResponseJson.class, APIHttpMethod.POST, "/authentication/goodToken/create", json);
	}

	@Override
	public AccountCreationStatusResponseJson getUsernamePasswordAccountCreationStatus(AccountCreationStatusRequestJson json) throws ValnoroSDKException {
		return send(AccountCreationStatusResponseJson.class, APIHttpMethod.POST, "/users/accountCreationStatus", json);
	}

	@Override
	public UrlJson longUrl(UrlJson json) throws ValnoroSDKException {
		return send(UrlJson.class, APIHttpMethod.POST, "/urls/long", json);
	}
}
