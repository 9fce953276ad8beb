/*
 * Turns the result intent of a file picker into upload targets and hands them to the list
 * activity. Content Uris with an authority are copied into the app cache dir and replaced by file
 * Uris; other Uris are kept as they are. onPreExecute shows a spinner, doInBackground builds
 * mUploadObject as either one Uri or an ArrayList of Uris, and onPostExecute validates file names
 * before passing the result to the activity. mUploadObject is the state shared between the
 * background step and the main-thread step. If the intent is null the task cancels itself before
 * any dialog is created.
 */
package com.valnoro.android.async;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.OpenableColumns;

import com.valnoro.android.R;
import com.valnoro.android.WDLog;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoroUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PrepareFilesForUploadTask extends AsyncTask<String, String, Boolean> {
    private ProgressDialog mSpinner;

    private AbstractBaseListActivity mActivity;
    private Intent mData;
    private AbstractBaseListActivity.FolderSelectionMode mFolderSelectionMode;
    /**
     * Holds either a single Uri (single pick) or an ArrayList<Uri> (clip data); it stays null when
     * the intent carried neither.
     */
    private Object mUploadObject;

    public PrepareFilesForUploadTask(AbstractBaseListActivity activity, Intent data, AbstractBaseListActivity.FolderSelectionMode folderSelectionMode) {
        mActivity = activity;
        mData = data;
        mFolderSelectionMode = folderSelectionMode;
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here means AsyncTask calls onCancelled instead of onPostExecute, so the
        // spinner that is never created is never dismissed.
        if(mData == null){
            cancel(true);
            return;
        }

        super.onPreExecute();
        mSpinner = new ProgressDialog(mActivity);
        Resources res = mActivity.getResources();
        String loadingTitle = res.getString(R.string.loadingdata);
        String loadingMessage = res.getString(R.string.loading);
        mSpinner.setTitle(loadingTitle);
        mSpinner.setMessage(loadingMessage);
        mSpinner.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
        mSpinner.setCancelable(false);
        mSpinner.show();
    }

    @SuppressLint("NewApi")
    @Override
    protected Boolean doInBackground(String... params) {
        if(mData == null || isCancelled()){
            cancel(true);
            return false;
        }
        final ClipData clip = mData.getClipData();
        // When clip data is present it wins over getData, even if both are set.
        boolean multipleFiles = (clip != null);

        if(mData.getData() != null && !multipleFiles){
            Uri fromUri = mData.getData();
            Uri fixedUri = getDocumentUrlWithAuthority(fromUri); //if it is a document with 'content' scheme, it will be handled here
            // A null fixedUri (no authority, or the copy failed) falls back to the Uri exactly as
            // the picker gave it.
            mUploadObject = fixedUri != null ? fixedUri : fromUri; //if fixedUri is null mUploadObject will be fromUri
        }else if(multipleFiles) {
            boolean httpLinkFound = false;
            ArrayList<Uri> uploadObjects = new ArrayList<>();
            for(int i=0; i<mData.getClipData().getItemCount(); i++){
                String item = clip.getItemAt(i).toString();
                Uri fromUri = clip.getItemAt(i).getUri();
                // Items without a Uri are skipped, but their text is still checked for links
                // below.
                Uri fixedUri = fromUri != null ? getDocumentUrlWithAuthority(fromUri) : null;//if it is a document with 'content' scheme, it will be handled here
                if(fixedUri != null)
                    fromUri = fixedUri;
                if(fromUri != null)
                    uploadObjects.add(fromUri);

                // A percent-encoded http or https prefix in any single item fails the whole batch,
                // so no upload object is set.
                if(item.contains("https%3A%2F%2F") || item.contains("http%3A%2F%2F"))
                    httpLinkFound = true;
            }

            if(httpLinkFound == true)
                return false;

            mUploadObject = uploadObjects;
        }

        // Only null counts as failure; a clip with zero items gives an empty list and true, which
        // checkFileNames then rejects with the filename error.
        boolean checkFilesFinished = mUploadObject != null;
        return checkFilesFinished;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // After cancellation there is no spinner to dismiss.
        if(isCancelled()) return;
        mSpinner.dismiss();

        if(result == true){
            boolean fileNameOK = checkFileNames(mUploadObject);
            if(!fileNameOK) {
                CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.open_in_error_unable_to_open_title), mActivity.getString(R.string.upload_error_filename));
                return;
            }

            // The activity gets the upload object before it is told preparation is done.
            mActivity.setFolderSelectionMode(mFolderSelectionMode, mUploadObject);
            mActivity.prepareFilesForUploadFinished(mFolderSelectionMode);
        }
        if(result == false){
            CommonExceptionHandler.showMessageDialog(mActivity, mActivity.getString(R.string.open_in_error_unable_to_open_title), mActivity.getString(R.string.open_in_error_unable_to_open_message));
        }
    }

    /**
     * For a single Uri it returns whether the last path segment is an acceptable name. For a list
     * it drops every Uri with an unacceptable name from that same list, so the activity later
     * receives only the good ones, and returns true if any remain. Example: a.pdf and one bad name
     * gives a list holding only a.pdf, and true; only bad names gives an empty list and false.
     */
    private boolean checkFileNames(Object object){
        if(mUploadObject instanceof Uri){
            File f = new File(((Uri) object).getPath());
            return ValnoroUtils.fileNameIsOK(f.getName());
        }else {
            ArrayList<Uri> uriArrayList = (ArrayList<Uri>) object;
            boolean hasAtLeastOneOK = false;
            ArrayList<Uri> illegalFileNamesList = new ArrayList<>();
            for (Uri uri : uriArrayList) {
                File f = new File(uri.getPath());
                if(ValnoroUtils.fileNameIsOK(f.getName())) {
                    hasAtLeastOneOK = true;
                }else{
                    illegalFileNamesList.add(uri);
                }
            }

            if (illegalFileNamesList.isEmpty())
                return hasAtLeastOneOK;
            else{
                uriArrayList.removeAll(illegalFileNamesList);
                if(!uriArrayList.isEmpty())
                    return true;
            }
            return hasAtLeastOneOK;
        }
    }

    /**
     * Copies the document behind a content Uri into the cache dir under its display name and
     * returns the new file Uri. It returns null when the Uri has no authority or when opening,
     * reading or writing throws.
     */
    public Uri getDocumentUrlWithAuthority(Uri url) {

        // Without an authority there is no provider to ask for the name or type.
        if(url.getAuthority() == null) //plain intents won't send content meta data
            return null;

        InputStream inStream = null;

        try {
            inStream = mActivity.getContentResolver().openInputStream(url);
            String mimeType = mActivity.getContentResolver().getType(url);

            String fileName = null;
            Cursor returnCursor = null;
            try {
                // Any exception while querying or reading the display name column leaves fileName
                // null, so a timestamp name is used instead.
                returnCursor =
                        mActivity.getContentResolver().query(url, null, null, null, null);
                /*
                 * Get the column index of the display name in the Cursor,
                 * move to the first row in the Cursor and read it.
                 */
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                fileName = returnCursor.getString(nameIndex);
            } catch (Exception ex) {
                //file name stays unknown
            } finally {
                // The cursor is closed whether or not the name was read.
                if(returnCursor != null)
                    returnCursor.close();
            }

            // The input stream is not closed by this call; the finally block below closes it.
            return writeToTempAndGetPathUri(mActivity, inStream, mimeType,fileName);

        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
            return null;

        } finally {
            try {
                inStream.close();
            } catch (Exception e) {
                WDLog.getLog().printStackTrace(e);
            }
        }
    }

    /**
     * Writes the stream into the cache dir and returns a file Uri for it. Two documents with the
     * same display name map to the same path, so the later one replaces the earlier. The stream is
     * left open for the caller to close.
     */
    public static Uri writeToTempAndGetPathUri(Context context, InputStream in, String mimeType, String fileName) throws IOException
    {
        if(fileName == null){
            // The fallback name follows year_month_day_hour_minute_second and has no extension
            // until one is added from the mime type.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
            fileName = sdf.format(new Date());
        }

        // keep only the last path segment so the file stays inside the cache dir
        fileName = new File(fileName).getName();

        // Adds an extension only when the name has none.
        fileName = makeSureFileHasExtension(mimeType, fileName);

        String tempFileName = context.getCacheDir() + "/" +  fileName;
        File tempFile = new File(tempFileName);
        // Deleting first makes sure no bytes from an older file of the same name remain.
        if(tempFile.exists())
            tempFile.delete();

        tempFile.createNewFile();
        OutputStream out = new FileOutputStream(tempFileName);

        try {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }

            out.flush();
        } finally {
            // The output stream closes even if a read or write throws; the exception still
            // propagates to the caller.
            out.close();
        }

        Uri uri = Uri.fromFile(tempFile);
        return uri;
    }


    /**
     * Any dot in the name counts as an extension, so the mime type is then ignored. Otherwise
     * every check runs in order and a later match overwrites an earlier one. Example: "report"
     * with application/pdf gives "report.pdf".
     */
    private static String makeSureFileHasExtension(String mimeType, String fileName) {

        if(fileName.contains("."))
            return fileName;

        String fileExt = null;

        String loweredMimeType = mimeType.toLowerCase();
        if(loweredMimeType.contains("pdf")){
            fileExt = ".pdf";
        }

        if (loweredMimeType.contains("msword")) {
            fileExt = ".doc";
        }

        // Word document
        if (loweredMimeType.contains("officedocument.wordprocessingml.document")) {
            fileExt = ".docx";
        }

        // Excel file
        if (loweredMimeType.contains("ms-excel")) {
            fileExt = ".xls";
        }

        // Excel file
        if (loweredMimeType.contains("openxmlformats-officedocument.spreadsheetml.sheet")) {
            fileExt = ".xlsx";
        }

        if (loweredMimeType.contains("vnd.ms-powerpoint")) {
            fileExt = ".ppt";
        }

        // Power Point file
        if (loweredMimeType.contains("openxmlformats-officedocument.presentationml.presentation")) {
            fileExt = ".pptx";
        }

        // An unrecognised mime type leaves the name unchanged.
        if(fileExt == null)
            return fileName;
        return fileName + fileExt;
    }

}
