/*
 * Writes user details as a single row and reads back the stored private key.
 * insertOrUpdateUserDetails first queries for an existing id, then updates that row or inserts a
 * new one. getPrivateKey reads the first row, decrypts the key column, parses the plaintext as
 * KeysWrapper JSON and returns its string form. Any missing data or failure along that chain gives
 * null.
 */
package com.valnoro.android.storage.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.valnoro.android.model.KeysWrapper;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.watchdoxapi.utils.JSONMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class UserDetailsDataHelper {

    /**
     * Returns false when the query cursor is null, because then neither update nor insert runs.
     */
    public static boolean insertOrUpdateUserDetails(Context context, ContentValues contentValues) {
        Uri contentUri = UserDetailsDataContract.getContentUri();
        Cursor cursor = context.getContentResolver().query(contentUri, UserDetailsDataContract.USER_DETAIL_ID_PROJECTION, null, null, null);
        long id = -1;
        boolean result = false;
        if (cursor != null) {
            try {
                // If a row exists, only the first row's id is used to target the update.
                if (cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex(UserDetailsDataContract.UserDetailColumns._ID));
                    int lAffectedRows = context.getContentResolver().update(contentUri, contentValues, UserDetailsDataContract.UserDetailColumns._ID +"=?",new String[]{String.valueOf(id)});
                    if (lAffectedRows > 0) {
                        result = true;
                    }
                }else{
                    Uri newUri = context.getContentResolver().insert(contentUri, contentValues);
                    // The id is set to 1 or 0 only to record whether insert returned a Uri; it is
                    // not the new row's id.
                    id = newUri == null ? 0 : 1;
                    if (id > 0) {
                        result = true;
                    }
                }

            } finally {
                // The cursor is closed after both the update and insert paths, including when they
                // throw.
                cursor.close();
            }
        }
        return result;
    }

    public static String getPrivateKey(Context context) {

        String retPrivateKey = null;
        String encryptedKey = null;

        Uri contentUri = UserDetailsDataContract.getContentUri();

        // A null projection asks for all columns, which includes the private key column.
        Cursor cursor = context.getContentResolver().query(contentUri,
                null, null, null,
                null);
        if (cursor != null) {
            try {
                if (cursor != null && cursor.moveToFirst()) {

                    encryptedKey = UserDetailsDataContract.CursorHelper.getUserPrivateKey(cursor);
                    // An empty or null stored key skips decryption and the method ends by
                    // returning null.
                    if (!TextUtils.isEmpty(encryptedKey)) {
                        String stringKey = ValnoroSecureDataCrypter.getInstance().decryptString(context,encryptedKey);
                        if (!TextUtils.isEmpty(stringKey)) {
                            try {
                                KeysWrapper keysWrapper = JSONMapper.getObjectFromJsonData(stringKey, KeysWrapper.class);
                                if (keysWrapper != null) {
                                    // This return runs inside the try, so the finally block still
                                    // closes the cursor.
                                    return keysWrapper.toString();
                                }
                            } catch (IOException e) {
                                // Returns null when the decrypted text cannot be parsed as
                                // KeysWrapper JSON.
                                return null;
                            }
                        }
                    }

                }
            // decryption failures fall through and return null
            }catch (InvalidKeyException e) {
            } catch (NoSuchAlgorithmException e) {
            } catch (NoSuchPaddingException e) {
            } catch (IllegalBlockSizeException e) {
            } catch (BadPaddingException e) {
            } catch (UnsupportedEncodingException e) {
            } finally {
                cursor.close();
            }
        }

        // Null here covers no row, an empty key, an empty decryption result, a null parse result,
        // or a caught crypto exception.
        return retPrivateKey;
    }
}
