// Stand-in for the container library's GDAppResultCode (its real code is not part of this app).
package com.solmetro.gd;

public class GDAppResultCode {
    public static Object GDErrorNone;
}
