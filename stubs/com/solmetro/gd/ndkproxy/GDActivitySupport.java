// Stand-in for the container library's GDActivitySupport (its real code is not part of this app).
package com.solmetro.gd.ndkproxy;

public class GDActivitySupport {
    public static boolean hasForegroundActivity() { return false; }
    public static boolean isActivityActive() { return false; }
    public static boolean isUnlockingTUP2() { return false; }
    public static boolean isProvisioned() { return false; }
    public static boolean isDelegatingAuth() { return false; }
    public static boolean isCurrentlyBlockedByPolicy() { return false; }
    public static boolean isCurrentlyBlockedByPolicyOrLocally() { return false; }
    public static boolean isUserAuthRequired() { return false; }
    public static boolean isStartupSuccessful() { return false; }
    public static boolean isLocked() { return false; }
}
