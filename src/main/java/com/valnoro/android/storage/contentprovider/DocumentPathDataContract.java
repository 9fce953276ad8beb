/*
 * Builds the document-path URI, whose `guid` query parameter carries the id as given, and reads
 * the id, path and guid columns from a cursor.
 */
package com.valnoro.android.storage.contentprovider;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class DocumentPathDataContract {
    /**
     * The id is not hashed, unlike the `key` values in the other contracts; for id "d1" the result
     * is `CONTENT_URI/document_path?guid=d1`.
     */
    public static final <T> Uri getContentUriForTask(String id) {
        return Uri.parse(ValnoRoDataContract.CONTENT_URI +"/document_path"+"?guid="+ id);
    }

    /**
     * The getters resolve columns by name, so the cursor's projection must include them.
     */
    public static class CursorHelper {

        public static long getId(Cursor cursor) {
            return cursor.getLong(cursor.getColumnIndex(DocumentPathColumns._ID));
        }

        public static String getDocumentPath(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentPathColumns.PATH));
        }

        public static String getDocumentGuid(Cursor cursor) {
            return cursor.getString(cursor.getColumnIndex(DocumentPathColumns.GUID));
        }
    }

    public interface DocumentPathColumns extends BaseColumns {
         final String GUID = "guid";
         final String PATH = "path";
    }
}
