// Stand-in for the container library's SpassFingerprint (its real code is not part of this app).
package com.solmetro.gd.support.samsungpass;

public interface SpassFingerprint {
    Object hasRegisteredFinger();
    void cancelIdentify();
    void startIdentify(SpassFingerprintAuthHandler.FingerprintCipherCallback p0);
}
