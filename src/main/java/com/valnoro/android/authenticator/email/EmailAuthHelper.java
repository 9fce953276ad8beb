/*
 * Runs email-based device authorization through one of two request paths, then turns a returned
 * validation link into an account. The link path posts the email to the device-creation endpoint,
 * saves the returned device id unmarked in the token file and caches the server, email and sync
 * URL under "_candidate" keys. handleValidationLink compares the link's path id with that pending
 * id and, on a match, builds an account from the cached candidates and clears them. The PIN path
 * stores the returned device under "emailOAuthDevice" instead. generateSession exchanges a device
 * id for a session id.
 */
package com.valnoro.android.authenticator.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.valnoro.android.WDLog;
import com.valnoro.android.authenticator.AuthConstants;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.model.DeviceInfo;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.impl.Request;
import com.valnoro.android.watchdoxapi.impl.Response;
import com.valnoro.android.watchdoxapinew.ValnoRoApiAnonymousClient;
import com.valnoro.api.sdk.json.DeviceOperationAuthJson;
import com.valnoro.api.sdk.json.NewDeviceJson;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class EmailAuthHelper {

    /**
     * Operation name sent by the PIN path so the server treats the new device as an email
     * authorization.
     */
    public static final String DEVICE_OPERATION_ANDROID_EMAIL_AUTH = "ANDROID_EMAIL_AUTH";
    public static final String AUTH_PROCESS_URL ="/ngdox/auth/android";
    public static final String AUTH_SCHEME = "android";

    /**
     * Returns null unless the URI holds a device id equal to the pending unauthenticated id, given
     * either raw or as its MD5 hex digest. When no id is pending, hashing null throws inside
     * generateMD5Hash, the exception is caught there and the hash is null.
     */
    public static Account handleValidationLink(Context context, Uri data) {
        Account account = null;
        String actualDeviceId = getPendingDeviceId(context);
        String encyptedDeviceId = generateMD5Hash(actualDeviceId);


        String validationDeviceId = extractDeviceIdFromURI(data);
        if (!TextUtils.isEmpty(validationDeviceId) && !TextUtils.isEmpty(actualDeviceId) &&
                (validationDeviceId.equals(actualDeviceId) || validationDeviceId.equals(encyptedDeviceId))) {
            //save device id as authenticated
            DeviceIdUtils.saveDeviceId(context, actualDeviceId, true);
            account = createAccountForEmail(context, actualDeviceId);
        }
        return account;
    }

    private static Account createAccountForEmail(Context context,final String deviceId) {
        final AccountManager am = AccountManager.get(context);
        // These candidate keys are written by requestDeviceAuthorizationUsingPin or
        // requestDeviceAuthorizationUsingLink, so that request has to come before the validation
        // link.
        String accountUsername = ValnoroSDKUtils.getSharedPreferences(context).getString("valnoro_server_candidate", "https://www.server.example");
        //get username from session caching
        String username = ValnoroSDKUtils.getSharedPreferences(context).getString("USER_EMAIL_ID_candidate",null);

        String webAppSyncUrl=ValnoroSDKUtils.getSharedPreferences(context).getString("web_app_sync_url_candidate",null);

        Account account = ValnoRoAccountManager.getAccountFromUserNameAndServer(context, username, accountUsername);
        ValnoRoAccountManager.setActiveAccount(account, context);
        // The device id becomes the password of the account that is added explicitly.
        am.addAccountExplicitly(account, deviceId, null);

        am.setUserData(account, "authType", AuthConstants.AuthType.EMAIL.toString());
        am.setUserData(account, "server_url", accountUsername);
        if (null != webAppSyncUrl) {
            am.setUserData(account, "web_app_sync_url", webAppSyncUrl);
        }

        //delete stored device id
        DeviceIdUtils.deleteDeviceId(context);

        // The candidate values are dropped once the account exists. Only the server is kept, as
        // last_used_server_url.
        final SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(context).edit();
        editor.putString("last_used_server_url", accountUsername);
        editor.remove("valnoro_server_candidate");
        editor.remove("USER_EMAIL_ID_candidate");
        editor.remove("web_app_sync_url_candidate");
        editor.commit();
        return account;
    }


    private static String extractDeviceIdFromURI(Uri data) {
        //protocol://host1/path1/path2
        if (data != null) {
            List<String> segments = data.getPathSegments();
            //path1="/androidauth"
            if (segments != null && segments.size() > 0 && segments.get(0).contains("androidauth")) {
                //path2="/3a5605801202f8b6"
                if (segments.size() > 1) {
                    return segments.get(1);
                }
            }
        }
        return null;
    }

    /**
     * Creates the device through the anonymous API client, then caches the server, email, returned
     * device, sync URL and callback class and package for the later validation step. Any
     * exception, of whatever kind, is logged and reported as NETWORK_ERROR, and nothing is cached.
     */
    public static ResultCode requestDeviceAuthorizationUsingPin(Context context, String userEmail, String serverUrl, String callbackClassName, String callbackPackageName) {
        try {
            DeviceOperationAuthJson operationAuthJson = new DeviceOperationAuthJson();
            ValnoRoApiAnonymousClient client = ValnoRoComponentManager.getValnoRoApiAnonymousClient(serverUrl, context);
            operationAuthJson.setDeviceOperation(DEVICE_OPERATION_ANDROID_EMAIL_AUTH);
            operationAuthJson.setEmail(userEmail);
            operationAuthJson.setAuthScheme(AUTH_SCHEME);
            // Locale.toString gives forms such as "de_DE". Only names starting with one of these
            // five prefixes are sent as the language code; for other locales it stays unset.
            String languageCode = Locale.getDefault().toString();
            if (languageCode.startsWith("en") || languageCode.startsWith("ja") || languageCode.startsWith("it") || languageCode.startsWith("de") || languageCode.startsWith("es")) {
                operationAuthJson.setLanguageCode(languageCode);
            }

            NewDeviceJson json = client.createDevice(operationAuthJson);

            final SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(context.getApplicationContext()).edit();
            editor.putString("valnoro_server_candidate", serverUrl);
            editor.putString("USER_EMAIL_ID_candidate", userEmail);
            // Unlike the link path, this path keeps the device in preferences and does not write
            // the token file.
            editor.putString("emailOAuthDevice",json.getDevice());
            editor.putString("web_app_sync_url_candidate", json.getWebappSyncUrl());
            editor.putString("callback_class_name", callbackClassName);

            editor.putString("callback_package_name", callbackPackageName);
            editor.commit();
            return ResultCode.SUCCESS;
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            WDLog.getLog().debug(EmailAuthHelper.class,"Email auth failed, trying old email authentication");
            return ResultCode.NETWORK_ERROR;
        }
    }

    /**
     * On SUCCESS, the device id goes unmarked into the token file that getPendingDeviceId reads
     * later. Any other result code is returned with nothing stored or cached.
     */
    public static ResultCode requestDeviceAuthorizationUsingLink(Context context, String userEmail, String serverUrl,String callbackClassName, String callbackPackageName) {

        Request<DeviceInfo> request = createSendEmailRequest(userEmail);
        Response<DeviceInfo> response = request.execute(context, serverUrl);

        if (response.getResultCode() == ResultCode.SUCCESS) {
            DeviceInfo deviceInfo = response.getResult();
            //save device id as a non authenticated device
            DeviceIdUtils.saveDeviceId(context, deviceInfo.getDevice(), false);

            final SharedPreferences.Editor editor = ValnoroSDKUtils.getSharedPreferences(context.getApplicationContext()).edit();
            editor.putString("valnoro_server_candidate", serverUrl);
            editor.putString("USER_EMAIL_ID_candidate", userEmail);
            editor.putString("web_app_sync_url_candidate", deviceInfo.getWebappSyncUrl());

            editor.putString("callback_class_name", callbackClassName);

            editor.putString("callback_package_name", callbackPackageName);

            editor.commit();
            return response.getResultCode();
        }

        return response.getResultCode();
    }

    private static Request<DeviceInfo> createSendEmailRequest(String userEmail) {

        Request<DeviceInfo> request = new Request<DeviceInfo>(DeviceInfo.class);
        // JSONObject.quote escapes the email and wraps it in quotes, so an input like a"b becomes
        // "a\"b" and the body stays valid JSON.
        request.setEntityBody("{\"email\":" + JSONObject.quote(userEmail) + "}");
        request.setResourcePath("/api/3.0/devices/create");
        request.setRequestType(Request.RequestType.POST);

        return request;
    }

    /**
     * Returns an id only while the stored one lacks the authenticated marker. A missing or empty
     * file also gives null.
     */
    private static String getPendingDeviceId(Context context) {
        if (!DeviceIdUtils.isDeviceAuthenticated(context)) {
            byte[] temp = DeviceIdUtils.getDeviceId(context);
            if (temp != null && temp.length > 0) {
                return new String(temp);
            }
        }
        return null;
    }

    private static String generateMD5Hash(String actualDeviceId) {
        String md5 = null;
        try {
            MessageDigest md = null;
            md = MessageDigest.getInstance("MD5");
            md.update(actualDeviceId.getBytes(), 0, actualDeviceId.length());
            // Signum 1 reads the digest as a positive number, so the hex string never carries a
            // minus sign.
            md5 = new BigInteger(1, md.digest()).toString(16);
        } catch (Exception ex) {
            WDLog.getLog().debug(EmailAuthHelper.class,"Could not perform MD5 on device");
        }
        return md5;
    }

    /**
     * Posts the device id to the session endpoint and pulls the ssid out of the raw response text
     * by string search instead of parsing JSON.
     */
    public static String generateSession(Context context,String userEmail, String deviceId, String serverUrl) throws NetworkErrorException, ValnoRoAccountException {
        String ssid = null;
        Request<String> request = createSessionRequest(deviceId);
        Response<String> response = request.execute(context,serverUrl);

        if (response != null && response.getResultCode() == ResultCode.SUCCESS) {
            String responseStr = response.getResult();
            // The match depends on this exact spacing. For a body containing "ssid" : "x9",
            // ssidOffset points just past the prefix, endSsidIndex finds the next quote, and the
            // result is x9.
            String pre = "\"ssid\" : \"";
            int startSsidIndex = responseStr.indexOf(pre);
            int ssidOffset = startSsidIndex + pre.length();
            int endSsidIndex = responseStr.indexOf("\"", ssidOffset);
            ssid = responseStr.substring(ssidOffset, endSsidIndex);
        } else {
            // INVALID_OAUTH_GRANT and ACCOUNT_ERROR become ValnoRoAccountException; a null
            // response and any other failure fall through.
            if (response != null && response.getResultCode() == ResultCode.INVALID_OAUTH_GRANT) {
                // The server's detail message is passed on when the response has one; otherwise
                // the message is null.
                throw new ValnoRoAccountException(response.getErrorMessage() != null ? response.getErrorMessage().getDetailMessage() : null, true, ResultCode.INVALID_OAUTH_GRANT);
            } else if (response != null && response.getResultCode() == ResultCode.ACCOUNT_ERROR) {
                if (response.getErrorMessage() != null && !TextUtils.isEmpty(response.getErrorMessage().getDetailMessage())) {
                    throw new ValnoRoAccountException(response.getErrorMessage().getDetailMessage(), true, ResultCode.ACCOUNT_ERROR);
                } else {
                    throw new ValnoRoAccountException(ResultCode.ACCOUNT_ERROR);
                }
            }
            // ssid is still null in this branch, so a null response and every result code other
            // than the two above end in NetworkErrorException.
            if (TextUtils.isEmpty(ssid)) {
                throw new NetworkErrorException();
            }
        }
        return ssid;
    }

    private static Request<String> createSessionRequest(String deviceId) {
        Request<String> request = new Request<String>(String.class);
        request.setResourcePath("/api/3.0/sessions/create");
        request.setRequestType(Request.RequestType.POST);
        // quote escapes the device id in the same way as the email in createSendEmailRequest.
        request.setEntityBody("{ \"device\" : " + JSONObject.quote(deviceId) + " }");
        return request;
    }
    /**
     * These instance methods only pass through to the static helpers, so calls on different
     * instances share the same token file and preferences.
     */
    public boolean isDeviceAuthenticated(Context context) {
        return DeviceIdUtils.isDeviceAuthenticated(context);
    }

    /**
     * Uses the same candidate preferences as the link flow, so they must have been cached by one
     * of the request methods first.
     */
    public Account createAccountForExistingUser(Context context,String deviceId){
        return createAccountForEmail(context,deviceId);
    }

    public String getDeviceId(Context context){
        return new String(DeviceIdUtils.getDeviceId(context));
    }


}
