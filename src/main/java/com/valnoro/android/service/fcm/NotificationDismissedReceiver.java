package com.valnoro.android.service.fcm;
public abstract class NotificationDismissedReceiver extends android.content.BroadcastReceiver {}
