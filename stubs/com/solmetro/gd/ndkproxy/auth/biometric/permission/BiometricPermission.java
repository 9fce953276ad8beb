// Stand-in for the container library's BiometricPermission (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.auth.biometric.permission;

public interface BiometricPermission {
    String getPermissions();
}
