// Stand-in for the container library's BiometricReAuthCallback (its real code is not part of this app).
package com.solmetro.gd.reauth;

public interface BiometricReAuthCallback {
}
