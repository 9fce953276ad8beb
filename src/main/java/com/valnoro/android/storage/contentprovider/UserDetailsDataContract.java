/*
 * Names the user-details columns and its URI, and reads the id, JSON and stored private key from a
 * cursor.
 */
package com.valnoro.android.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class UserDetailsDataContract {
    public interface UserDetailColumns extends BaseColumns {
        public static final String USER_PRIVATE_KEY = "user_private_key";
        public static final String JSON_DATA = "json";
        public static final String EMAIL = "email";
    }
    /**
     * Projection that selects only the row id, which is used to find the existing row before an
     * update.
     */
    public static final String[] USER_DETAIL_ID_PROJECTION = new String[] { UserDetailColumns._ID };

    public static final Uri getContentUri(){
        return Uri.parse(ValnoRoDataContract.CONTENT_URI+"/user_details");
    }

    public static class CursorHelper {

        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(UserDetailColumns._ID));
        }

        public static String getJSONData(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(UserDetailColumns.JSON_DATA));
        }

        /**
         * Returns the stored value as is; UserDetailsDataHelper.getPrivateKey decrypts it before
         * use.
         */
        public static String getUserPrivateKey(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(UserDetailColumns.USER_PRIVATE_KEY));
        }
    }
}
