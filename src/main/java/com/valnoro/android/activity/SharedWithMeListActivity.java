package com.valnoro.android.activity;
public abstract class SharedWithMeListActivity extends com.valnoro.android.activity.base.AbstractBaseListActivity {}
