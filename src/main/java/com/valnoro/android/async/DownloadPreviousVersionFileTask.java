/*
 * Downloads one earlier version of a document to a given path in the background and reports
 * failure to the user. doInBackground first reads the document's license: if it requires a PIN and
 * no passcode is set, it flags mErrorPasscode and stops. Otherwise it gets a web-only API client,
 * copies the version stream into a secure-storage output stream and returns true. onPostExecute
 * dismisses the progress dialog and, on failure, either routes to passcode handling or shows a
 * non-cancelable error dialog; success shows nothing more.
 */
package com.valnoro.android.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.security.SecurityUtils;
import com.valnoro.android.storage.SecureStorageUtils;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.utils.LogConfig;
import com.valnoro.android.watchdoxapi.utils.StorageUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.enums.DownloadTypes;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadPreviousVersionFileTask extends AsyncTask<Void, Void, Boolean> {

    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private WDFile mDocument;
    private ValnoRoAPIClient mAPIClient;
    private String mVersionUuid;
    private DownloadTypes mDownloadType;
    private String mDestinationFilePath;
    /**
     * Written on the worker thread and read in onPostExecute to tell a missing passcode apart from
     * every other failure.
     */
    private boolean mErrorPasscode = false;

    public DownloadPreviousVersionFileTask(Activity activity, WDFile document, String versionUuid, DownloadTypes downloadType, String destinationFilePath, ValnoRoAPIClient apiClient, ProgressDialog dialog) {
        mActivity = activity;
        mDocument = document;
        mVersionUuid = versionUuid;
        mDownloadType = downloadType;
        mDestinationFilePath = destinationFilePath;
        mAPIClient = apiClient;
        mProgressDialog = dialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The returned dialog replaces the one from the constructor and is the one onPostExecute
        // dismisses.
        mProgressDialog = FolderAndDocumentListActivity.startProgressDialog(R.string.download_dialog_title, mProgressDialog, mActivity, false, this);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // A PIN-protected document needs a passcode set in the app before any bytes are
            // written.
            if (SecurityUtils.getUserLicense(mAPIClient, mDocument.getGuid()).isPinRequired(mActivity) && !ValnoRoAccountManager.isPasscodeSet(mActivity)) {
                mErrorPasscode = true;
                return false;
            }
        } catch (Exception e) {
            LogConfig.logViewDoc(true, "Error obtaining license");
            WDLog.getLog().printStackTrace(e);
            return false;
        }
        ValnoRoApiClient apiClient;
        try {
            apiClient = ValnoRoComponentManager.getValnoRoApiManager(mActivity, mAPIClient.getAccount()).getWebOnlyApiClient();
        } catch (ValnoroSDKException e) {
            LogConfig.logViewDoc(true, "Error in SDK Init");
            WDLog.getLog().printStackTrace(e);
            return false;
        }
        OutputStream out = null;
        InputStream in = null;
        try {
            out = SecureStorageUtils.createOutputStream(false, mDestinationFilePath);
            in = apiClient.downloadSingleDocument(mDocument.getGuid(), mVersionUuid, mDownloadType);
            StorageUtils.copy(in, out);
            // Each stream is set to null after closing, so closeQuietly in the finally block acts
            // only on streams left open by an exception.
            in.close();
            in = null;
            out.close();
            out = null;
            return Boolean.TRUE;
        } catch (ValnoroSDKException e) {
            LogConfig.logViewDoc(true, "Error downloading previous version of file");
            WDLog.getLog().printStackTrace(e);
            return false;
        } catch (IOException e) {
            LogConfig.logViewDoc(true, "Error saving previous version of file");
            WDLog.getLog().printStackTrace(e);
            return false;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        mProgressDialog.dismiss();
        if (!success) {
            if (mErrorPasscode) {
                CommonExceptionHandler.handleError(mActivity, ResultCode.PASSCODE_REQUIRED, null, false);
            } else {
                // The dialog is non-cancelable, so the user must press the neutral OK button,
                // which only dismisses it.
                final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                alertDialog.setCancelable(false);
                alertDialog.setMessage(mActivity.getString(R.string.so_error_loading_document));
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, mActivity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        }
    }
}
