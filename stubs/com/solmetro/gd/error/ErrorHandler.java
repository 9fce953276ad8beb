// Stand-in for the container library's ErrorHandler (its real code is not part of this app).
package com.solmetro.gd.error;

import com.solmetro.gt.icc.IccException;

public class ErrorHandler {
    public static void handle(IccException p0) { }
}
