package com.valnoro.android.activity;
public abstract class DenyPermissionRequestActivity extends com.valnoro.android.activity.base.GoodAppCompatActivity {}
