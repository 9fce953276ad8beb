// Stand-in for the secure-container platform's callback for a single-sign-on token request.
package com.solmetro.gd.utility;

public interface GDAuthTokenCallback {
    void onGDAuthTokenSuccess(String token);

    void onGDAuthTokenFailure(int errorCode, String message);
}
