/*
 * Static helpers that prefix a tag and pass the text to GTLog.DBGPRINTF, with errors at level 12
 * and info at 14.
 */
package com.garrobex.security.threat.internal.util;

import com.solmetro.gt.ndkproxy.util.GTLog;

public final class ThreatStatusLog {

    private ThreatStatusLog() {
    }

    public static void logErrorWithThrowable(String tag, Throwable e) {
        // The tag is joined to the method name of the throwable's top stack frame with no
        // separator.
        GTLog.DBGPRINTF(12, tag + e.getStackTrace()[0].getMethodName() + " error:" + e + "\n");
    }

    public static void logInfo(String tag, String message) {
        GTLog.DBGPRINTF(14, tag + message + "\n");
    }
}
