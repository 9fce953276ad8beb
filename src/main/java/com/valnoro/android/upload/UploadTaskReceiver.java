package com.valnoro.android.upload;
public abstract class UploadTaskReceiver extends android.content.BroadcastReceiver {}
