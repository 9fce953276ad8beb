/*
 * Turns the broadcasts from the upload notification's buttons into calls on the app-wide upload
 * manager, choosing the call by the intent's action.
 */
package com.valnoro.android.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The actions of the upload notification: upload now over a metered network, resume, pause and
 * stop.
 */
public class UploadTaskReceiver extends BroadcastReceiver {

    /**
     * These are the action strings the notification's buttons must send; any other action does
     * nothing.
     */
    public static final String NO_WIFI_RESUME_ACTION = "com.valnoro.android.upload.NO_WIFI_RESUME";
    public static final String RESUME_ACTION = "com.valnoro.android.upload.RESUME";
    public static final String PAUSE_ACTION = "com.valnoro.android.upload.PAUSE";
    public static final String STOP_ACTION = "com.valnoro.android.upload.STOP";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is looked up with the application context rather than the receiver's
        // context.
        UploadManager manager = UploadManager.getUploadManager(context.getApplicationContext());
        String action = intent.getAction();
        if (NO_WIFI_RESUME_ACTION.equals(action)) {
            manager.forceUploadAll();
        } else if (RESUME_ACTION.equals(action)) {
            manager.resumeUpload();
        } else if (PAUSE_ACTION.equals(action)) {
            manager.pauseUpload();
        } else if (STOP_ACTION.equals(action)) {
            // Stop cancels the uploads first and only then removes the notification.
            manager.stopUpload();
            manager.removeNotification();
        }
    }
}
