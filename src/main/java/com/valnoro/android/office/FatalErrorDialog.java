/*
 * An ErrorDialog whose OK button finishes the Activity it was built with. The constructor's
 * Context is kept and cast to Activity on click, so it must be created with an Activity context or
 * the cast throws ClassCastException.
 */
package com.valnoro.android.office;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

public class FatalErrorDialog extends ErrorDialog implements DialogInterface.OnClickListener {
	
	private Context app;
	
	public FatalErrorDialog(Context context, int stringId) {
		super(context, stringId);
		this.app = context;
	}
	
	public FatalErrorDialog(Context context, String msg) {
		super(context, msg);
		this.app = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		((Activity)app).finish();
	}
}
