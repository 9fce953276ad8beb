/*
 * Builds an Android BiometricPrompt for a Context from the given BiometricPromptData.
 */
package com.solmetro.gd.ndkproxy.auth.biometric.prompt;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;

public interface BiometricPromptProvider {
    BiometricPrompt getBiometricPrompt(Context context, BiometricPromptData biometricPromptData);
}
