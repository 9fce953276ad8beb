/*
 * Supplies the fixed OAuth client values and two per-device identifiers. getDeviceID hashes the
 * Wi-Fi MAC address with SHA-256 through getHash and bin2hex and keeps the first 12 hex
 * characters; it falls back to a fixed ID when no MAC containing colons is available.
 * getDeviceCode stores a random UUID in the account's user data on first use, so later calls for
 * the same account return the same value.
 */
package com.valnoro.android.authenticator.oauth;

import android.accounts.Account;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.valnoro.android.authenticator.WDAndroidAccountManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Holds information about the ValnoRo application. 
 * Including secret, client id, client code...
 */
public class OAuthClientIdentity {

	private static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private static final String CLIENT_ID = "com.valnoro.android";
	private static final String REDIRECT_URI = "/android/oauth/redirect";	
	private static final String DUMMY_DEVICE_ID = "1a2b3c445e6f";
	
	public static String getDeviceID(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo(); 
        String macAddress = wifiInf.getMacAddress();
        String hashMac = null;
        if (!TextUtils.isEmpty(macAddress) && macAddress.contains(":")){
        	// Colons are removed before hashing, so "AA:BB:CC" is hashed as "AABBCC"; SHA-256
        	// yields 32 bytes, which is 64 hex characters, cut to 12 on the next line.
        	hashMac = bin2hex(getHash(TextUtils.join("", macAddress.split(":"))));
	        if (hashMac.length() > 12) hashMac = hashMac.substring(0, 12);
        }
        
        // The fallback is returned when the MAC is empty or has no colon, since hashMac then stays
        // null.
        return TextUtils.isEmpty(hashMac) ? DUMMY_DEVICE_ID : hashMac;	
	} 
	
	/**
	 * Returns null and writes nothing when account is null; otherwise it creates the UUID only if
	 * none is stored yet.
	 */
	public static String getDeviceCode(Context context, WDAndroidAccountManager wdAccountManager, Account account){
		String deviceCode = null;
		if (account != null) {
			deviceCode = wdAccountManager.getUserData(account, OAuthConstants.EXTRA_OAUTH_DEVICE_CODE);
			if (TextUtils.isEmpty(deviceCode)){
				deviceCode = UUID.randomUUID().toString();
				wdAccountManager.setUserData(account, OAuthConstants.EXTRA_OAUTH_DEVICE_CODE, deviceCode);
			}
		}
		return deviceCode;
	}

	private static byte[] getHash(String password) {
        MessageDigest digest=null;
        try {
                digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
                e1.printStackTrace();
        }
        digest.reset();
        return digest.digest(password.getBytes());
	} 
	
	private static String bin2hex(byte[] data) {
	    // BigInteger(1, data) reads the bytes as a positive number, and the width of two
	    // characters per byte zero-pads the result, so leading zero bytes survive; {0x0A, 0xFF}
	    // gives "0AFF" in uppercase.
	    return String.format("%0" + (data.length * 2) + "X", new BigInteger(1, data));
	} 	

	public static String getClientID() {
		return CLIENT_ID;
	}

	public static String getClientSecret() {
		return CLIENT_SECRET;
	}

	public static String getRedirecturi() {
		return REDIRECT_URI;
	}
}
