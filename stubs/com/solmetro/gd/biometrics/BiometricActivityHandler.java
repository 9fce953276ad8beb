// Stand-in for the container library's BiometricActivityHandler (its real code is not part of this app).
package com.solmetro.gd.biometrics;

import android.app.Activity;

public class BiometricActivityHandler {
    public void setActivity(Activity activity) { }
    public BiometricActivityHandler getFingerprintController() { return null; }
    public Object getBiometricHelper() { return null; }
    public void clearFingerprintState() { }
    public Object createStateSource(boolean p0) { return null; }
    public void isAuthenticated() { }
    public void verifyBytes(byte[] bytes) { }
    public BiometricActivityHandler getActivityHandler() { return null; }
}
