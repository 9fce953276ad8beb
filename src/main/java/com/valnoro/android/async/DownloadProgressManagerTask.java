/*
 * Polls Android's DownloadManager for one download id and mirrors its progress in a notification.
 * The constructor clears the shared document-download notification and builds a query filtered by
 * the id. doInBackground reads bytes downloaded and status in a loop and publishes each byte
 * count; onProgressUpdate turns it into a percentage of the expected total and posts a
 * notification keyed by the download id. onPostExecute removes both notifications, and the result
 * is the last status read, or 0 if the download was never found.
 */
package com.valnoro.android.async;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.valnoro.android.R;
import com.valnoro.android.watchdoxapi.utils.NotificationUtils;

public class DownloadProgressManagerTask extends AsyncTask<Void, Integer, Integer> {

    private static final String TAG = "UpdateProgressTask";
    /**
     * This is the expected size given by the caller; it is both the loop's upper bound and the
     * divisor for the percentage.
     */
    long mTotalBytes;
    Context mcontext;
    private long mdownloadID;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    private String mDestinationFilePath;
    DownloadManager mDownloadManager;
    DownloadManager.Query mQuery;


    public DownloadProgressManagerTask(long downloadID, Context context, long totalByte, String DestinationFilePath) {
        mTotalBytes = totalByte;
        mcontext = context;
        notificationManager = (NotificationManager) mcontext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID);
        mDestinationFilePath = DestinationFilePath;
        mdownloadID = downloadID;
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mQuery = new DownloadManager.Query();
        mQuery.setFilterById(downloadID);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        notificationManager.cancel(NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        notificationManager.cancel(NotificationUtils.NOTIFICATION_DOCUMENT_DOWNLOAD_ID);
        notificationManager.cancel((int) mdownloadID);
    }

    @Override
    protected Integer doInBackground(Void... params) {

        // A first query is opened and closed without being read before the real read below.
        mDownloadManager.query(mQuery).close();

        Cursor cursor = mDownloadManager.query(mQuery);
        int totalBytesDownloaded = 0, status = 0;
        // If the id is unknown, bytes and status stay 0, so the loop below runs once, publishes 0,
        // then breaks on the empty cursor.
        if (cursor.moveToFirst()) {
            totalBytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        cursor.close();
        // Stops when the byte count reaches the expected size, when the status becomes successful
        // or failed, or when the entry disappears; it queries again straight away, with no pause
        // between reads.
        while (totalBytesDownloaded < mTotalBytes && !(status == DownloadManager.STATUS_SUCCESSFUL) && !(status == DownloadManager.STATUS_FAILED)) {
            publishProgress(totalBytesDownloaded);
            Cursor cursor1 = mDownloadManager.query(mQuery);
            if (cursor1.moveToFirst()) {
                totalBytesDownloaded = cursor1.getInt(cursor1.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                status = cursor1.getInt(cursor1.getColumnIndex(DownloadManager.COLUMN_STATUS));
            } else {
                cursor1.close();
                break;
            }
            cursor1.close();
        }
        return status;
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // The percentage is computed in long arithmetic so the multiplication cannot overflow int.
        // For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25.
        int percent = (int) (values[0] * 100L / mTotalBytes);
        // A fresh builder is made on each update, and the notification is posted under the
        // download id cast to int, the same id onPostExecute cancels.
        mBuilder = new NotificationCompat.Builder(mcontext, "blackberry_workspaces");
        mBuilder.setProgress(100, percent, false);
        mBuilder.setContentTitle(mcontext.getString(R.string.downloading_file)).setSmallIcon(R.drawable.ic_notification)
                .setContentText(percent + "% " + mcontext.getString(R.string.so_percent_downloaded));
        Notification notifica = mBuilder.build();
        notificationManager.notify((int) mdownloadID, notifica);


    }
}
