// Stand-in for the container library's IccException (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccException extends RuntimeException {
    public boolean getKind() { return false; }
    public static Object IccExceptionKind;
}
