// Stand-in for the container library's GTUtils: receiver registration on the app's context and the
// test-environment flags. This app runs neither on a simulator flag nor under the container's test context.
package com.solmetro.gt.ndkproxy.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.solmetro.gd.GDAndroid;

public final class GTUtils {
    private static volatile boolean background;

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        Context context = GDAndroid.getInstance().getContext();
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, flags == 0 ? Context.RECEIVER_NOT_EXPORTED : flags);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static boolean isSimulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric");
    }

    public static boolean hasTestContext() {
        return false;
    }

    public static void setBGFlag(boolean value) {
        background = value;
    }

    public static void setFGFlag(boolean value) {
        background = !value;
    }
}
