// Stand-in for the container library's UtilityAA (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.utility;

public class UtilityAA {
    public static void UtilC(boolean p0) { }
    public void setAttestationResult(Object p0) { }
    public void setAttestationResult(String p0) { }
}
