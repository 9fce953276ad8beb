/*
 * Holds the provider authority, the base content URI that every contract builds on, and a reset
 * request that goes through a ContentResolver delete.
 */
package com.valnoro.android.storage.contentprovider;

import android.content.Context;
import android.net.Uri;

public class ValnoRoDataContract {

	public static final String AUTHORITY = "com.valnoro.android.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public static final Uri getContentUriForReset() {

		return Uri.parse(CONTENT_URI+"/reset");
	}

	/**
	 * Returns true regardless of how many rows the delete reports.
	 */
	public static boolean resetContentProvider(Context context){
		context.getContentResolver().delete(ValnoRoDataContract.getContentUriForReset(), null, null);
		return true;
	}
}
