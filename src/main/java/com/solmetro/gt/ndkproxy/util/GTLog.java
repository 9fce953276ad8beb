/*
 * Routes all log output to the native nlog method. Every public method ends in print or
 * printTagged, which catch any Throwable from building or writing the line, so logging never
 * throws to its caller.
 */
package com.solmetro.gt.ndkproxy.util;

public final class GTLog
{
    public static void print(int priority, String message)
    {
        try
        {
            nlog(priority, message);
        }
        catch (Throwable throwable)
        {
        }
    }

    public static void printTagged(int priority, String tag, String message)
    {
        try
        {
            String str = message;
            // Adds a newline only when one is missing, so tag "net" with message "up" logs "net
            // up\n"; a null message throws here, the throw is swallowed and nothing is logged.
            if (!str.endsWith("\n")) {
                str = str + "\n";
            }
            if (tag != null)
            {
                nlog(priority, tag + " " + str);
                return;
            }
            nlog(priority, str);
        }
        catch (Throwable throwable) {}
    }

    public static void printThrowable(String message, Throwable throwable)
    {
        // Logs at priority 12, with the throwable's toString in square brackets after the message.
        print(12, message + " [" + throwable.toString() + "]\n");
    }

    /**
     * log, DBGPRINTF and GTLOGV are aliases that pass their arguments unchanged to print or
     * printTagged.
     */
    public static void log(int priority, String message) { print(priority, message); }

    public static void log(int priority, String tag, String message) { printTagged(priority, tag, message); }

    public static void DBGPRINTF(int priority, String message) { print(priority, message); }

    public static void DBGPRINTF(int priority, String tag, String message) { printTagged(priority, tag, message); }

    public static void GTLOGV(int priority, String tag, String message) { printTagged(priority, tag, message); }

    private static native void nlog(int priority, String message);
}
