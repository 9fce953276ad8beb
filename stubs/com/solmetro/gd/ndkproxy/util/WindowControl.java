// Stand-in for the container library's WindowControl: base of the MTD integrity checks, whose native side is not
// part of this app. Without it no check runs and none reports a finding.
package com.solmetro.gd.ndkproxy.util;

public class WindowControl {
    protected void ndkInit() {
    }

    protected void finishNative() {
    }

    protected boolean switchWindow1() {
        return false;
    }

    protected boolean switchWindow2() {
        return false;
    }
}
