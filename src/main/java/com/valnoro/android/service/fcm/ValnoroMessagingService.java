package com.valnoro.android.service.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.utils.ValnoRoComponentManager;

/**
 * Receives the push messages of the app's server and hands them to ValnoroNotificationManager,
 * which shows them; a new push token is registered for the active account.
 */
public class ValnoroMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ValnoroNotificationManager.getInstance(this).onMessageReceived(remoteMessage, this);
    }

    @Override
    public void onNewToken(String token) {
        if (ValnoRoAccountManager.getActiveAccount(this) != null)
            ValnoroNotificationManager.getInstance(this).registerAccountIfChanged(
                    ValnoRoComponentManager.getValnoRoApiManager(this, ValnoRoAccountManager.getActiveAccount(this)), token);
    }
}
