/*
 * Makes AsyncTask's protected publishProgress callable from outside the subclass through the
 * public updateProgress.
 */
package com.valnoro.android.utils;

import android.os.AsyncTask;

public abstract class ReportingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>{
	@SuppressWarnings("unchecked")
	public void updateProgress(Progress... progress){
		this.publishProgress(progress);
	}
}
