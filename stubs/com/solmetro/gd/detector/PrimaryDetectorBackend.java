// Stand-in for the container library's PrimaryDetectorBackend: tells foreground/background and focus changes
// from the application's activity lifecycle callbacks.
package com.solmetro.gd.detector;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.bgconfig.ActivityBypassCheck;
import com.solmetro.gd.utils.DetectorCallback;

public class PrimaryDetectorBackend implements DetectorBackend, Application.ActivityLifecycleCallbacks {
    private ActivityBypassCheck bypassCheck;
    private TransitionListener transitionListener;
    private FocusListener focusListener;
    private AppStateListener appStateListener;
    private DetectorCallback callback;
    private int started;
    private int created;

    @Override
    public boolean initialize(ActivityBypassCheck bypassCheck) {
        this.bypassCheck = bypassCheck;
        Context context = GDAndroid.getInstance().getContext();
        if (!(context instanceof Application)) {
            return false;
        }
        ((Application) context).registerActivityLifecycleCallbacks(this);
        return true;
    }

    @Override
    public void registerCallback(DetectorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void attach(TransitionListener transitionListener, FocusListener focusListener, AppStateListener appStateListener) {
        this.transitionListener = transitionListener;
        this.focusListener = focusListener;
        this.appStateListener = appStateListener;
    }

    @Override
    public void dispatch(Message message) {
        if (callback != null) {
            callback.handleMessage(message);
        }
    }

    private boolean counts(Activity activity) {
        return transitionListener != null && (bypassCheck == null || !bypassCheck.isBypassed(activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (counts(activity) && created++ == 0) {
            appStateListener.onStartup();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (counts(activity) && started++ == 0) {
            transitionListener.onForegroundEntering();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (counts(activity)) {
            focusListener.onFocused();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (counts(activity)) {
            focusListener.onFocusLost();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (counts(activity) && started > 0 && --started == 0) {
            transitionListener.onBackgroundEntering();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (counts(activity) && created > 0 && --created == 0) {
            appStateListener.onShutdown();
        }
    }
}
