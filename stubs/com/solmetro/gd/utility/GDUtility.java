// Stand-in for the secure-container platform's single-sign-on token service. The real platform asks its
// enterprise server for a token that the app's own server then checks with that enterprise server. Here the token
// is made locally and has the shape "gdtoken:<userId>:<32 random hex digits>", with userId from the stand-in app
// config (GDAndroid "userId"); the server stand-in accepts that shape for createValnoroTokenFromGoodToken and
// signs in that user. The callback runs on the main looper, as the platform's does.
package com.solmetro.gd.utility;

import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.GDAndroid;

import java.security.SecureRandom;

public class GDUtility {

    public static final int GDAuthTokenErrNoServer = 100; // no server named

    private static final SecureRandom RANDOM = new SecureRandom();

    public void getGDAuthToken(String challenge, final String serverName, final GDAuthTokenCallback callback) {
        final Object userId = GDAndroid.getInstance().getApplicationConfig().get("userId");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (serverName == null || serverName.isEmpty()) {
                    callback.onGDAuthTokenFailure(GDAuthTokenErrNoServer, "No server given");
                    return;
                }
                StringBuilder token = new StringBuilder("gdtoken:").append(userId).append(':');
                for (int i = 0; i < 16; i++) {
                    token.append(String.format("%02x", RANDOM.nextInt(256)));
                }
                callback.onGDAuthTokenSuccess(token.toString());
            }
        });
    }
}
