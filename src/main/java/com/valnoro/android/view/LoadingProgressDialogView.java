/*
 * Shows a LoadingProgressView inside a dialog and ties the dialog's lifetime to an AsyncTask. The
 * set methods only forward their arguments to the progress view.
 */
package com.valnoro.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.valnoro.android.R;

public class LoadingProgressDialogView extends Dialog {

	LoadingProgressView mProgressView;
	AsyncTask<Void, String, Void> mAsyncTask;
	
	public LoadingProgressDialogView(Context context, 
		        Drawable icon, String title, long totalSize, long currentSize,
		        AsyncTask<Void, String, Void> asyncTask) {
		super(context, R.style.Theme_AppCompat_Light);
		mProgressView = new LoadingProgressView(context);
		
		mProgressView.setDetails(icon, title, totalSize, currentSize);
		setContentView(mProgressView);
		mAsyncTask = asyncTask;
		// Dismissing the dialog, whether from code or by the user, cancels the task with
		// interruption, so a worker blocked in I/O is interrupted; a null task is allowed and
		// skipped.
		setOnDismissListener(new CleanUpOnDismissListener());
	}
	
	public void setPreLoadingProgress(String titleToDisplay){
		mProgressView.startPreLoadingProgress(titleToDisplay);
	}
	
	public void setPostLoadingProgress(String titleToDisplay){
		mProgressView.startPostLoadingProgress(null, null, titleToDisplay);
	}
	
	public void setProgress(String icon, int currentSize, String speedString){
		mProgressView.setProgress(icon, currentSize, speedString, false);
	}
	
	private class CleanUpOnDismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if(mAsyncTask != null){
				mAsyncTask.cancel(true);
			}
		}
		
	}

}
