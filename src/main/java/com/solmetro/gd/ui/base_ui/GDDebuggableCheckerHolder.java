/*
 * Holds one process-wide DebuggableChecker in a static field. It is null until
 * setDebuggableChecker is called, and each later call replaces the previous checker.
 */
package com.solmetro.gd.ui.base_ui;

import com.solmetro.gd.utils.DebuggableChecker;

public class GDDebuggableCheckerHolder {

    private static DebuggableChecker debuggableChecker;

    public static DebuggableChecker getDebuggableChecker() {
        return debuggableChecker;
    }

    public static void setDebuggableChecker(DebuggableChecker checker) {
        GDDebuggableCheckerHolder.debuggableChecker = checker;
    }

}
