/*
 * Keeps one process-wide AES content key and uses it to encrypt and decrypt strings, integers and
 * chosen ContentValues columns, and to hand out a Base64 key for the database. The content key is
 * random and lives in a file, wrapped under a key derived from the user's passcode with PBKDF2 and
 * the device ANDROID_ID as salt. It is loaded lazily by the first instance encrypt or decrypt
 * after init has supplied the passcode. onPasscodeChanged re-wraps the stored key under a new
 * passcode, and resetDataCrypter deletes it and drops the singleton. The static encrypt and
 * decrypt methods borrow the singleton's two Cipher objects, each guarded by its own lock.
 */
package com.valnoro.android.security;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.valnoro.android.WDLog;
import com.valnoro.android.sdk.R;
import com.valnoro.android.storage.SecureStorageUtils;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.utils.HashUtils;
import com.valnoro.android.watchdoxapi.utils.ParameterVerifier;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A common class which encrypts/decrypts the data - database
 *
 */
public class ValnoroSecureDataCrypter {

    private static final String TAG = ValnoroSecureDataCrypter.class.getName();
    /**
     * Not final: the constructor overwrites it on SDK 8 and below. It also serves as the algorithm
     * label of every SecretKeySpec built from stored or decrypted key bytes.
     */
    static String CIPHER_MODE_PADDING = "AES/CBC/PKCS7Padding";
    /**
     * While true, getContentKey refuses to generate a new key. This lets loadContentKey retry with
     * the older derivation before anything is created. It is cleared after the first load attempt
     * in the process and is never set back.
     */
    private static boolean bIsFirstRunForAlgorithmChangeCheck=true;
    private Cipher mEncryptCipher;
    private static final Object mLoadContentKeyLock = new Object();
    private static final Object mEncryptContentKeyLock = new Object();
    private static final Object mDecryptContentKeyLock = new Object();
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance.
     */
    private static volatile ValnoroSecureDataCrypter mDataCrypter;
    private Cipher mDecryptCipher;
    /**
     * Decrypted content key, cached until resetDataCrypter replaces the instance. A passcode
     * change leaves it as is, since only its wrapping in the key file changes.
     */
    private Key mContentCryptKey = null;
    /**
     * Held by reference as passed to init or onPasscodeChanged. Non-null is the whole meaning of
     * "initialized".
     */
    private byte[] mPassphraseOrPIN = null;
    private static final boolean DEV_PLAIN_TEXT = false;
    /**
     * Built once from the constant bytes and ANDROID_ID and then reused by every CBC encrypt and
     * decrypt until resetDataCrypter clears it.
     */
    private static IvParameterSpec ivParameterSpec;
 
