/*
 * Runs one download of a document's original file off the UI thread, then hands its progress
 * tracking to a follow-up task. onPreExecute shows a progress dialog. doInBackground checks that
 * the document still exists, chooses a destination path and asks the API client to start the
 * download. onPostExecute turns the returned IdAndResultCode into error handling or, on SUCCESS,
 * starts a DownloadProgressManagerTask with the download id, size and destination path. The
 * destination path and the insufficient-memory flag are written on the worker thread and read
 * afterwards in onPostExecute; pause and resume hide or show the dialog, and an open-with download
 * is cancelled outright.
 */
package com.valnoro.android.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.common.ErrorCodes;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.exceptions.ValnoRoAccountException;
import com.valnoro.android.exceptions.ValnoroNetworkException;
import com.valnoro.android.exceptions.ValnoroServerException;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.impl.DocumentDownloadHelper;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.good.GDUtils;

import java.io.File;

/**
 * Async task that runs the download of the original file on the API Client.
 */
public class DownloadOriginalFileTask extends AsyncTask<Void, Void, IdAndResultCode> implements PausableTaskInterface {

    protected static final String TAG = "DownloadOriginalFileTask";
    protected final FolderOrDocument mDocument;
    /**
     * Set in startOriginalFileDownload on the worker thread and passed to the progress task in
     * onPostExecute; it stays null if the task returns before a path is chosen.
     */
    private String mDestinationFilePath;
    /**
     * Assigned only in onPostExecute from the result; it holds -1 when the download could not be
     * started.
     */
    private long mDownloadId;
    /**
     * Set only when the download directory still does not exist after mkdirs; onPostExecute pairs
     * it with ResultCode.UNKNOWN to show the insufficient-memory toast.
     */
    private boolean isInsufficientMemory = false;
    /**
     * Public and changeable through setOpenWith; it picks the dialog title, decides whether pause
     * cancels the task, and decides whether the dialog stays up after the download starts.
     */
    public boolean mOpenWith;
    /**
     * the dialog which is shown on task execution
     */
    protected ProgressDialog mProgressDialog;
    protected Activity mCallingActivity;
    protected ValnoRoAPIClient mApiClient;
    /**
     * When true, onPostExecute does not finish the calling activity even if no workspaces are
     * loaded.
     */
    private boolean mIsExchange;

    public DownloadOriginalFileTask(FolderOrDocument document, boolean openWith, ProgressDialog progressDialog,
                                    Activity callingActivity, ValnoRoAPIClient apiClient, boolean isExchange) {
        mDocument = document;
        this.mOpenWith = openWith;
        mProgressDialog = progressDialog;
        mCallingActivity = callingActivity;
        mApiClient = apiClient;
        mIsExchange = isExchange;
    }

    @Override
    public void resume() {
        // The dialog is shown again only while the task runs and only for an ordinary download; an
        // open-with dialog is dismissed instead.
        if (mProgressDialog != null && getStatus() == Status.RUNNING && !mProgressDialog.isShowing() && !mOpenWith) {
            mProgressDialog.show();
        } else if(mOpenWith){
            mProgressDialog.dismiss();
        }

    }

