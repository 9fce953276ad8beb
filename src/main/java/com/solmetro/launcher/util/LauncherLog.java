/*
 * Formats log lines and hands them to a GDLog print method located by reflection, and renders
 * objects as short, masked descriptions for logging. initialize must run first: it resolves that
 * method and then initializes LogConfig2; before that, every write fails inside its try and
 * returns 0 without logging. Each public level method funnels into write with a fixed level code,
 * an optional tag and an optional Throwable. describe and isEnabled use LogConfig2's
 * detailed-logging setting to decide whether values appear in full or only as fragments.
 */
package com.solmetro.launcher.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;

import com.solmetro.gd.ndkproxy.GDLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

public class LauncherLog {
    private static Pattern NEWLINE_PATTERN = Pattern.compile("[\r\n]");
    private static final Pattern GMT_OFFSET_PATTERN = Pattern.compile("GMT([-+]\\d{4})$");
    private static boolean disabled = false;
    private static Method logMethod = null;
    /**
     * Builds "LAUNCHER_LIB:<caller class>:<thread id>:<tag>: <message>" plus a newline and, when a
     * Throwable is given, its stack trace; returns the line's length when the reflective call
     * succeeds and 0 on any exception, including a method that was never resolved.
     */
    private static int write(int level, String tag, Object caller, String message, Throwable t) {
        // Sets only the builder's initial capacity: more room is reserved when a stack trace will
        // be appended, and the builder still grows if that is not enough.
        int LOG_LINE_LENGTH = t == null ? 64 : 512;
        int approxMessageLength = LOG_LINE_LENGTH + (message == null ? 0 : message.length());

        StringBuilder line = new StringBuilder(approxMessageLength);
        line.append("LAUNCHER_LIB");

        line.append(":");
        if (caller != null) {
            // Static code passes a Class and instances pass themselves; in both cases only the
            // simple class name is logged.
            final Class<?> cls = caller instanceof Class ? (Class)caller : caller.getClass();
            line.append(cls.getSimpleName());
        }

        line.append(":");
        line.append(Thread.currentThread().getId());

        line.append(":");
        if (tag != null) {
            line.append(tag);
        }

        line.append(": ");
        // A null message is appended as the text "null".
        line.append(message);
        line.append("\n");

        if (t != null) {
            line.append("StackTrace:\n");
            line.append(stackTraceOf(t));
        }

        try {
            // The method is invoked statically, so the receiver is null; the level is boxed to
            // match the int parameter.
            logMethod.invoke(null, Integer.valueOf(level), line.toString());
        } catch (Exception e) {
            return 0;
        }

        return line.length();
    }

    public static int debug(Object caller, String message) {
        return write(12, null, caller, message, null);
    }

    public static int debugTagged(Object caller, String tag, String message) {
        return write(12, tag, caller, message, null);
    }

    public static int info(Object caller, String message) {
        return write(14, null, caller, message, null);
    }

    public static int infoTagged(Object caller, String tag, String message) {
        return write(14, tag, caller, message, null);
    }

    public static int warn(Object caller, String message) {
        return write(13, null, caller, message, null);
    }

    public static int warnTagged(Object caller, String tag, String message) {
        return write(13, tag, caller, message, null);
    }

    public static int verbose(Object caller, String message) {
        return write(16, null, caller, message, null);
    }

    public static int verboseTagged(Object caller, String tag, String message) {
        return write(16, tag, caller, message, null);
    }

    public static int debugWithThrowable(Object caller, String tag, String message, Throwable t) {
        return write(12, tag, caller, message, t);
    }

    public static String describe(Object whatIsIt) {
        return describe(whatIsIt, false, true);
    }

