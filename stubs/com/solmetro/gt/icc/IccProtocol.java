// Stand-in for the container library's IccProtocol (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccProtocol {
    public static boolean doesIccVersionSupportServices(IccVersion iccVersion) { return false; }
}
