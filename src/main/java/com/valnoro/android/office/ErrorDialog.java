/*
 * A dialog titled "Office error" showing a message from either a string resource id or a literal
 * string, with one OK button. Both constructors register this object as that button's listener,
 * and its onClick does nothing here, so subclasses override onClick to act on OK.
 */
package com.valnoro.android.office;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ErrorDialog extends AlertDialog implements DialogInterface.OnClickListener {
	public ErrorDialog(Context context, int stringId) {
		super(context);
		setTitle("Office error");
		setMessage(context.getString(stringId));
		// Not cancelable, so the back key cannot close it and the OK button is the way out.
		setCancelable(false);
		setButton(context.getString(android.R.string.ok), this);
	}
	
	public ErrorDialog(Context context, String msg) {
		super(context);
		setTitle("Office error");
		setMessage(msg);
		setCancelable(false);
		setButton(context.getString(android.R.string.ok), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
