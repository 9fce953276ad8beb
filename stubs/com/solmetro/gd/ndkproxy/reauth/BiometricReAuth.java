// Stand-in for the container library's BiometricReAuth (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.reauth;

import com.solmetro.gd.ndkproxy.ui.data.ActivateFingerprintWithConfirmationUI;

public class BiometricReAuth {
    public static void subsrcibeForPendingReAuth(ActivateFingerprintWithConfirmationUI p0) { }
    public static void reAuthenticateForBiometrics(ActivateFingerprintWithConfirmationUI p0) { }
}