    /**
     * Order matters: null and collections are handled before the masking check, so a collection is
     * expanded even when masking is off. Only the top-level collection expands, because
     * describeAll passes false for its elements.
     */
    private static String describe(Object whatIsIt, boolean useLast, boolean expandCollections) {
        if(whatIsIt == null) {
            return "null";
        }
        if(whatIsIt instanceof Collection && expandCollections) {
            return describeAll((Collection) whatIsIt, useLast, false);
        }
        // With masking off, any other value is shown through its own toString.
        if (!isEnabled()) {
            return whatIsIt.toString();
        }
        if (whatIsIt instanceof String) {
            String realString = (String)whatIsIt;
            int theLength = realString.length();
            // Strings keep two characters plus their length: "secret" gives "se;6" (or "et;6" with
            // useLast), "a" stays "a;1" and "" gives ";0".
            if (theLength > 1) {
                if (useLast) {
                    realString = realString.substring(theLength - 2, theLength);
                } else {
                    realString = realString.substring(0, 2);
                }
            }

            return realString + ";" + theLength;
        }
        if (whatIsIt instanceof URI) {
            URI url = (URI)whatIsIt;
            // Host, port and user info are left out; only scheme, query, path and fragment are
            // shown.
            return "scheme=" + url.getScheme() + " query=" + url.getQuery() + " path=" + url.getPath() + " fragment="+ url.getFragment();
        }
        if (whatIsIt instanceof Uri) {
             Uri url = (Uri)whatIsIt;
             return "scheme=" + url.getScheme() + " query=" + url.getQuery() + " path=" + url.getPath() + " fragment="+ url.getFragment();
        }
        if (whatIsIt instanceof NetworkInfo) {
            final NetworkInfo info = (NetworkInfo)whatIsIt;
            // Extra info goes back through describe, so it is masked like any other string.
            return new StringBuilder("NetworkInfo: ")
                .append("type: ").append(info.getTypeName()).append("[").append(info.getSubtypeName()).append("]")
                .append(", state: ").append(info.getState()).append("/").append(info.getDetailedState())
                .append(", reason: ").append(info.getReason() == null ? "(unspecified)" : info.getReason())
                .append(", extra: ").append(info.getExtraInfo() == null ? "(none)" : describe(info.getExtraInfo()))
                .append(", roaming: ").append(info.isRoaming())
                .append(", failover: ").append(info.isFailover())
                .append(", isAvailable: ").append(info.isAvailable())
                .toString();
        }

        // Any other type shows only its simple class name and identity hash, for example
        // "Foo@12345678", and never its toString.
        return new StringBuilder(whatIsIt.getClass().getSimpleName()).append('@').append(Integer.toString(System.identityHashCode(whatIsIt))).toString();
    }

    public static String stackTraceOf(Throwable t) {
        // A null Throwable yields an empty string rather than an exception.
        if (t==null) return "";
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        return sw.toString();
    }

    private static String describeAll(Collection<Object> elems, boolean useLast, boolean expandCollections) {
        // An empty collection is rendered as "empty"; elements are joined with commas and no
        // spaces.
        if (elems.isEmpty()) return "empty";
        final StringBuilder sb = new StringBuilder();
        for (Iterator<Object> it = elems.iterator(); it.hasNext(); ) {
            sb.append(describe(it.next(), useLast, expandCollections));
            if (it.hasNext()) sb.append(",");
        }
        return sb.toString();
    }

    /**
     * Looks up the GDLog print method by reflection and initializes the log configuration.
     * @param context
     */
    public static void initialize(Context context) {
        // The outer try turns every failure, including a missing method or a refused
        // setAccessible, into a RuntimeException, so a logging setup problem surfaces at
        // initialization.
        try {
            try {
                // Tries the name "a" first and falls back to "DBGPRINTF"; either one must take
                // (int, String).
                logMethod = GDLog.class.getDeclaredMethod("a", int.class, String.class);
            } catch (NoSuchMethodException e) {
                // skip
            }
            if (logMethod == null) {
                try {
                    logMethod = GDLog.class.getDeclaredMethod("DBGPRINTF", int.class, String.class);
                } catch (NoSuchMethodException e) {
                    // skip
                }
            }
            if (logMethod == null) {
                throw new Exception("GDLog logging method not found, cannot use GD logging");
            }
            // Lets write invoke the method even if it is not public.
            logMethod.setAccessible(true);
        } catch (Exception e) {
            throw new RuntimeException("Cannot initialize GD logging: " + e);
        }
        // Runs only after the print method is resolved, because any failure above throws first.
        LogConfig2.init(context);
    }

    // true when described values are to be masked in the log
    public static boolean isEnabled() {
        return !disabled && ! LogConfig2.isDetailedLogging();
    }

}