    @Override
    public void pause() {
        // An open-with download cannot be resumed. Pausing dismisses the dialog, removes the
        // download manager entry and cancels the task, interrupting the worker. While the task
        // runs, mDownloadId is not filled yet: onCancelled removes the download the worker started.
        if (mOpenWith) {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            DocumentDownloadHelper.removeUsingDownloadManager(mCallingActivity, mDownloadId);
            cancel(true);
            return;
        }
        if (mProgressDialog != null && getStatus() == Status.RUNNING && mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // startProgressDialog may reuse or replace the dialog from the constructor, so the field
        // is overwritten with the one every later step dismisses.
        mProgressDialog = FolderAndDocumentListActivity.startProgressDialog(
                mOpenWith ? R.string.open_with_processing_title : R.string.download_dialog_title,
                mProgressDialog, mCallingActivity, mOpenWith, this);
    }

    @Override
    protected IdAndResultCode doInBackground(Void... dummy) {
        return startOriginalFileDownload(mCallingActivity, mDocument, mOpenWith);
    }

    @Override
    protected void onPostExecute(IdAndResultCode idAndResultCode) {
        super.onPostExecute(idAndResultCode);

        mDownloadId = idAndResultCode.downloadId;

        ResultCode resultCode = idAndResultCode.resultCode;

        // An ordinary download dismisses its dialog once the download has started. An open-with
        // dialog stays up unless the GDUtils check on the activity returns true, in which case it
        // is dismissed as well.
        if ((mProgressDialog != null && mProgressDialog.isShowing() && !mOpenWith) || GDUtils.isGoodBlockCopyFromApp(mCallingActivity)) {
            mProgressDialog.dismiss();
        }

        // A null code skips all error handling below and also never starts the progress task.
        if (resultCode != null && resultCode != ResultCode.SUCCESS) {
            if (resultCode == ResultCode.PASSCODE_REQUIRED) {
                mProgressDialog.dismiss();
                // A null return from handleError ends handling here; a non-null return lets
                // execution fall through to the workspace check below.
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.PASSCODE_REQUIRED, null, false) == null)
                    return;
            }
            if (resultCode == ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE) {
                mProgressDialog.dismiss();
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.DOCUMENT_NO_THIRD_PARTY_APP_FOR_FILE_TYPE,
                        null) == null)
                    return;
            } else if (resultCode == ResultCode.SERVER_ERROR) {
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.SERVER_ERROR, null) == null)
                    return;
            } else if (resultCode == ResultCode.NETWORK_ERROR) {
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.NETWORK_ERROR, null) == null)
                    return;
            } else if (resultCode == ResultCode.DOCUMENT_NOT_FOUND) {
                if (CommonExceptionHandler.handleError(mCallingActivity, ResultCode.DOCUMENT_NOT_FOUND, null, false) == null)
                    return;
            } else if (resultCode == ResultCode.ACCOUNT_ERROR) {
                // An account error always returns after the invalid-account handling, so the
                // activity is not finished here and no progress task starts.
                CommonExceptionHandler.handleInvalidAccount(mCallingActivity, mApiClient.getAccount());
                return;
            } else if (resultCode == ResultCode.UNKNOWN && isInsufficientMemory) {
                Toast.makeText(mCallingActivity, mCallingActivity.getText(R.string.download_fail_due_to_insufficient_memory), Toast.LENGTH_LONG).show();
            }
        }

        //close the activity if no workspaces are returned
        if (ValnoroSingleton.getAllWorkspaces() == null && !mIsExchange) {
            // Skips a null activity or one that is already finishing.
            if (mCallingActivity != null && !mCallingActivity.isFinishing()) {
                mCallingActivity.finish();
            }
        }

        // Start download in Progress asyncTask only on success
        if ((null != resultCode) && (resultCode == ResultCode.SUCCESS)) {
            // The progress task polls the download manager by this id and scales percentages by
            // the document's download size. For example, 1,250,000 of 5,000,000 bytes shows 25%.
            DownloadProgressManagerTask updateProgressTask = new DownloadProgressManagerTask(mDownloadId, mCallingActivity, mDocument.getDownloadSize(), mDestinationFilePath);
            updateProgressTask.execute();
        }
    }

    @Override
    protected void onCancelled(IdAndResultCode idAndResultCode) {
        super.onCancelled(idAndResultCode);
        // The result is whatever doInBackground returned before cancellation took effect; its id,
        // or -1 when starting failed, is removed from the download manager.
        if (idAndResultCode != null) {
            DocumentDownloadHelper.removeUsingDownloadManager(mCallingActivity, idAndResultCode.downloadId);
        }
    }

    /**
     * Returns DOCUMENT_NOT_FOUND, UNKNOWN, SUCCESS, NETWORK_ERROR, SERVER_ERROR or the account
     * exception's own code; the id is -1 in every case but SUCCESS.
     */
    private IdAndResultCode startOriginalFileDownload(Context context, FolderOrDocument document, boolean openWith) {
        // verify document still exists on server
        try {
            ValnoRoComponentManager.getValnoRoApiManager().getWebOnlyApiClient().getDocumentInfo(document.getGuid());
        } catch (ValnoroSDKException e) {
            // Only the not-found and invalid-path codes stop the task; any other SDK error from
            // this existence check is ignored and the download is still attempted.
            if (e.getErrorCode() == ErrorCodes.DOCUMENT_NOT_FOUND || e.getErrorCode() == ErrorCodes.TRANSIENT_WORKSPACE_INVALID_PATH) {
                return new IdAndResultCode(ResultCode.DOCUMENT_NOT_FOUND, -1);
            }
        }
        // This is the app-specific external Downloads folder; mkdirs below creates it when it is
        // absent.
        String downloadFolderPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
        File downloadedFileDirectory = new File(downloadFolderPath);
        if (!downloadedFileDirectory.exists() || !downloadedFileDirectory.isDirectory()) {
            downloadedFileDirectory.mkdirs();
        }
        // in case we failed to create the download directory, check again before download
        if (downloadedFileDirectory.exists()) {
            // The secure storage path takes precedence; the Downloads folder plus the file name is
            // only a fallback for when it is null or empty.
            mDestinationFilePath = SecureStorageManager.getDocumentPath(mCallingActivity, FolderAndDocumentListActivity.getWorkspaceName(document, mCallingActivity, mApiClient.getAccount()), document);
            if (TextUtils.isEmpty(mDestinationFilePath)) {
                mDestinationFilePath = downloadFolderPath + File.separator + document.getFilename();
            }
        } else {
            // A directory that still does not exist is reported as insufficient memory, through
            // the flag plus UNKNOWN.
            isInsufficientMemory = true;
            return new IdAndResultCode(ResultCode.UNKNOWN, -1);
        }
        // start downloading the original file
        try {
            // The returned id belongs to the download manager; onPostExecute stores it and the
            // progress task queries by it.
            long downloadID = mApiClient.startDownloadOriginalDocument(document, mDestinationFilePath, null, openWith);
            return new IdAndResultCode(ResultCode.SUCCESS, downloadID);
        } catch (ValnoroNetworkException e) {
            return new IdAndResultCode(ResultCode.NETWORK_ERROR, -1);
        } catch (ValnoRoAccountException e) {
            return new IdAndResultCode(e.getResultCode(), -1);
        } catch (ValnoroServerException e) {
            return new IdAndResultCode(ResultCode.SERVER_ERROR, -1);
        }
    }

    /**
     * Starts a new task unless the given one is still running, in which case it returns null and
     * starts nothing; callers keep the returned task to pass in next time.
     */
    public static DownloadOriginalFileTask downloadAndOpenWith(PausableTaskInterface downloadAndOpenWithTask, FolderOrDocument document, ProgressDialog
            progressDialog, Activity callingActivity, ValnoRoAPIClient apiClient, boolean mIsExchange, boolean openWith) {
        // Only RUNNING blocks a new task; a pending or finished task is simply replaced.
        if (downloadAndOpenWithTask != null && downloadAndOpenWithTask.getStatus() == AsyncTask.Status.RUNNING) {
            return null;
        }
        downloadAndOpenWithTask = new DownloadOriginalFileTask(document, openWith, progressDialog, callingActivity, apiClient, mIsExchange);
        downloadAndOpenWithTask.execute();
        return (DownloadOriginalFileTask) downloadAndOpenWithTask;
    }

    @Override
    public boolean getOpenWith() {
        return mOpenWith;
    }

    @Override
    public void setOpenWith(boolean openWith) {
        this.mOpenWith = openWith;
    }

}
