package com.valnoro.android.activity.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base class for ViewModels of the app.
 */
open class BaseViewModel: ViewModel() {

    /**
     * Runs work in the manner of an AsyncTask, using coroutines in the viewModelScope.
     *
     * The parameter preExecute is an implementation of AsyncTask.onPreExecute()
     * The parameter doInBackground is an implementation of AsyncTask.doInBackground(Void...)
     * The parameter postExecute is an implementation of AsyncTask.onPostExecute(Result)
     *
     */
    fun executeAsAsyncTask(context: Context, preExecute: (() -> Unit)?, doInBackground: (Context) -> Any?, postExecute: ((Any?) -> Unit)?): Job {
        // The job is cancelled when the ViewModel is cleared, so any step not yet run is skipped
        // once the screen goes away.
        val job = viewModelScope.launch {

            // AsyncTask.onPreExecute() is run on the UI thread
            withContext(Dispatchers.Main) {
                preExecute?.invoke()
            }

            // AsyncTask.doInBackground(Void...) is run on background thread
            // then AsyncTask.onPostExecute(Result) is called - again on the UI thread.
            withContext(Dispatchers.IO) {
                // An exception thrown here ends the job, and postExecute is never called.
                val result: Any? =  doInBackground(context)

                withContext(Dispatchers.Main) {
                    // Still inside the IO block, so the job completes only after postExecute
                    // returns.
                    postExecute?.invoke(result)
                }
            }
        }

        return job
    }

}
