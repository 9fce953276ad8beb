package com.valnoro.android.activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.Toast;

import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRAF;
import com.valnoro.android.watchdoxapi.utils.ProgressReportingRandomAccessFile;

import java.io.File;
import java.io.FileNotFoundException;

public class FolderAndDocumentListActivity extends AbstractBaseListActivity implements ContentRefreshListener, AbsListView.OnScrollListener, GDStateListener, WifiReceiver.WifiStateReceiverListener {    

    private ProgressDialog mProgressDialog;

    private class CopyOriginalFileTask extends AsyncTask<Void, Long, Boolean> {

        FolderOrDocument mDocument;
        String mDestinationFilePath;
        ProgressReportingRAF outPutFile;

        public CopyOriginalFileTask(FolderOrDocument aDocument, String aDestinationFilePath) {
            this.mDocument = aDocument;
            this.mDestinationFilePath = aDestinationFilePath;
        }

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog; the background copy reports progress through publishProgress
            // instead.
            mProgressDialog = ProgressDialog.show(FolderAndDocumentListActivity.this,
                    getString(R.string.copy_original_document),
                    getString(R.string.please_wait), true);
            // Cancelling the dialog aborts the running copy
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling before doInBackground has created the output file leaves nothing
                    // to abort; the copy then starts anyway.
                    if (outPutFile != null) {
                        outPutFile.cancelOperation();
                    }
                }
            });
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            final File originalFileToOpen = new File(mDestinationFilePath);
            LogConfig.logCacheDoc(false ,
                    "CopyOriginalFileTask.doInBackground() :: FILE TO copy : " + originalFileToOpen);
            boolean fileCopied = false;
            // A FileNotFoundException leaves fileCopied false, so onPostExecute shows the failure
            // toast instead of opening the file.
            try {                    
               outPutFile = new ProgressReportingRandomAccessFile(mDocument.getGuid(), originalFileToOpen,
                        new ProgressReportingRAF.FileProgressListener() {
                            @Override
                            public void onProgress(String docGuid, long mb) {
                                // Runs on the copying thread; publishProgress hands each value to
                                // onProgressUpdate on the UI thread.
                                publishProgress(mb);
                            }
                        });
                fileCopied = SecureStorageManager.copyOriginalDocument(FolderAndDocumentListActivity.this,
                        getValnoRoAPIClient().getAccount(), mDocument, outPutFile);
                if(fileCopied) {
                    // A copy that reported success still counts as failed if the dialog was
                    // cancelled meanwhile, so a partial file is never opened.
                    fileCopied = !outPutFile.isOperationCancelled();
                }
            } catch (FileNotFoundException e) {
                WDLog.getLog().printStackTrace(e);
            }
            return fileCopied;
        }
        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if(result.booleanValue()) {
                OpenOriginalFile(mDestinationFilePath);
            }
            else {
                Toast.makeText(FolderAndDocumentListActivity.this, getString(R.string.open_original_doc_failed), Toast.LENGTH_LONG)
                        .show();
            }
        }

        /**
         * Re-shows the hidden dialog only while the copy is still running; a finished or pending
         * task leaves it untouched.
         */
        public void resume(){
            if(mProgressDialog !=null && (this.getStatus() == Status.RUNNING) && !mProgressDialog.isShowing())
                mProgressDialog.show();
        }

        /**
         * Hides rather than dismisses, so resume() can show the same dialog again while the copy
         * continues.
         */
        public void pause(){
            if(mProgressDialog !=null && (this.getStatus() == Status.RUNNING) && mProgressDialog.isShowing())
                mProgressDialog.hide();
        }
    }    

    private class FetchFileNameTask extends AsyncTask<Void, Void, String> {

        FolderOrDocument mDocument;

        public FetchFileNameTask(FolderOrDocument aDocument) {
            this.mDocument = aDocument;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // The cache lookup runs off the UI thread.
            String fileToOpen = getFilePathIfCached(mDocument);
            LogConfig.logCacheDoc(false ,"FetchFileNameTask.doInBackground :: FILE TO OPEN : " + fileToOpen);
            return fileToOpen;
        }

        @Override
        protected void onPostExecute(String aFileToOpen) {
            // A null or empty path means no cached copy, so nothing is opened and no message is
            // shown.
            if(!TextUtils.isEmpty(aFileToOpen)) {
                openOfflineFile(mDocument, aFileToOpen);
            }
            super.onPostExecute(aFileToOpen);
        }        
    }
}
