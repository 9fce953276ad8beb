// Stand-in for the container library's GDServiceErrorCode (its real code is not part of this app).
package com.solmetro.gd.icc;

public class GDServiceErrorCode {
    public static Object GDServicesErrorInvalidParams;
    public static Object GDServicesErrorCustom;
}