    /**
     * If a cipher cannot be created its field stays null, and the later init call on it throws
     * inside the encrypt or decrypt try block.
     */
    private ValnoroSecureDataCrypter() {
        try {
            if(getAndroidSDKVersion() <= 8){
                CIPHER_MODE_PADDING = "AES/ECB/ZeroBytePadding";
            }
            mEncryptCipher = Cipher.getInstance(CIPHER_MODE_PADDING);
            mDecryptCipher = Cipher.getInstance(CIPHER_MODE_PADDING);
        } catch (NoSuchAlgorithmException e) {
            WDLog.getLog().printStackTrace(e);
        } catch (NoSuchPaddingException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    /**
     * Double-checked creation. It shares mLoadContentKeyLock, so creating the instance also waits
     * for any content-key load in progress.
     */
    public static ValnoroSecureDataCrypter getInstance() {
        if (mDataCrypter == null) {
            synchronized (mLoadContentKeyLock) {
                if (mDataCrypter == null) {
                    mDataCrypter = new ValnoroSecureDataCrypter();
                }
            }
        }
        return mDataCrypter;
    }

    /**
     * Use this to work with cryptography tasks.
     */
    public boolean init(Context context, byte[] passCode) {
        // The context is not used. A null passcode returns false and leaves the instance
        // uninitialized. An already cached content key is kept.
        this.mPassphraseOrPIN = passCode;
        return mPassphraseOrPIN != null;
    }

    /**
     * Returns whether a content key is now cached. On the first call in a process, the current
     * derivation (legacy true) is tried with generation blocked, then the older derivation (legacy
     * false) with generation allowed. Example with no key file yet: the first getContentKey
     * returns null because the flag is set. The second call finds no file, so it generates a key
     * and stores it wrapped under the older derivation. Later calls in the same process try only
     * the current derivation.
     */
    private boolean loadContentKey(Context context) {
        if (mContentCryptKey == null) {
            synchronized (mLoadContentKeyLock) {
            	// try the current key derivation first; on the first run fall back to the old
                // derivation (boolean parameter false) if no content key could be loaded
            	mContentCryptKey = getContentKey(context, generateKeyFromPassCode(context, mPassphraseOrPIN));
            	if(bIsFirstRunForAlgorithmChangeCheck){
            		bIsFirstRunForAlgorithmChangeCheck = false;
            		if(mContentCryptKey == null){
            			mContentCryptKey = getContentKey(context, generateKeyFromPassCode(context, mPassphraseOrPIN, false));
            		}
            	}
            }
        }
        // Callers such as encrypt ignore this result and pass the possibly null key straight on.
        return (mContentCryptKey != null);
    }

    /**
     * Returns the stored key decrypted with passcodeKey. A new key is generated only when the
     * first-run flag is already cleared and no key file exists. A file that exists but does not
     * decrypt yields null, so it is never overwritten here. A new key is returned even if storing
     * it fails.
     */
    private static Key getContentKey(Context context, Key passcodeKey) {
        Key key = loadContentKey(context, passcodeKey);
        if (key == null) {
            // A key file that exists but did not decrypt means the wrong passcode key, not a
            // missing key.
            if(bIsFirstRunForAlgorithmChangeCheck || getContentKeyFromStore(context) != null){
            	return null;
            }
        	try {
                key = generateNewContentKey();
            } catch (NoSuchAlgorithmException e) {
                // key is still null here, so a missing AES generator gives null.
                return key;
            }
            storeContentKey(context, passcodeKey, key);
        }
        return key;
    }

    public boolean isInitialized() {
        return mPassphraseOrPIN != null;
    }

    /**
     * Recovers the content key with the old passcode, trying the current derivation and then the
     * older one, and re-wraps it under the new passcode's current derivation. With no key file
     * there is nothing to check the old passcode against, and loading may create and store a fresh
     * key. Returns false, keeping the old passcode, when the content key cannot be recovered.
     */
    public boolean onPasscodeChanged(Context context, byte[] oldPasscode,
                                     byte[] newPassCode) {
        ParameterVerifier.verifyNotNull(oldPasscode,
                "Earlier passcode cannot be null");
        ParameterVerifier.verifyNotNull(newPassCode,
                "New passcode cannot be null");

        boolean bStatus = false;
        // Always the current derivation, so after a change the file is in the format the first
        // load attempt tries.
        Key key = generateKeyFromPassCode(context, newPassCode);
        Key contentKey;
        if (getContentKeyFromStore(context) == null) {
            // nothing stored to check the old passcode against: the key in use
            contentKey = loadContentKey(context) ? mContentCryptKey : null;
        } else {
            Key oldKey = generateKeyFromPassCode(context, oldPasscode);
            contentKey = oldKey == null ? null : loadContentKey(context, oldKey);
            if (contentKey == null) {
                oldKey = generateKeyFromPassCode(context, oldPasscode, false);
                contentKey = oldKey == null ? null : loadContentKey(context, oldKey);
            }
        }
        if (contentKey == null) {
            return false;
        }

        bStatus = storeContentKey(context, key, contentKey);
        // Updated whenever a content key was recovered, even if writing the re-wrapped key
        // returned false.
        this.mPassphraseOrPIN = newPassCode;
        return bStatus;
    }

    /**
     * Wraps the raw content key bytes with the same cipher, mode and IV used for data. encrypt
     * rethrows every failure as IllegalBlockSizeException, so any crypto error ends as false here.
     */
    private static boolean storeContentKey(Context context,
                                           Key passCodeKey, Key contentKey) {
        boolean bIsSuccess = false;

        try {
            byte[] encryptedKey = encrypt(context, contentKey.getEncoded(),
                    passCodeKey);
            bIsSuccess = putContentKeyInStore(context, encryptedKey);
        } catch (InvalidKeyException e) {
            bIsSuccess = false;
        } catch (NoSuchAlgorithmException e) {
            bIsSuccess = false;
        } catch (IllegalBlockSizeException e) {
            bIsSuccess = false;
        } catch (BadPaddingException e) {
            bIsSuccess = false;
        } catch (NoSuchPaddingException e) {
            bIsSuccess = false;
        }

        return bIsSuccess;
    }

    private static String getContentKeyFilePath(Context context) {
        // Both branches use the same file name. For the other storage it is a relative name handed
        // to SecureStorageUtils; otherwise it is an absolute path in the app files directory.
        String contentKeyFilePath = ValnoroSDKUtils.isGoodFSSupported() ? "raw.asc" : context.getFilesDir() + File.separator + "raw.asc";
        return contentKeyFilePath;
    }

    // Store the key
    private static boolean putContentKeyInStore(Context context,
                                                byte[] encryptedKey) {
        boolean bSuccess = false;

        try {
            String path = getContentKeyFilePath(context);
            OutputStream fos = SecureStorageUtils.createOutputStream(ValnoroSDKUtils.isGoodFSSupported(), path);
            if (fos != null) {
                fos.write(encryptedKey);
                fos.close();
            }
            bSuccess = true;
        } catch (IOException e) {
            WDLog.getLog().printStackTrace(e);
            bSuccess = false;
        }
        return bSuccess;
    }

    /**
     * Loads the content key from the store, decodes it checks it is correct by
     * decrypting with the key passcodeKey and returns the decrypted key.
     *
     * @return The decrypted content key or null.
     */
    private static Key loadContentKey(Context context,
                                      Key passcodeKey) {
        // Stored bytes that fail to decrypt under passcodeKey come back null from decrypt, so a
        // wrong passcode returns null without starting SecurityExceptionActivity.
        Key resultKey = null;
        Key encryptedKey = getContentKeyFromStore(context);
        if (encryptedKey != null) {
            try {
                byte[] unEncryptedKey = decrypt(context,
                        encryptedKey.getEncoded(), passcodeKey);
                // Null means this passcode key does not match the stored one, for example because
                // the key file was written under the other derivation.
                if (unEncryptedKey == null) {
                    return null;
                }
                resultKey = new SecretKeySpec(unEncryptedKey,
                        CIPHER_MODE_PADDING);
                return resultKey;
            } catch (InvalidKeyException e) {
            	onExceptionInCrypter(context);
            	WDLog.getLog().printStackTrace(e);
            } catch (NoSuchAlgorithmException e) {
            	onExceptionInCrypter(context);
            	WDLog.getLog().printStackTrace(e);
            } catch (NoSuchPaddingException e) {
            	onExceptionInCrypter(context);
            	WDLog.getLog().printStackTrace(e);
            } catch (IllegalBlockSizeException e) {
            	onExceptionInCrypter(context);
            	WDLog.getLog().printStackTrace(e);
            } catch (BadPaddingException e) {
            	onExceptionInCrypter(context);
            	WDLog.getLog().printStackTrace(e);
            }
        }
        return null;
    }
    
    /**
     * A 256-bit AES key drawn from SecureRandom. It is created only when no key file exists.
     */
    private static Key generateNewContentKey() throws NoSuchAlgorithmException {
        SecureRandom random = new SecureRandom();
        KeyGenerator keyGen;
        keyGen = KeyGenerator.getInstance("AES");
        keyGen.init(256, random);
        Key key = keyGen.generateKey();
        return key;
    }

    /**
     * Reads the whole key file and returns its still-encrypted bytes in a SecretKeySpec, which
     * serves only as a carrier for getEncoded. A missing file or a read error gives null. An empty
     * file makes the SecretKeySpec constructor throw IllegalArgumentException, which is not caught
     * here.
     */
    private static Key getContentKeyFromStore(Context context) {
        String path = getContentKeyFilePath(context);
        File file = SecureStorageUtils.createFile(ValnoroSDKUtils.isGoodFSSupported(), path);
        byte[] data = null;

        if (file.exists()) {
            try {
                InputStream fis = SecureStorageUtils.createInputStream(ValnoroSDKUtils.isGoodFSSupported(), file);
                if (fis != null) {
                	if(ValnoroSDKUtils.isGoodFSSupported()){
                		data = new byte[fis.available()];
                	}else {
                		data = new byte[(int) file.length()];
                	}
                    data = IOUtils.toByteArray(fis);
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                WDLog.getLog().printStackTrace(e);

            } catch (IOException e) {
                WDLog.getLog().printStackTrace(e);
            }
        }

        Key key = null;
        if (data != null) {
            key = new SecretKeySpec(data, CIPHER_MODE_PADDING);
        }

        return key;
    }

    /**
     * Once the file is gone, the next load with the first-run flag cleared generates a new content
     * key. Data encrypted under the old key can then no longer be decrypted.
     */
    private static void deleteContentKey(Context context) {
        String path = getContentKeyFilePath(context);
        SecureStorageUtils.delete(ValnoroSDKUtils.isGoodFSSupported(), path);

    }

    /**
     * Requires init first. The content key is loaded on demand, and if none can be loaded the
     * static encrypt gets a null key.
     */
    public byte[] encrypt(Context context, byte[] data)
            throws NoSuchAlgorithmException, IllegalBlockSizeException,
            BadPaddingException, NoSuchPaddingException, InvalidKeyException {
        ParameterVerifier.verifyBooleanTrue(isInitialized(),
                "Initialize using init before calling encrypt");
        loadContentKey(context);
        return encrypt(context, data, mContentCryptKey);
    }

    /**
     * Runs AES/CBC/PKCS7 with the per-device IV. On SDK 8 and below it uses the ECB mode set by
     * the constructor, with no IV. PKCS7 pads up to the next 16-byte block: 5 bytes become 16, and
     * 16 bytes become 32. Any failure starts SecurityExceptionActivity and is rethrown as
     * IllegalBlockSizeException with the original cause.
     */
    public static byte[] encrypt(Context context, byte[] data, Key key)
            throws  NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, NoSuchPaddingException, InvalidKeyException {
        byte outBytes[] = null;
        ParameterVerifier.verifyNotNull(key, "Key cannot be null");

        // Cipher objects keep state between init and doFinal, so each shared cipher is used by one
        // thread at a time.
        synchronized (mEncryptContentKeyLock) {
            // getInstance creates the singleton if needed, so static callers work before any
            // instance method has run.
            Cipher encryptCipher = getInstance().mEncryptCipher;
            try {
                if(getAndroidSDKVersion() <= 8){
                    // ECB takes no IV; the key bytes are re-wrapped under the plain "AES"
                    // algorithm name.
                    encryptCipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
                }else {
                    encryptCipher.init(Cipher.ENCRYPT_MODE, key,getIvParameterSpec(context));

                }
                outBytes = encryptCipher.doFinal(data);
            } catch (Exception e) {
            	onExceptionInCrypter(context);
            	WDLog.getLog().printStackTrace(e);
            	IllegalBlockSizeException failure = new IllegalBlockSizeException(e.getMessage());
            	failure.initCause(e);
            	throw failure;
            }

            return outBytes;
        }
    }
    
    /**
     * Built once per process. It is not rebuilt if ANDROID_ID changes while running.
     */
    private static IvParameterSpec getIvParameterSpec(Context context){
    	if(ivParameterSpec == null){
    		ivParameterSpec = new IvParameterSpec(getIvByte(context));
    	}
    	return ivParameterSpec;
    }

    /**
     * Starts from a fixed 16-byte array, the AES block size a CBC IV must have, and ORs in the
     * salt bytes. Salt bytes past the 16th are ignored, and positions beyond a shorter salt keep
     * their constant value. OR only adds bits: a constant byte 0x0F combined with salt byte 0x30
     * gives 0x3F.
     */
    private static byte[] getIvByte(Context context) {
        byte[] ivByte = {(byte) 0xE0, (byte) 0x4F,
                (byte) 0xD0, (byte) 0x20, (byte) 0xEA, (byte) 0x3A,
                (byte) 0x69, (byte) 0x10, (byte) 0xA2, (byte) 0xD8, (byte) 0x08,
                (byte) 0x00, (byte) 0x2B, (byte) 0x30, (byte) 0x30, (byte) 0x9D};

        byte[] saltBytes = getSaltForPasscode(context);
        for (int i = 0; i < saltBytes.length && i < ivByte.length; i++) {
            ivByte[i] |= saltBytes[i];
        }
        return ivByte;
    }

    /**
     * Requires init first, like encrypt. A content key that cannot be loaded reaches the static
     * decrypt as null.
     */
    public byte[] decrypt(Context context, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        ParameterVerifier.verifyBooleanTrue(isInitialized(),
                "Initialize using init before calling decrypt");
        loadContentKey(context);
        return decrypt(context, data, mContentCryptKey);
    }

    /**
     * Unlike encrypt, it catches every failure, logs it and returns null without starting
     * SecurityExceptionActivity. A wrong key usually shows up here as a padding error from
     * doFinal. Callers must treat null as "could not decrypt".
     */
    public static byte[] decrypt(Context context, byte[] data, Key key)
            throws  NoSuchAlgorithmException,  NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException  {
        byte outBytes[] = null;
        ParameterVerifier.verifyNotNull(key, "Key cannot be null");

        synchronized (mDecryptContentKeyLock) {
            Cipher decryptCipher = getInstance().mDecryptCipher;

            try {
            	if(getAndroidSDKVersion() <= 8){
                    decryptCipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getEncoded(), "AES"));
                }else {
                	decryptCipher.init(Cipher.DECRYPT_MODE, key,getIvParameterSpec(context));
                }
                outBytes = decryptCipher.doFinal(data);
            } catch (Exception e) {
                WDLog.getLog().debug(ValnoroSecureDataCrypter.class, "Could not dec " + e.getMessage());
            }

            return outBytes;
        }
    }

    // Simple methods to make it work with String and other types
    public String encryptString(Context context, String inString)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        ParameterVerifier.verifyNotNull(context,
                "Context cannot be passed null");
        ParameterVerifier.verifyNonEmptyString(inString,
                "Empty value cannot be encrypted");
        byte[] outBytes = encrypt(context,
                inString.getBytes(getCharSet()));
        outBytes = Base64.encode(outBytes, Base64.DEFAULT);
        String outString = new String(outBytes, getCharSet());
        return outString;
    }

