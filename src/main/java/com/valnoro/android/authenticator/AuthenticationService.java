/*
 * Creates one ValnoRoAuthenticator when the service starts and returns its binder only for binds
 * made with the authenticator action. Any other intent gets null, so that bind yields no
 * interface.
 */
package com.valnoro.android.authenticator;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by Android's account manager (action android.accounts.AccountAuthenticator) to reach
 * ValnoRoAuthenticator.
 */
public class AuthenticationService extends Service {

    private ValnoRoAuthenticator mAuthenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        mAuthenticator = new ValnoRoAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()) ? mAuthenticator.getIBinder() : null;
    }
}
