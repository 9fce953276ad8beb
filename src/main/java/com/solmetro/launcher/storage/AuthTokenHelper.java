/*
 * Turns GDUtility's asynchronous token callback into a blocking call: fetchToken starts a request
 * for the domain and waits on a one-shot latch until success or failure counts it down, returning
 * the token, or null on failure.
 */
package com.solmetro.launcher.storage;

import com.solmetro.gd.utility.GDAuthTokenCallback;
import com.solmetro.gd.utility.GDUtility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class AuthTokenHelper {
    private static final AuthTokenHelper instance = newInstance();
    private CountDownLatch latch;
    private final AtomicReference<String> token = new AtomicReference<>();

    private AuthTokenHelper() {
    }

    public static String fetchToken(String domain) {
        return instance.requestToken(domain);
    }

    public static void clearToken() {
        instance.resetToken();
    }

    private static AuthTokenHelper newInstance() {
        return new AuthTokenHelper();
    }

    /**
     * Synchronized so only one fetch runs at a time and each call gets its own latch and cleared
     * token; an interrupted wait returns whatever the token holds, possibly null.
     */
    private synchronized String requestToken(String domain) {
        token.set(null);
        latch = new CountDownLatch(1);

        requestGDToken(domain);

        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return token.get();
    }

    private void resetToken() {
        token.set(null);
    }

    private void requestGDToken(String domain) {
        GDUtility gDUtility = new GDUtility();
        gDUtility.getGDAuthToken("", domain, new GDAuthTokenCallback() {
            @Override
            public void onGDAuthTokenFailure(int error, String errorMessage) {
                latch.countDown();
            }

            @Override
            public void onGDAuthTokenSuccess(String token) {
                AuthTokenHelper.this.token.set(token);
                latch.countDown();
            }
        });
    }
}