    /**
     * Reverses encryptString. A null from decrypt becomes BadPaddingException, so callers see one
     * exception for a wrong key or damaged input.
     */
    public String decryptString(Context context, String inString)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        ParameterVerifier.verifyNotNull(context,
                "Context cannot be passed null");
        ParameterVerifier.verifyNonEmptyString(inString,
                "Empty value cannot be decrypted");
        byte[] inBytes = Base64.decode(inString.getBytes(getCharSet()), Base64.DEFAULT);
        byte[] outBytes = decrypt(context, inBytes);
        if (outBytes == null) {
            throw new BadPaddingException("Could not decrypt");
        }
        return new String(outBytes, getCharSet());
    }

    /**
     * Stored as decimal text, so -42 is encrypted as the three characters "-42".
     */
    public String encryptInteger(Context context, int number) throws Exception {
        ParameterVerifier.verifyNotNull(context,
                "Context cannot be passed null");
        return encryptString(context, convertIntToString(number));
    }

    /**
     * Integer.parseInt throws NumberFormatException if the decrypted text is not a decimal int.
     */
    public int decryptInteger(Context context, String ePin)
            throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, IllegalBlockSizeException,
            BadPaddingException, UnsupportedEncodingException {
        ParameterVerifier.verifyNotNull(context,
                "Context cannot be passed null");
        ParameterVerifier.verifyNonEmptyString(ePin,
                "Empty value cannot be decrypted");
        String pinString = decryptString(context, ePin);
        return convertStringToInteger(pinString);
    }

    private int convertStringToInteger(String pinString) {
        return Integer.parseInt(pinString);
    }

    private String convertIntToString(int number) {
        return String.valueOf(number);
    }

    /**
     * The platform default, so encrypted strings round-trip only while encryption and decryption
     * see the same default.
     */
    private String getCharSet() {
        return Charset.defaultCharset().name();
    }

    /**
     * The current derivation, tried first on every content-key load.
     */
    private static Key generateKeyFromPassCode(Context context, byte[] passCode) {
		return generateKeyFromPassCode(context, passCode, true);
	}
    // pass legacy false in order to use the old algorithm
	private static Key generateKeyFromPassCode(Context context, byte[] passCode, boolean legacy) {
        Key passcodeKey = null;
        try {
            if(getAndroidSDKVersion() <= 8){ 
            	KeyGenerator secGenerator = null;
            	SecureRandom random = null;
        		secGenerator = KeyGenerator.getInstance("AES");
        		random = new SecureRandom();
        		random.setSeed(passCode);
        		secGenerator.init(128, random);
        		passcodeKey = secGenerator.generateKey();
            }else{
                byte[] saltBytes = getSaltForPasscode(context);
            	if(!legacy){
                    // old derivation: passcode only, without the bcrypt hash
                	SecretKeyFactory factory = SecretKeyFactory
                            .getInstance("PBKDF2WithHmacSHA1");
                    KeySpec spec = new PBEKeySpec(
                            new String(passCode).toCharArray(), saltBytes,
                            10000,
                            256 /* 32 bytes */);
                    SecretKey tmp = factory.generateSecret(spec);
                    passcodeKey = new SecretKeySpec(tmp.getEncoded(), "AES");

                }else{
                	SecretKeyFactory factory;
                	// The factory name depends on API level, so the current derivation runs a
                	// different factory from API 19 upward.
                	if(Build.VERSION.SDK_INT>=19){
                		factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
                	}else{
                		factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                		
                	}
                    String bCryptHash = HashUtils.getBcryptHash(passCode, context);
                    // The passcode bytes are decoded with the default charset before the hash is
                    // appended.
                    String passcodeWithHash = new String(passCode)+ bCryptHash;
                    KeySpec spec = new PBEKeySpec(
                            passcodeWithHash.toCharArray(), saltBytes,
                            10000,
                            256 /* 32 bytes */);
                    SecretKey tmp = factory.generateSecret(spec);
                    passcodeKey = new SecretKeySpec(tmp.getEncoded(), "AES");
                }
            }
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
        }

        return passcodeKey;
    }

    /**
     * The same ANDROID_ID bytes salt the passcode derivation and feed the IV. If ANDROID_ID
     * changes, both the stored key file and existing ciphertexts become unreadable.
     */
    private static byte[] getSaltForPasscode(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        byte[] salt = android_id.getBytes();
        return salt;
    }

    /**
     * Encrypts the content values
     */
    public ContentValues encryptContentValueForBackgroundTask(
            Context context, ContentValues values) throws Exception {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        if (!isInitialized())
            return null;
        if (values.containsKey("extra_1")) {
            values.put("extra_1", encryptString(context,
                    values.getAsString("extra_1")));
        }
        if (values.containsKey("extra_2")) {
            values.put("extra_2", encryptString(context,
                    values.getAsString("extra_2")));
        }
        if (values.containsKey("extra_3")) {
            values.put("extra_3", encryptString(context,
                    values.getAsString("extra_3")));
        }
        if (values.containsKey("extra_4")) {
            values.put("extra_4", encryptString(context,
                    values.getAsString("extra_4")));
        }
        if (values.containsKey("extra_5")) {
            values.put("extra_5", encryptString(context,
                    values.getAsString("extra_5")));
        }

        return values;
    }

    /**
     * Encrypts the content values
     */
    public ContentValues encryptContentValueForUserDetails(
            Context context, ContentValues values) throws Exception {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        if (!isInitialized())
            return null;
        if (values.containsKey("email")) {
            values.put("email", encryptString(context,
                    values.getAsString("email")));
        }
        if (values.containsKey("json")) {
            values.put("json", encryptString(context,
                    values.getAsString("json")));
        }
        if (values.containsKey("user_private_key")) {
            values.put("user_private_key", encryptString(context,
                    values.getAsString("user_private_key")));
        }

        return values;
    }

    /**
     * Encrypts the content values
     */
    public ContentValues encryptContentValueForEntity(Context context,
                                                      ContentValues values) throws Exception {
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        if (!isInitialized())
            return null;
        if (values.containsKey("name")) {
            values.put("name",
                    encryptString(context,
                            values.getAsString("name")));
        }

        if (values.containsKey("json")) {
            values.put("json",
                    this.encryptString(context,
                            values.getAsString("json")));
        }

        return values;
    }

    /**
     * Deletes the stored content key and drops the shared data crypter
     */
    public static void resetDataCrypter(Context context) {
        deleteContentKey(context);
        mDataCrypter = null;
        ivParameterSpec = null;
    }

    /**
     * NEW_TASK is needed because the context passed in need not be an Activity. CLEAR_TOP brings
     * any existing instance of the activity to the front.
     */
    private static void onExceptionInCrypter(Context context){
       Intent intent = new Intent(context, SecurityExceptionActivity.class); 
       intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       context.startActivity(intent);
    }

    /**
     * Gives the version of the android OS
     * @return static integer value just to identify the different Android OS version
     */
    private static int getAndroidSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }
    
    /**
     * annoter_id is encrypted and can be read back, but guid is replaced by a one-way SHA hash.
     * Lookups by guid must therefore hash the search value the same way.
     */
    public ContentValues encryptContentValueForDocumentAnnotationUser(Context context, ContentValues values) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException{
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        if (!isInitialized())
            return null;
        if(values.containsKey("annoter_id")){
        	values.put("annoter_id" , this.encryptString(context, values.getAsString("annoter_id")));
        }
        if(values.containsKey("guid")){
        	values.put("guid" , HashUtils.getSHAHashString(values.getAsString("guid")));
		        }
        return values;
    }
    
    /**
     * guid is hashed one-way like the annotation-user table. annotation_json and extra1 are
     * encrypted when present.
     */
    public ContentValues encryptContentValueForDocumentAnnotation(Context context, ContentValues values) throws Exception{
        ParameterVerifier.verifyNotNull(context, "context cannot be null");
        if (!isInitialized())
            return null;
        if(values.containsKey("guid")){
        	values.put("guid" , HashUtils.getSHAHashString(values.getAsString("guid")));
		        }
        if(values.containsKey("annotation_json")) {
        	values.put("annotation_json" , this.encryptString(context, values.getAsString("annotation_json")));
        }
        if(values.containsKey("extra1")) {
        	values.put("extra1" , this.encryptString(context, values.getAsString("extra1")));
        }
        return values;
    }

    /**
     * Returns an empty string when the encrypt_db resource is not "true". Otherwise it returns the
     * raw content key in Base64 with DEFAULT flags, which ends in a newline. It returns null on
     * any failure, including a key that cannot be loaded, because getEncoded on null throws inside
     * the try.
     */
    public String getKeyForDB(Context context) {
        String keyForDB = "";
        if(!context.getString(R.string.encrypt_db).equals("true")) {
            return keyForDB;
        }
        try {
            if(mContentCryptKey == null) {
                loadContentKey(context);
            }
            keyForDB = new String(Base64.encodeToString(mContentCryptKey.getEncoded(), Base64.DEFAULT));
        } catch (Exception e) {
            WDLog.getLog().printStackTrace(e);
            keyForDB = null;
        }
        return keyForDB;
    }
}
