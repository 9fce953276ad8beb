package com.valnoro.android.upload;
public abstract class UploadService extends android.app.Service {}
