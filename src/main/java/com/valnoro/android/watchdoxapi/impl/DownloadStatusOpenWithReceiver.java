/*
 * DocumentDownloadHelper enables this receiver in place of DownloadStatusReceiver when isInMe is
 * true and isGoodBlockCopyFromApp is false, and disables it when an unfinished download is
 * cancelled. On completion it calls populateDownloadInfo with the broadcast's id, then maps the
 * extension of mDownloadLocalUri to a MIME type.
 */
package com.valnoro.android.watchdoxapi.impl;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import com.valnoro.android.WDLog;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;

/**
 * Receives DownloadManager completion broadcasts and opens the downloaded file
 * with a viewer matching its file extension.
 */
public class DownloadStatusOpenWithReceiver extends DownloadStatusReceiver {
    private static String TAG = DownloadStatusOpenWithReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        try {
            String mime;
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
                populateDownloadInfo(context, downloadId);
                WDLog.getLog().debug(getClass(), "Starting intent for id " + downloadId);
                // Example: a URI ending in /report.PDF gives ".pdf" and then "pdf"; with no
                // extension fileExt returns null, and the substring call throws into the catch, so
                // nothing opens.
                String fileExtFromURL = fileExt(mDownloadLocalUri.toString()).substring(1);
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtFromURL);

                Intent completedIntent = ContentUtils.getIntentForContentView(context, mDownloadLocalUri, mime);
                if (completedIntent != null) {
                    context.startActivity(completedIntent);
                }
            }
        } catch (Exception ex) {
            WDLog.getLog().printStackTrace(ex);
        }
    }
    /**
     * Example: a.b/report.Pdf%20x?v=1 loses its query, keeps the text from the last dot, is cut at
     * the percent sign and lowercased to .pdf; a.b/report gives null, because its only dot comes
     * before the last slash.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (url.lastIndexOf(".") <= url.lastIndexOf("/")) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }
    }
}
