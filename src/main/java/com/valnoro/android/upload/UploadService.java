package com.valnoro.android.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Keeps the app's process alive while uploads run; UploadManager binds to it and hands it the
 * manager, which survives as long as the service does.
 */
public class UploadService extends Service {

    private final IBinder mBinder = new UploadBinder();
    private UploadManager mUploadManager;

    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        UploadManager.setUploadService(this);
    }

    @Override
    public void onDestroy() {
        UploadManager.setUploadService(null);
        super.onDestroy();
    }

    public void setUploadManager(UploadManager uploadManager) {
        mUploadManager = uploadManager;
    }

    public UploadManager getUploadManager() {
        return mUploadManager;
    }
}
