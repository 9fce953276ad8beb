// Stand-in for the container library's BiometricKeychain (its real code is not part of this app).
package com.solmetro.gd.biometric;

import android.app.Activity;
import android.hardware.biometrics.BiometricPrompt;
import android.content.Context;

public class BiometricKeychain {
    public void setContext(Activity p0) { }
    public void setPrompt(BiometricPrompt p0) { }
    public void setContext(Context p0) { }
}
