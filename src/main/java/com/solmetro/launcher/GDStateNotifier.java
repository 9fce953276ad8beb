package com.solmetro.launcher;

import com.solmetro.launcher.util.Observable;

/**
 * Passes container state changes on to the launcher's parts through the event bus.
 */
public class GDStateNotifier {

    public static void onUpdatePolicy() {
        Observable.publishEvent(new Observable.Event("gd_policy_update"));
    }
}
