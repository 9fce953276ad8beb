// Stand-in for the container library's BiometricPromptData (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth.biometric.prompt;

public class BiometricPromptData {
}
