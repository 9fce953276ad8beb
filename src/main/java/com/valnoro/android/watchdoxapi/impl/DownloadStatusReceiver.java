/*
 * Reacts to system download broadcasts. On completion it looks up the download's row through
 * DownloadManager, stores the status, title, local URI and media type in instance fields, and
 * posts a notification whose tap opens the file or the system downloads screen.
 * populateDownloadInfo must run before postDownloadStatusNotification, because the latter reads
 * those fields rather than parameters. A click on the system download notification opens the
 * downloads list directly.
 */
package com.valnoro.android.watchdoxapi.impl;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.valnoro.android.sdk.R;
import com.valnoro.android.watchdoxapi.utils.ContentUtils;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadStatusReceiver extends BroadcastReceiver {

	BroadcastReceiver broadcastReceiver;
	
	/**
	 * Set only for successful downloads, so a later failed download leaves the earlier value here;
	 * getIntentForContent ignores it because it reads it only on a successful status.
	 */
	protected Uri mDownloadLocalUri;
	protected String mMediaType;
	protected int mDownloadStatus;
	/**
	 * Written by populateDownloadInfo: true means no row matched or the lookup threw, and in that
	 * case no notification is posted.
	 */
	protected boolean isDownloadInfoMissing;
	private String mDownloadTitle;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // The default 0 is used when the extra is absent, and it then goes through the same
            // query; if no row matches, the notification is skipped.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            populateDownloadInfo(context, downloadId);
            if (!isDownloadInfoMissing) {
                postDownloadStatusNotification(context, mDownloadStatus, downloadId);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			Intent viewDownloadIntent = getIntentForDownloadManager();
			context.startActivity(viewDownloadIntent);
		}
	}

    /**
     * Builds the tap target first, then picks the text from downloadStatus. Any status other than
     * STATUS_SUCCESSFUL, including a running or paused one, gets the failure message, and
     * downloadId is passed on to NotificationUtils along with the title.
     */
    private void postDownloadStatusNotification(Context context, int downloadStatus, long downloadId) {
        Intent intent = getIntentForContent(context, downloadId, downloadStatus, mDownloadLocalUri, mMediaType);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        String title = mDownloadTitle;
        String msg = downloadStatus == DownloadManager.STATUS_SUCCESSFUL ? context.getString(R.string.download_successful_notification):context.getString(R.string.download_failure_notification);
        NotificationUtils.notifyDownloadCompletion(context, downloadId, title, msg, pendingIntent);
    }

    /**
     * Falls back to the downloads screen in two cases: the download did not succeed or its file
     * cannot be opened, or ContentUtils returns null for this URI and media type. Example: a
     * STATUS_FAILED download never reaches ContentUtils and yields ACTION_VIEW_DOWNLOADS.
     */
    protected Intent getIntentForContent(Context context, long downloadId, int downloadStatus, Uri downloadLocalUri,
            String mediaType) {
        Intent intent = null;
        if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL && checkURIExist(context, downloadLocalUri)) {
            intent = ContentUtils.getIntentForContentView(context, downloadLocalUri, mediaType);
        }
        if (intent == null) {
            intent = getIntentForDownloadManager();
        }
        return intent;
    }

    /**
     * Probes by opening a read descriptor through the ContentResolver and closing it at once; only
     * a FileNotFoundException from the open gives false, and an IOException still counts as
     * existing.
     */
    protected boolean checkURIExist(Context context, Uri downloadLocalUri) {
        
        try {
            ContentResolver cr = context.getContentResolver();
            ParcelFileDescriptor pfd = cr.openFileDescriptor(downloadLocalUri, "r");
            pfd.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException ignore) {
        }
        return true;
    }

    protected Intent getIntentForDownloadManager() {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
        // Context rather than from an Activity.
        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
	
	/**
	 * Copies status and title into the fields, plus local URI and media type for successful
	 * downloads, and sets isDownloadInfoMissing when no row matches. An exception abandons the
	 * fill and sets isDownloadInfoMissing. The cursor is closed in every case.
	 */
	@TargetApi(9)
	protected void populateDownloadInfo(Context context, long downloadId){
		Cursor cursor = null;
		try{
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);   
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);  
			cursor = manager.query(query);  
			// moveToFirst is false for an empty cursor, which is how an unknown id turns into
			// missing info; the filter on one id means only the first row is read.
			if(cursor != null && cursor.moveToFirst()){
				int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);  
				// Status is read before the other columns so the success branch can decide whether
				// the URI and media type are read at all.
				mDownloadStatus = cursor.getInt(columnIndex);
				if(mDownloadStatus == DownloadManager.STATUS_SUCCESSFUL){
					String uriString = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));					
					mDownloadLocalUri = Uri.parse(uriString);
					mMediaType = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE));
				}
				mDownloadTitle = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE));
				isDownloadInfoMissing = false;
			}else{
				isDownloadInfoMissing = true;
			}
		}catch(Exception e){
			isDownloadInfoMissing = true;
			return;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
}
