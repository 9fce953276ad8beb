// Stand-in for the container library's DeviceUtils: facts about the device user and its legacy id.
package com.solmetro.gd.device;

import android.content.Context;
import android.os.Process;
import android.provider.Settings;

public final class DeviceUtils {
    public static boolean isUser0(Context context) {
        return Process.myUid() / 100000 == 0;
    }

    public static String getLegacyDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
