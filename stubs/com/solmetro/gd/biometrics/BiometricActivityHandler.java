// Stand-in for the container library's BiometricActivityHandler (its real code is not part of this app).
package com.solmetro.gd.biometrics;

public class BiometricActivityHandler {
    public void setActivity(Activity p0) { }
}
