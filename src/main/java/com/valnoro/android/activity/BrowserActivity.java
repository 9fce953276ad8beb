package com.valnoro.android.activity;
public abstract class BrowserActivity extends com.valnoro.android.activity.base.GoodAppCompatActivity {}
