// Stand-in for the container library's IccOptionConverter (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccOptionConverter {
    public static Object ForegroundOptionMapper;
}
