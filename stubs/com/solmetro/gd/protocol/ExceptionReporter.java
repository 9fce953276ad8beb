// Stand-in for the container library's ExceptionReporter (its real code is not part of this app).
package com.solmetro.gd.protocol;

import com.solmetro.gt.icc.IccException;

public class ExceptionReporter {
    public static void report(IccException p0) { }
}
