// Stand-in for the container library's ErrorHandler: reports a failed ICC send to the GD log.
package com.solmetro.gd.error;

import com.solmetro.gd.ndkproxy.GDLog;
import com.solmetro.gt.icc.IccException;

public final class ErrorHandler {
    public static void handle(IccException error) {
        GDLog.DBGPRINTF(12, "ICC send failed:", error);
    }
}
