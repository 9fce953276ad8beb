// Stand-in for the container library's GDClient: the client app's settings from the container (branding, block
// texts) and its main-thread handler. Without a container there is no branding and the default texts apply.
package com.solmetro.gd.client;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.utils.LocalizedStrings;

public final class GDClient {
    private static final GDClient INSTANCE = new GDClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static GDClient getInstance() {
        return INSTANCE;
    }

    public Handler getClientHandler() {
        return handler;
    }

    public boolean isBrandingEnabled() {
        return false;
    }

    public Drawable getAppLogo() {
        return null;
    }

    public int getBrandColor() {
        return 0;
    }

    public String getDeviceWipeText() {
        return LocalizedStrings.localize("The data of this app has been wiped.");
    }

    public String getRemoteLockText() {
        return LocalizedStrings.localize("This app has been locked by your administrator.");
    }
}
