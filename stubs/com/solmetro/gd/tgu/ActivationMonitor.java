// Stand-in for the container library's ActivationMonitor (its real code is not part of this app).
package com.solmetro.gd.tgu;

public class ActivationMonitor {
    public static void onActivationStarted() { }
}
