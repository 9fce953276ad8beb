package com.valnoro.android.security;

import android.content.Context;
import android.util.Base64;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.UserLicense;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Document keys and the ciphers built from them. A 32-byte document key holds the AES key (first
 * 16 bytes) and the IV (next 16), as in the license's content key.
 */
public class SecurityUtils {

    /**
     * The user's license for the document, from the server's license and the user's private key.
     */
    public static UserLicense getUserLicense(ValnoRoAPIClient apiClient, String guid) throws Exception {
        return apiClient.generateUserLicense(apiClient.getLicense(guid), apiClient.getPrivateKey());
    }

    /**
     * The content key of the document. Refused when the license has expired, and, with checkPin,
     * when the license requires a PIN that the user has not set.
     */
    public static byte[] getDocumentKeyAndCheckPin(ValnoRoAPIClient apiClient, String guid, boolean checkPin,
                                                   Context context) throws Exception {
        UserLicense license = getUserLicense(apiClient, guid);
        long now = System.currentTimeMillis();
        if ((license.getValidUntil() != 0 && now > license.getValidUntil() * 1000L)
                || (license.getExpirationTime() != 0 && now > license.getExpirationTime() * 1000L)) {
            throw new GeneralSecurityException("License expired");
        }
        if (checkPin && license.isPinRequired(context) && !ValnoRoAccountManager.isPasscodeSet(context)) {
            throw new GeneralSecurityException("Passcode required");
        }
        return license.getContentKey();
    }

    public static Cipher createServerDecryptCipher(byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(key, 16, 32)));
        return cipher;
    }

    public static Cipher createServerDecryptCipher(ValnoRoAPIClient apiClient, String guid) throws Exception {
        return createServerDecryptCipher(getDocumentKeyAndCheckPin(apiClient, guid, false, null));
    }

    /**
     * Cipher for a file handed over encrypted, with its key as Base64 text.
     */
    public static Cipher createDTGDecryptCipher(String key) throws GeneralSecurityException {
        return createServerDecryptCipher(Base64.decode(key, Base64.DEFAULT));
    }
}
