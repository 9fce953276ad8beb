/*
 * Encrypts and decrypts strings with an RSA key pair held in the Android Keystore under a
 * caller-chosen alias. The pair is created on the first encryption for that alias. The keystore is
 * loaded lazily on first use by each instance. Data passes through RSA/ECB/PKCS1Padding in blocks:
 * 245 plaintext bytes per block when encrypting and 256 ciphertext bytes when decrypting. The
 * resulting blocks are concatenated and Base64 encoded without padding or line wrapping. Errors
 * are logged and yield null, while empty input yields "".
 */
package com.valnoro.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.valnoro.android.WDLog;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.security.auth.x500.X500Principal;

public class WDKeyStore {
    KeyStore keyStore = null;


    private void initKeyStore()
    {
        // Returns at once when keyStore is already set.
        if (keyStore != null) return;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

        } catch( Exception e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    @SuppressLint("NewApi")
    private void createNewKeysIfNeeded(String alias, Context context)
    {
        try {

            // An existing alias is reused so earlier ciphertext stays decryptable. A new pair gets
            // serial number 1 and a certificate valid from now for 100 years.
            if (!keyStore.containsAlias(alias))
            {
                // Create new key if needed
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 100);
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        .setAlias(alias)
                        .setSubject(new X500Principal("CN=WDBB, O=Android Authority"))
                        .setSerialNumber(BigInteger.ONE)
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);
                generator.generateKeyPair();
            }
        }
        catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
        }
    }

    public String EncryptKeyStore(String alias, String value, Context context)
    {

        initKeyStore();
        createNewKeysIfNeeded(alias, context);
        String encryptedTextS = null;

        try {
            // The public key comes from the certificate stored with the alias's private key entry.
            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry)keyStore.getEntry(alias, null);
            RSAPublicKey publicKey = (RSAPublicKey)privateKeyEntry.getCertificate().getPublicKey();

            byte [] encryptedText;

            // This check runs after key creation, so an empty value still creates the pair but
            // encrypts nothing. decryptString returns "" for empty decoded input.
            if (value.isEmpty()) return "";

            Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            input.init(Cipher.ENCRYPT_MODE, publicKey);
            // The string is encrypted as its UTF-8 bytes, and decryption decodes the result with
            // UTF-8.
            encryptedText = blockCipher(input, value.getBytes("UTF-8"), Cipher.ENCRYPT_MODE);
            encryptedTextS = Base64.encodeToString(encryptedText, Base64.NO_PADDING | Base64.NO_WRAP);

        } catch(Exception e) {
            WDLog.getLog().printStackTrace(e);
            encryptedTextS = null;
        }

        return encryptedTextS;

    }

    public String decryptString(String alias, String encryptedTextS)
    {

        String passwordS = null;

        initKeyStore();
        try {
            // This method does not create keys, so the alias must already hold a pair made by
            // EncryptKeyStore.
            PrivateKey key = (PrivateKey)keyStore.getKey(alias, null);
            Cipher output = Cipher.getInstance("RSA/ECB/PKCS1Padding");

            output.init(Cipher.DECRYPT_MODE, key);

            byte [] encryptedText = Base64.decode(encryptedTextS, Base64.NO_PADDING | Base64.NO_WRAP);
            if (encryptedText.length == 0) return "";

            byte [] passwordArray = blockCipher(output,encryptedText,Cipher.DECRYPT_MODE);

            passwordS = new String(passwordArray, 0, passwordArray.length, "UTF-8");

        }
        catch (Exception e)
        {
            WDLog.getLog().printStackTrace(e);
            passwordS = null;
        }

        return passwordS;
    }

    /**
     * After deletion, the next EncryptKeyStore call for this alias makes a new pair, and text
     * encrypted with the old pair can no longer be decrypted.
     */
    public void DeleteAlias(String alias)
    {
        initKeyStore();
        try {
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Splits input into RSA-sized blocks, runs doFinal on each, and concatenates the outputs. The
     * 245-byte encryption block is the 256-byte RSA block minus the 11 bytes that PKCS#1 padding
     * needs.
     */
    private byte[] blockCipher(Cipher output, byte[] bytes, int mode) throws BadPaddingException, IllegalBlockSizeException {
        // scrambled will hold intermediate results
        byte[] scrambled = new byte[0];

        // toReturn will hold the total result
        byte[] toReturn = new byte[0];

        // another buffer. this one will hold the bytes that have to be
        // modified in this step
        int bufferSize = mode == Cipher.ENCRYPT_MODE ? 256 - 11:256;
        byte[] buffer = new byte[bufferSize];

        // For example, 500 bytes to encrypt yields blocks of 245, 245 and 10 bytes, giving three
        // 256-byte outputs, 768 bytes in all.
        for (int i = 0; i < bytes.length; i++) {

            // if we filled our buffer array we have our block ready for
            // de/encryption
            if ( (i > 0) && (i % bufferSize == 0) ) {
                //execute the operation
                scrambled = output.doFinal(buffer);
                // add the result to our total result.
                toReturn = append(toReturn, scrambled);
                // here we calculate the length of the next buffer required
                int newlength = bufferSize;

                // if newlength would be longer than remaining bytes in the
                // bytes array we shorten it.
                if (i + bufferSize > bytes.length) {
                    // The next buffer is shortened to the remaining byte count, so the last block
                    // carries only real data.
                    newlength = bytes.length - i;
                }
                // clean the buffer array
                buffer = new byte[newlength];
            }
            // copy byte into our buffer.
            buffer[i % bufferSize] = bytes[i];
        }

        // process the last, possibly partial, block still held in the buffer
        scrambled = output.doFinal(buffer);

        // final step before we can return the modified data.
        toReturn = append(toReturn, scrambled);

        return toReturn;
    }

    /**
     * Returns a new array holding prefix followed by suffix; neither input is changed.
     */
    private byte[] append(byte[] prefix, byte[] suffix) {
        byte[] toReturn = new byte[prefix.length + suffix.length];
        for (int i = 0; i < prefix.length; i++) {
            toReturn[i] = prefix[i];
        }
        for (int i = 0; i < suffix.length; i++) {
            toReturn[i + prefix.length] = suffix[i];
        }
        return toReturn;
    }
}
