package com.valnoro.android.activity;
public abstract class InvalidGrantDialogActivity extends com.valnoro.android.activity.base.GoodAppCompatActivity {}
