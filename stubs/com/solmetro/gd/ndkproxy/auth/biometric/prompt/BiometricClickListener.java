// Stand-in for the container library's BiometricClickListener (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth.biometric.prompt;

public class BiometricClickListener {
}
