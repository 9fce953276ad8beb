// Stand-in for the container library's ExceptionReporter: reports ICC failures to the log.
package com.solmetro.gd.protocol;

import com.solmetro.gt.icc.IccException;
import com.solmetro.gt.ndkproxy.util.GTLog;

public final class ExceptionReporter {
    public static void report(IccException exception) {
        GTLog.printThrowable("ICC request failed", exception);
    }
}
