package com.valnoro.android.activity;
public abstract class InfoActivity extends com.valnoro.android.activity.base.GoodAppCompatActivity {}
