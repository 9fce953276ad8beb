/*
 * Stores a document's file path by inserting a guid and path row through the ContentResolver.
 */
package com.valnoro.android.storage.contentprovider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public class DocumentPathHelper {



    /**
     * The document id goes both into the inserted values and into the URI's `guid` parameter. The
     * method returns true only when insert returns a non-null Uri.
     */
    public static boolean insertDocumentPath(Context context, String documentId,
                                             String path) {
        ContentValues contentValues = new ContentValues();

        boolean result = false;
        contentValues.put(DocumentPathDataContract.DocumentPathColumns.GUID, documentId);
        contentValues.put(DocumentPathDataContract.DocumentPathColumns.PATH,
                path);
        Uri contentUri = DocumentPathDataContract.getContentUriForTask(documentId);
        long lAffectedRows;
        Uri newUri = context.getContentResolver().insert(contentUri, contentValues);

        // A non-null Uri counts as one affected row and null as zero; only that count decides the
        // result.
        lAffectedRows = newUri != null ? 1 : 0;

        if(lAffectedRows > 0) {
            result = true;
        }


        return result;
    }
}
