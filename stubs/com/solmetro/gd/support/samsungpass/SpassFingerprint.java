// Stand-in for the container library's SpassFingerprint (its real code is not part of this app).
package com.solmetro.gd.support.samsungpass;

import com.solmetro.gd.ndkproxy.auth.SpassFingerprintAuthHandler;

public interface SpassFingerprint {
    Object hasRegisteredFinger();
    void cancelIdentify();
    void startIdentify(SpassFingerprintAuthHandler.FingerprintCipherCallback p0);
    void onReady();
    void onStarted();
    void onCompleted();
    void onFinished(int eventStatus);
    void onFinished();
}
