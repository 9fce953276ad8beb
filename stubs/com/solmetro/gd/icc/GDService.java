// Stand-in for the secure-container platform's inter-app service side: it keeps the app's listener; the stand-in
// platform runs no other container apps, so no request ever reaches it.
package com.solmetro.gd.icc;

public final class GDService {

    private static GDServiceListener listener;

    private GDService() {}

    public static void setServiceListener(GDServiceListener serviceListener) {
        listener = serviceListener;
    }
}
