package com.valnoro.android.activity;
public abstract class EmbeddedNotificationsListActivity extends com.valnoro.android.activity.base.AbstractBaseRoboSherlockListActivity {}
