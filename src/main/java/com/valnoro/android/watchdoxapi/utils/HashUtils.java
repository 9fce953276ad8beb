package com.valnoro.android.watchdoxapi.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import at.favre.lib.crypto.bcrypt.BCrypt;

/**
 * Hex digests for keys and file names, and the bcrypt hash of the passcode.
 */
public class HashUtils {

	private static final int BCRYPT_COST = 10;

	public static String getMD5HashHex(String text) throws NoSuchAlgorithmException {
		return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	public static String getMD5HashHexForDocGUID(String documentGuid) throws NoSuchAlgorithmException {
		return getMD5HashHex(documentGuid);
	}

	/**
	 * SHA-1 hex of the text; null stays null.
	 */
	public static String getSHAHashString(String text) {
		if (text == null) {
			return null;
		}
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The salt comes from the device id, so the same passcode gives the same hash on this device
	 * and a stored hash can be compared with equals.
	 */
	public static String getBcryptHash(byte[] passcode, Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			byte[] salt = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
			return new String(BCrypt.withDefaults().hash(BCRYPT_COST, salt, passcode), StandardCharsets.UTF_8);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
