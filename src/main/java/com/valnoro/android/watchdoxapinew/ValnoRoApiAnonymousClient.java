/*
 * Declares the calls the app makes before it holds an access token: reading system properties and
 * authentication parameters, creating a device, validating an email login, getting or refreshing a
 * token, exchanging one token for another, checking account creation status and turning a UrlJson
 * into its long form. Each method takes at most a request JSON and a String, and throws
 * ValnoroSDKException when the call fails.
 */
package com.valnoro.android.watchdoxapinew;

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

/**
 * Server calls made before sign-in, without a token.
 */
public interface ValnoRoApiAnonymousClient {

	/**
	 * Takes no arguments, so every call asks for the same server-wide properties.
	 */
	SystemPropertiesJson systemProperties() throws ValnoroSDKException;

	/**
	 * @param encodedEmail the URL-encoded user email, or null for the server's defaults
	 */
	AuthenticationParametersJson getAuthenticationParameters(String encodedEmail) throws ValnoroSDKException;

	/**
	 * Sends a DeviceOperationAuthJson and returns the new device's data as NewDeviceJson.
	 */
	NewDeviceJson createDevice(DeviceOperationAuthJson json) throws ValnoroSDKException;

	EmailAuthenticationValidateLoginResponseJson emailAuthenticationValidateLogin(EmailAuthenticationValidateLoginJson json) throws ValnoroSDKException;

	/**
	 * @param accessTokenUri the account's OAuth token address; empty for the server's own
	 */
	GetOrRefreshAccessTokenResponseJson getOrRefreshAccessToken(GetOrRefreshAccessTokenJson json, String accessTokenUri) throws ValnoroSDKException;

	CreateValnoroTokenFromGoodTokenResponseJson createValnoroTokenFromGoodToken(CreateValnoroTokenFromGoodTokenRequestJson json) throws ValnoroSDKException;

	AccountCreationStatusResponseJson getUsernamePasswordAccountCreationStatus(AccountCreationStatusRequestJson json) throws ValnoroSDKException;

	UrlJson longUrl(UrlJson json) throws ValnoroSDKException;
}
