/*
 * Routes each broadcast from a push notification's dismissal or action button to the matching
 * handler of the shared notification manager. The handler is chosen by the intent's action string,
 * and the intent is passed on unchanged so each handler reads its own extras.
 */
package com.valnoro.android.service.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valnoro.android.model.ValnoroNotificationManager;

/**
 * Gets the push notifications' dismissals and action buttons (reply, lock again, approve, deny,
 * manage, open with) and passes each to ValnoroNotificationManager.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ValnoroNotificationManager manager = ValnoroNotificationManager.getInstance(context);
        String action = intent.getAction();
        if (ValnoroNotificationManager.LOCK_AGAIN_ACTION.equals(action)) {
            // Lock-again, manage and open-with each have their own handler.
            manager.onNotificationRemovedLockAgain(context, intent);
        } else if (ValnoroNotificationManager.APPROVE_REQUEST_ACTION.equals(action)) {
            // Approve and deny share one handler, and the boolean tells them apart.
            manager.onNotificationRemovedApproveOrDenyRequest(context, intent, true);
        } else if (ValnoroNotificationManager.DENY_REQUEST_ACTION.equals(action)) {
            manager.onNotificationRemovedApproveOrDenyRequest(context, intent, false);
        } else if (ValnoroNotificationManager.MANAGE_REQUEST_ACTION.equals(action)) {
            manager.onNotificationManageRequest(context, intent);
        } else if (ValnoroNotificationManager.OPEN_WITH_ACTION.equals(action)) {
            manager.onNotificationOpenWithRequest(context, intent);
        } else {
            // a dismissal, or the reply button
            manager.onNotificationRemovedReply(context, intent);
        }
    }
}
