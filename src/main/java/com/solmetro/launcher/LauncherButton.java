/*
 * Injects a draggable floating launcher button into every targeted activity of a host application.
 * initForApplication builds one shared LauncherButton and registers lifecycle callbacks: a
 * single-activity variant before API 28 and a weak-reference activity stack from API 28 on. Both
 * call onActivityChanged to move the activity's root children into a container/subContainer pair,
 * then onResume to post showLauncherButton. showLauncherButton inflates or re-attaches the button
 * and runs handleLayoutChange, which feeds the visible window frame to a lazily built
 * ZoomBoundsController whose listener sets the button's margins and visibility. Observable topics
 * subscribed in the constructor drive visibility, icon and authorization updates. The view fields,
 * positionTracker and the static visibilityForced and packageName are shared by all of these
 * paths.
 */
package com.solmetro.launcher;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.solmetro.launcher.badge.view.BaseBadgeView;
import com.solmetro.launcher.customization.BaseIconCache;
import com.solmetro.launcher.customization.CustomizationManager;
import com.solmetro.launcher.geometry.Point2;
import com.solmetro.launcher.geometry.Size;
import com.solmetro.launcher.layout.LayoutFactory;
import com.solmetro.launcher.layout.LayoutFactoryProvider;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.push.PushRegistrar;
import com.solmetro.launcher.storage2.LauncherPrefs;
import com.solmetro.launcher.util.DimenUtils;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;
import com.solmetro.launcher.util.UiUtils;
import com.solmetro.launcher.webapps.model.WebAppsResponse;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

public class LauncherButton {

    private static final String TAG = "LAUNCHER_LIB";
    // ClipData needs a mimeType so that the sub container's dispatchDragEvent(DragEvent) can recognize it.
    // The com.solmetro.launcher/launcher-data mimeType identifies the launcher's internal drag and drop request,
    // which the sub container filters out.
    private static final ClipData dragClipData = new ClipData("", new String[]{"com.solmetro.launcher/launcher-data"}, new ClipData.Item(""));
    /**
     * Set by initWithApplication from the application it is given and read through getPackageName;
     * it stays null until one of the initializers runs.
     */
    private static String packageName;


    public static String getPackageName() {
        return packageName;
    }

    /**
     * Passed with the activity class collection into ActivityTargeting, which decides how each
     * value affects matching.
     */
    public enum ActivitiesTargetingMethod {
        Exclusive,
        Inclusive
    }

    /**
     * Told by a badge on the button when its size changes, so the button can refresh its state.
     */
    public interface ButtonBadgeListener extends BaseBadgeView.OnBadgeVisibilityListener {
        void updateButtonState();
    }

    /**
     * Outer wrapper inserted into the activity's root view; it holds subContainer, the button and
     * the coachmark overlay, and getButtonView searches only inside it.
     */
    private ViewGroup container;
    /**
     * Holds the activity's original root children after wrapping, below the button in z-order.
     */
    private ViewGroup subContainer;
    /**
     * Non-null only while a coachmark overlay has been built and not yet removed; showCoachOverlay
     * uses it as a "built already" guard.
     */
    private ViewGroup coachmarkContainer;

    private Activity activity;
    /**
     * Alpha applied to the button once, at inflation.
     */
    private float transparency = 0.9f;

    /**
     * Created on the first handleLayoutChange by initConfiguration. While null, isRestrictedState
     * returns false and the coachmark runnable keeps re-polling.
     */
    private ZoomBoundsController positionTracker;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * all coachmark scheduling runs on it.
     */
    private Handler handler = new Handler();
    private Runnable coachmarkRunnable;

    /**
     * Static, so a change made through one instance's observer affects the visibility of every
     * instance; it starts true.
     */
    private static boolean visibilityForced = true;
    /**
     * Mirrors the last value published on the launchpad visibility topic.
     */
    private boolean videoModeActive;

    /**
     * Both are read from resources in setActivity and consumed once by initConfiguration, where
     * buttonSize is passed as the controller's margin.
     */
    int buttonSize;
    int buttonPadding;

    /**
     * Field initializers run before the constructor body, so this and the other observer fields
     * are already non-null when the private constructor subscribes them.
     */
    private final Observable.Observer<Boolean> visibilityObserver = new Observable.Observer<Boolean>() {
        @Override
        public void notifyObserver(Boolean value) {
            setVisibilityForced(value);
        }
    };

    private final Observable.Observer<Observable.Event> launchButtonUpdateObserver = new Observable.Observer<Observable.Event>() {
        @Override
        public void notifyObserver(Observable.Event value) {
            updateVisibility();
        }
    };

    /**
     * Only a true value acts: it ensures push registration in the restricted store state and then
     * reruns onResume so the button appears for the current activity. A false value is ignored.
     */
    private final Observable.Observer<Boolean> authorizedObserver = new Observable.Observer<Boolean>() {
        @Override
        public void notifyObserver(Boolean authorized) {
            if (authorized) {
                if (isRestrictedState()) {
                    PushRegistrar.ensureInitialized();
                }
                onResume();
            }
        }
    };

    /**
     * getButtonView returns null when no container exists, and applyCustomizationIcon then returns
     * at once.
     */
    private final Observable.Observer<Observable.Event> customizationIconObserver = new Observable.Observer<Observable.Event>() {
        @Override
        public void notifyObserver(Observable.Event value) {
            applyCustomizationIcon((ImageButton) getButtonView());
        }
    };

    private final Observable.Observer<Boolean> customizationStateObserver = new Observable.Observer<Boolean>() {
        @Override
        public void notifyObserver(Boolean enabled) {
            applyCustomizationIcon((ImageButton) getButtonView());
        }
    };

    /**
     * Records the launchpad's visibility so updateVisibility can take it into account.
     */
    private final Observable.Observer<Boolean> launchpadVisibilityObserver = new Observable.Observer<Boolean>() {
        @Override
        public void notifyObserver(Boolean visible) {
            videoModeActive = visible;
            updateVisibility();
        }
    };

    //region legacy
    /**
     * Constructor creates new launcher button instance for the activity.
     *
     * @param activity hosting activity
     */
    @Deprecated
    public LauncherButton(Activity activity) {
        // Delegates to the private constructor so the observers get subscribed before the activity
        // is set.
        this();
        setActivity(activity);
        // Package name and logging are initialized only when the activity and its application are
        // both available.
        if (this.activity != null
                && this.activity.getApplication() != null) {
            initWithApplication(this.activity.getApplication());
        }
    }

    /**
     * Wrap the view used as a content view for this activity
     *
     * @param view instance of the activity content view.
     * @return instance of the ViewGroup that contains initial view.
     */
    @Deprecated
    public ViewGroup addButtonToView(View view) {
        // Unlike onActivityChanged, this does not attach the wrapper to the window; the caller
        // must install the returned group as the content view.
        container = wrapView(view);
        return container;
    }

    /**
     * Set a new content view for the activity.
     *
     * @param view layout resource ID
     */
    @Deprecated
    public void setContentView(int view) {
        // Inflating with a null root drops the layout root's own params; wrapView then adds the
        // view with match-parent params.
        container = wrapView(LayoutInflater.from(activity).inflate(view, null));
        activity.setContentView(container);
    }

    /**
     * Set a new content view for the activity.
     *
     * @param view content view
     */
    @Deprecated
    public void setContentView(View view) {
        container = wrapView(view);
        activity.setContentView(container);
    }

    /**
     * Call this method in {@link Activity#onResume()} method
     */
    public void onResume() {
        // Order matters: authorization is checked first, then visibility is refreshed, and only
        // then is the show step posted.
        LauncherLog.infoTagged(LauncherButton.class, TAG, "onResume");
        if (!HostingApp.getInstance().isAuthorized()) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher Button: hosting app is not authorized to show launcher button");
            return;
        }
        updateVisibility();
        if (container == null) {
            LauncherLog.debugTagged(LauncherButton.class, TAG, "Launcher Button: onResume: views container is not ready");
            return;
        }
        // Posting runs showLauncherButton on a later message-loop pass instead of inside the
        // lifecycle callback.
        container.post(showButtonRunnable);
    }


    /**
     * Builds a container from the layout factory, puts the content view inside it, and hooks the
     * layout listener so later size changes re-run positioning.
     */
    private ViewGroup wrapView(View contentView) {
        ViewGroup.LayoutParams containerLayoutParams = getLayoutHelper().createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup container = getLayoutHelper().createContainer(activity);
        container.addView(contentView, containerLayoutParams);
        container.addOnLayoutChangeListener(layoutChangeListener);
        return container;
    }

    /**
     * Turns the visible frame into the controller's origin offset. Any offset above 50dp is
     * treated as zero. For example, at density 2 the limit is 100px: a left offset of 120 becomes
     * 0, and a top of 60 is kept.
     */
    private Size computePosition(Rect buttonPosition) {
        int x = computeLeftOffset(buttonPosition);

        if (x > DimenUtils.dpToPx(50, activity)) {
            x = 0;
        }

        int y = buttonPosition.top;
        if (y > DimenUtils.dpToPx(50, activity)) {
            y = 0;
        }
        return new Size(x, y);
    }
    //endregion

    private LauncherButton() {
        // Subscribes each observer to its string topic; the same observer instances stay
        // subscribed for the life of this object.
        Observable.subscribe(visibilityObserver, Boolean.class, "launcher_visibility_change");
        Observable.subscribe(launchButtonUpdateObserver, Observable.Event.class, "update_launch_button");
        Observable.subscribe(authorizedObserver, Boolean.class, "gd_authorized_state_changed");
        Observable.subscribe(customizationIconObserver, Observable.Event.class, "customization_icon_update");
        Observable.subscribe(customizationStateObserver, Boolean.class, "customization_state_changed");
        Observable.subscribe(launchpadVisibilityObserver, Boolean.class, "launchpad_activity_visibility_change");
    }

    /**
     * Convenience overload that leaves presence inactive.
     */
    public static void initForApplication(Application application, Collection<Class> activities, ActivitiesTargetingMethod targetingMethod) {
        initForApplication(application, activities, targetingMethod, false);
    }

    /**
     * Initialize launcher button for application
     * @param application instance of application running in the container
     * @param excludedAppCustomActivities list of activities to include or exclude.
     */
    public static void initForApplication(
            Application application,
            Collection<Class> excludedAppCustomActivities,
            ActivitiesTargetingMethod targetingMethod,
            boolean isPresenceActive) {
        // A null application is ignored silently, so no callbacks are registered and no button
        // ever appears.
        if (application == null) {
            return;
        }

        HostingApp.getInstance().initialize(application);
        PresenceManager.getInstance().setActive(isPresenceActive);

        // A single instance serves every activity of the application; the callbacks switch it
        // between activities.
        LauncherButton button = new LauncherButton();
        button.initWithApplication(application);

        ActivityTargeting filter = new ActivityTargeting(excludedAppCustomActivities, targetingMethod);

        // API 28 and above get the stack-based callbacks; older releases track only the current
        // activity.
        Application.ActivityLifecycleCallbacks callbacks = Build.VERSION.SDK_INT < Build.VERSION_CODES.P
                ? new LegacyActivityCallbacks(button, filter)
                : new ActivityStackCallbacks(button, filter);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Keeps no history of its own: the button simply follows whichever accepted activity most
     * recently started or resumed.
     */
    private static class LegacyActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        private final ActivityTargeting targetingFilter;
        private final LauncherButton launcherButton;

        public LegacyActivityCallbacks(LauncherButton launcherButton, ActivityTargeting targetingFilter) {
            this.targetingFilter = targetingFilter;
            this.launcherButton = launcherButton;
        }

        /**
         * Floating windows are always skipped; otherwise the activity is skipped whenever the
         * filter's isTargeted returns true for its class.
         */
        private boolean shouldSkipActivity(Activity activity) {
            if (activity.getWindow().isFloating()) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher doesn't support floating activities. Skipping.");
                return true;
            }

            return targetingFilter.isTargeted(activity.getClass());
        }

        private void handleActivity(Activity activity) {
            if (shouldSkipActivity(activity)) {
                return;
            }

            // Started and resumed both arrive here, so the wrapping step runs only when the
            // activity differs, and the second call only resumes.
            if (launcherButton.activity != activity) {
                launcherButton.onActivityChanged(activity);
            }
            launcherButton.onResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LauncherLog.infoTagged(LegacyActivityCallbacks.class, TAG, "onActivityStarted activity:" + activity);
            handleActivity(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LauncherLog.infoTagged(LegacyActivityCallbacks.class, TAG, "onActivityResumed activity:" + activity);
            handleActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LauncherLog.infoTagged(LegacyActivityCallbacks.class, TAG, "onActivityPaused activity:" + activity);
            if (shouldSkipActivity(activity)) {
                return;
            }
            launcherButton.removeCoachmark();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LauncherLog.infoTagged(LegacyActivityCallbacks.class, TAG, "onActivityStopped activity:" + activity);
            if (shouldSkipActivity(activity)) {
                return;
            }
            // The button is torn down only if the stopped activity is still the current one. A
            // stop that arrives after another activity has already taken over leaves the new one
            // alone.
            if (launcherButton.activity == activity) {
                launcherButton.removeCoachmark();
                launcherButton.removeLauncherButton();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "onActivityDestroyed activity:" + activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }

    /**
     * Keeps accepted activities in order of most recent entry, held as weak references so a
     * destroyed activity that never reported stopping can still be collected.
     */
    private static class ActivityStackCallbacks implements Application.ActivityLifecycleCallbacks {
        private Stack<WeakReference<Activity>> activityStack = new Stack<>();

        private LauncherButton launcherButton;
        private ActivityTargeting targetingFilter;

        ActivityStackCallbacks(LauncherButton launcherButton, ActivityTargeting targetingFilter) {
            this.launcherButton = launcherButton;
            this.targetingFilter = targetingFilter;
        }

        /**
         * Drops entries whose activity has already been garbage collected.
         */
        private void pruneStack() {
            for (Iterator<WeakReference<Activity>> i = activityStack.iterator(); i.hasNext(); ) {
                WeakReference<Activity> activityRef = i.next();
                if (activityRef.get() == null) {
                    i.remove();
                }
            }
        }

        /**
         * With no live activity left, the button is removed. Otherwise the top activity is wrapped
         * if it is new, or, on API 28+, has its touch block from showLauncherActivity lifted, and
         * is then resumed.
         */
        private void resumeTopActivity() {
            Activity activity = getTopActivity();
            if (activity == null) {
                launcherButton.removeLauncherButton();
                return;
            }
            if (launcherButton.activity != activity) {
                launcherButton.onActivityChanged(activity);
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // the window may still be 'not touchable' after the launchpad was opened from it
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
            launcherButton.onResume();
        }

        @Nullable
        private Activity getTopActivity() {
            pruneStack();
            // The stack is pruned first so a collected top entry does not hide a live one below
            // it.
            return activityStack.empty() ? null : activityStack.peek().get();
        }

        /**
         * Removes only the first entry that refers to this activity; pushActivity keeps each
         * activity present at most once.
         */
        private void removeActivity(Activity activity) {
            for (Iterator<WeakReference<Activity>> i = activityStack.iterator(); i.hasNext(); ) {
                WeakReference<Activity> activityRef = i.next();
                if (Objects.equals(activity, activityRef.get())) {
                    i.remove();
                    break;
                }
            }
        }

        /**
         * Moves the activity to the top without duplicating it. For example, a stack of [A, B]
         * becomes [B, A] when A resumes.
         */
        private void pushActivity(Activity activity) {
            removeActivity(activity);
            activityStack.push(new WeakReference<>(activity));
        }

        private boolean shouldSkipActivity(Activity activity) {
            if (activity.getWindow().isFloating()) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher doesn't support floating activities. Skipping.");
                return true;
            }

            return targetingFilter.isTargeted(activity.getClass());
        }

        /**
         * Both started and resumed push and then resume the top, so a repeated entry for the same
         * activity only refreshes it.
         */
        void onActivityEntered(@NonNull Activity activity) {
            if (shouldSkipActivity(activity)) {
                return;
            }
            pushActivity(activity);
            resumeTopActivity();
        }

        /**
         * Called on stop: the activity leaves the stack and the button moves to whatever activity
         * is now on top, or is removed if none is left.
         */
        void onActivityExited(@NonNull Activity activity) {
            if (shouldSkipActivity(activity)) {
                return;
            }
            launcherButton.removeCoachmark();
            removeActivity(activity);
            resumeTopActivity();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LauncherLog.infoTagged(ActivityStackCallbacks.class, TAG, "onActivityCreated activity:" + activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LauncherLog.infoTagged(ActivityStackCallbacks.class, TAG, "onActivityStarted activity:" + activity);
            onActivityEntered(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LauncherLog.infoTagged(ActivityStackCallbacks.class, TAG, "onActivityResumed activity:" + activity);
            onActivityEntered(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LauncherLog.infoTagged(ActivityStackCallbacks.class, TAG, "onActivityPaused activity:" + activity);
            if (shouldSkipActivity(activity)) {
                return;
            }
            // Pausing only withdraws the coachmark; the button stays until the activity stops.
            launcherButton.removeCoachmark();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LauncherLog.infoTagged(ActivityStackCallbacks.class, TAG, "onActivityStopped activity:" + activity);
            onActivityExited(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            LauncherLog.infoTagged(ActivityStackCallbacks.class, TAG, "onActivityDestroyed activity:" + activity);
        }
    }

    public float getTransparency() {
        return transparency;
    }

    /**
     * Positions the button using start/top margins. In right-to-left layouts the left coordinate
     * is mirrored into a right margin: with a container width of 1080, left 40 and a button width
     * of 120, the right margin is 920. The translation is reset so the margins alone decide
     * placement.
     */
    private void setButtonMargins(int left, int top) {
        View button = getButtonView();
        if (button == null) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();

        if (UiUtils.isRightToLeft(container)) {
            lp.setMargins(0, top, container.getWidth() - left - button.getWidth(), 0);
        } else {
            lp.setMargins(left, top, 0, 0);
        }
        button.setTranslationY(0);
        button.setLayoutParams(lp);
    }

    /**
     * Clearing the activity leaves buttonSize and buttonPadding at their previous values.
     */
    private void setActivity(Activity activity) {
        this.activity = activity;
        if (this.activity == null) {
            LauncherLog.debugTagged(LauncherButton.class, TAG, "mActivity is null");
            return;
        }
        Resources resources = this.activity.getResources();
        buttonSize = resources.getDimensionPixelSize(R.dimen.launcher_button_size);
        buttonPadding = resources.getDimensionPixelSize(R.dimen.launcher_button_padding);
    }

    private void initWithApplication(Application application) {
        packageName = application.getPackageName();
        LauncherLog.initialize(application);
    }

    private void setVisibilityForced(boolean visibilityForced) {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher button visibility forced to " + visibilityForced);
        LauncherButton.visibilityForced = visibilityForced;
        updateVisibility();
    }

    /**
     * Converts a screen-relative left edge into one relative to the container's on-screen
     * position.
     */
    private int computeLeftOffset(Rect buttonPosition) {
        int[] location = new int[2];
        container.getLocationOnScreen(location);
        return buttonPosition.left - location[0];
    }

    /**
     * If the root already contains a launcher_main_container from an earlier visit, the existing
     * views are reused instead of wrapping twice. removeLauncherButton only drops the references
     * and leaves the wrapper in place.
     */
    private void onActivityChanged(Activity activity) {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "Activity changed to " + activity);
        setActivity(activity);

        ViewGroup rootView = findRootView();
        container = rootView.findViewById(R.id.launcher_main_container);
        if (container != null) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "Activity already wrapped. Reusing containers.");
            subContainer = rootView.findViewById(R.id.launcher_main_sub_container);
            coachmarkContainer = rootView.findViewById(R.id.launcher_coachmark_container);
            return;
        }

        LauncherLog.infoTagged(LauncherButton.class, TAG, "Wrapping activity view hierarchy.");
        List<View> views = new ArrayList<>();
        boolean isDecorCaptionView = isDecorCaptionView(rootView);
        int decorChildCount = 0;
        // The index moves on only when a child is skipped, because removing a child shifts the
        // later ones down. For example, with [content, statusBarBackground,
        // navigationBarBackground], content is removed at index 0, then the two bar views are
        // skipped at indexes 0 and 1.
        for (int i = 0; i < rootView.getChildCount(); ) {
            View child = rootView.getChildAt(i);
            // When the root is a DecorCaptionView on ChromeOS, every loop pass counts, and the
            // child seen on the second pass is left in the root instead of being moved.
            if (UiUtils.isChromeOs(activity) && isDecorCaptionView) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "DecorCaptionView child:" + decorChildCount);
                decorChildCount++;
            }
            if (child.getId() == android.R.id.navigationBarBackground
                    || child.getId() == android.R.id.statusBarBackground
                    || decorChildCount == 2) {
                i++;
                continue;
            }
            views.add(child);
            rootView.removeView(child);
        }

        container = getLayoutHelper().createContainer(this.activity);
        container.setId(R.id.launcher_main_container);
        //workaround for multiwindow mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && android.os.Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
            try {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher Button: Applying workaround for multiwindow mode by fixing value of DecoreView.mContentRoot field");
                Field contentRootField = rootView.getClass().getDeclaredField("mContentRoot");
                contentRootField.setAccessible(true);
                contentRootField.set(rootView, container);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher Button: Applying workaround for multiwindow mode failed " + e);
            }
        }
        rootView.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Drag events carrying the launcher's own mime type get false and are not passed to the
        // wrapped content; all other drags are dispatched normally.
        subContainer = new FrameLayout(this.activity) {
            @Override
            public boolean dispatchDragEvent(DragEvent event) {
                //prevents of passing data to the underlying app
                boolean mimeTypeOk = event.getClipDescription() != null && event.getClipDescription().hasMimeType("com.solmetro.launcher/launcher-data");
                return !mimeTypeOk && super.dispatchDragEvent(event);
            }
        };
        subContainer.setId(R.id.launcher_main_sub_container);
        container.addView(subContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The removed children are re-added in their original order, each with its own layout
        // params.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            subContainer.addView(v, v.getLayoutParams());
        }
        // From here on, any bounds change of the container schedules a debounced
        // handleLayoutChange.
        container.addOnLayoutChangeListener(layoutChangeListener);
    }

    /**
     * Identifies the caption view by comparing its canonical class name, ignoring case.
     */
    private static boolean isDecorCaptionView(View rootView) {
        return "com.android.internal.widget.DecorCaptionView".equalsIgnoreCase(rootView.getClass().getCanonicalName());
    }

    private final Runnable showButtonRunnable = new Runnable() {
        @Override
        public void run() {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "run");
            showLauncherButton();
        }
    };

    /**
     * Either inflates a first button into the container, or moves an existing one directly under
     * the container, or raises it above siblings that were added later. It then positions it and,
     * when CoachMarks.isShown(1) reports true, builds the coachmark overlay.
     */
    private void showLauncherButton() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "showLauncherButton START");
        if (activity == null) {
            return;
        }
        View view = getButtonView();
        if (view == null) {
            view = inflateButton();
        } else {
            // getButtonView searches the whole container tree, so the button may sit deeper than
            // the container; in that case it is re-parented directly under it.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != container) {
                parent.removeView(view);
                LauncherLog.infoTagged(LauncherButton.class, TAG, "showLauncherButton add button view");
                container.addView(view, view.getLayoutParams());
            } else {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "Bring button view to top");
                view.bringToFront();
            }
        }
        handleLayoutChange();
        if (CoachMarks.isShown(1)) {
            showCoachOverlay();
        }

        LauncherLog.infoTagged(LauncherButton.class, TAG, "showLauncherButton END");
    }

    /**
     * Uses the decor view unless running on ChromeOS with a DecorCaptionView child, in which case
     * that child becomes the root to wrap.
     */
    private ViewGroup findRootView() {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        if (!UiUtils.isChromeOs(activity)) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "Using DecorView as a root view");
            return decorView;
        }
        LauncherLog.infoTagged(LauncherButton.class, TAG, "ChomeOS=true");
        for (int i = 0; i < decorView.getChildCount(); i++) {
            View child = decorView.getChildAt(i);
            LauncherLog.infoTagged(LauncherButton.class, TAG, "child view:" + child.getClass().getSimpleName());
            if (isDecorCaptionView(child)) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "Using DecorCaptionView as a root view");
                return (ViewGroup) child;
            }
        }
        LauncherLog.infoTagged(LauncherButton.class, TAG, "Using DecorView as a root view");
        return decorView;
    }

    /**
     * A new factory is created on every call for the current activity.
     */
    private LayoutFactory getLayoutHelper() {
        return LayoutFactoryProvider.createFactory(activity);
    }

    /**
     * Removes the button view and forgets the containers and the activity. The wrapper views stay
     * in the activity's hierarchy, and later calls that check activity or container return early.
     */
    private void removeLauncherButton() {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        LauncherLog.infoTagged(LauncherButton.class, TAG, "Remove Launcher button from activity " + activity);

        View button = getButtonView();
        if (button != null) {
            container.removeView(button);
        }
        coachmarkContainer = null;
        subContainer = null;
        container = null;

        this.setActivity(null);
    }

    private View getButtonView() {
        return container == null ? null : container.findViewById(R.id.launchpad_button);
    }

    /**
     * Starts the icon customization fetch and adds the button invisible, leaving updateVisibility
     * to reveal it. One listener serves as both the button's touch listener and the container's
     * drag listener, so a drag begun on the button is tracked across the whole container.
     */
    private View inflateButton() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "inflateButton");
        CustomizationManager.getInstance().startCustomizationFetch(UiUtils.getDensity(activity));
        ImageButton button = (ImageButton) LayoutInflater.from(activity).inflate(R.layout.launchpad_button, null);
        button.setAlpha(transparency);
        button.setVisibility(View.INVISIBLE);
        applyCustomizationIcon(button);

        int size = activity.getResources().getDimensionPixelSize(R.dimen.launcher_button_size);
        ViewGroup.LayoutParams layoutParams = getLayoutHelper().createBehaviorLayoutParams(size, size);
        container.addView(button, layoutParams);
        DragTouchListener listener = new DragTouchListener(button);
        button.setOnTouchListener(listener);
        container.setOnDragListener(listener);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "launcher button onClick");
                // In the restricted store state, the click first makes sure push registration
                // exists and flushes its pending tasks, then opens the launchpad.
                if (isRestrictedState()) {
                    PushRegistrar.ensureInitialized();
                    PushRegistrar.getInstance().dispatchPendingTasks();
                }
                showLauncherActivity();
            }
        });
        return button;
    }

    /**
     * Starts the launchpad for a result with the hosting app's request code, then marks the window
     * not touchable for 300ms. The delayed runnable reads the activity field when it runs, so it
     * skips the clearing if the button was removed in between.
     */
    private void showLauncherActivity() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "showLauncherActivity");
        if (activity == null) {
            LauncherLog.debugTagged(LauncherButton.class, TAG, "mActivity is null");
            return;
        }
        Intent startIntent = new Intent(activity, LaunchPadActivity.class);
        startIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        activity.startActivityForResult(startIntent, HostingApp.getInstance().getHostingAppRequestCode());
        //try to prevent click pass-through to the activity's window
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null) {
                    return;
                }
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }
        }, 300);
    }

    /**
     * Touch events detect a drag past a 25dp threshold and start a platform drag. The drag events
     * that follow on the container move the controller's bounds, and the controller's listener
     * then moves the button.
     */
    private class DragTouchListener implements View.OnDragListener, View.OnTouchListener {

        private final View button;
        private float downX;
        private float downY;
        private boolean dragging;
        private final Object dragLock = new Object();

        public DragTouchListener(View button) {
            this.button = button;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // On API 28+ only drags flagged by this listener are accepted; on older releases only
            // drags whose local state is this listener's dragLock object are accepted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (!dragging) return false;
            } else if (event.getLocalState() != dragLock) return false;
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    LauncherLog.infoTagged(LauncherButton.class, TAG, "onDrag ACTION_DRAG_STARTED");
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    int x = (int) event.getX();
                    int y = (int) event.getY();
                    // Centres the button on the drag point. For example, x = 500 with a 120px-wide
                    // button gives a left edge of 440.
                    positionTracker.updateBounds(new Point2(x - button.getWidth() / 2, y - button.getHeight() / 2));
                    return true;
                case DragEvent.ACTION_DRAG_ENDED:
                    LauncherLog.infoTagged(LauncherButton.class, TAG, "onDrag ACTION_DRAG_ENDED");
                    // Ending the drag clears the flag so later unrelated drags are rejected on API
                    // 28+.
                    dragging = false;
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LauncherLog.infoTagged(LauncherButton.class, TAG, "onTouch ACTION_DOWN");
                    // Returning false on down leaves the click listener able to fire for a plain
                    // tap.
                    this.downX = event.getX();
                    this.downY = event.getY();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    LauncherLog.infoTagged(LauncherButton.class, TAG, "onTouch ACTION_MOVE");
                    float dx = Math.abs(event.getX() - downX);
                    float dy = Math.abs(event.getY() - downY);
                    // At density 3 the threshold is 75px on either axis; below it the move case
                    // falls through to default and returns false.
                    if (dx > DimenUtils.dpToPx(25, activity) || dy > DimenUtils.dpToPx(25, activity)) {
                        dragging = true;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            // The shadow is kept to 2 by 2 px with the touch point at its center.
                            // The button itself follows the drag through updateBounds in onDrag.
                            v.startDragAndDrop(dragClipData, new View.DragShadowBuilder(v) {
                                @Override
                                public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
                                    outShadowSize.set(2, 2);
                                    outShadowTouchPoint.set(1, 1);
                                }
                            }, dragLock, 0);
                        } else {
                            v.startDrag(dragClipData, new View.DragShadowBuilder(), dragLock, 0);
                        }
                        // Consuming the move stops the button from handling the same gesture
                        // further once the drag has started.
                        return true;
                    }
                default:
                    return false;
            }
        }
    }

    /**
     * Apply the customization icon to the launcher button, or the default icon selector if customization is not available.
     *
     * @param img the launcher button
     */
    public void applyCustomizationIcon(ImageButton img) {
        // A null button is ignored, which happens when the observers fire before any button
        // exists.
        if (img == null) {
            return;
        }

        // Both the active and idle icons must load for the current density; if either is missing,
        // or customization is off, the bundled selector is used.
        if (CustomizationManager.getInstance().isCustomizationEnabled()) {
            UiUtils.Density density = UiUtils.getDensity(activity);

            Drawable pressedIcon = CustomizationManager.getInstance().getIcon(density, BaseIconCache.IconVariant.ACTIVE);
            Drawable idleIcon = CustomizationManager.getInstance().getIcon(density, BaseIconCache.IconVariant.IDLE);

            if (pressedIcon != null && idleIcon != null) {
                LauncherLog.infoTagged(this, "Customization Service", "Customization icon applied successfully");
                // The pressed state is added before the empty state set, because a
                // StateListDrawable uses the first entry that matches and the empty set matches
                // any state.
                StateListDrawable drawable = new StateListDrawable();
                drawable.addState(new int[]{android.R.attr.state_pressed}, pressedIcon);
                drawable.addState(new int[]{}, idleIcon);
                img.setImageDrawable(drawable);
                return;
            }
            LauncherLog.debugTagged(this, "Customization Service", "Failed to apply customization : load icons for " + density + " failed");
        }
        img.setImageResource(R.drawable.launchpad_icon_selector);
    }

    /**
     * Does nothing if an overlay is already built. Otherwise it builds the overlay container and
     * view, and defers attaching it to scheduleShowCoachmark.
     */
    private void showCoachOverlay() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "showCoachOverlay");
        if (coachmarkContainer != null) {
            return;
        }
        LauncherLog.infoTagged(LauncherButton.class, TAG, "showCoachOverlay activity:" + activity);
        coachmarkContainer = new RelativeLayout(activity);
        coachmarkContainer.setId(R.id.launcher_coachmark_container);
        final View coachmarkView = LayoutInflater.from(activity).inflate(R.layout.launchpad_coachmark, null);
        coachmarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "coachmark onClick");
                // A click may arrive after removeCoachmark has already cleared the overlay; in
                // that case it does nothing.
                if (coachmarkContainer == null) {
                    return;
                }
                // Records the coachmark as shown before tearing the overlay down, then recomputes
                // the button's visibility.
                CoachMarks.markShown(1);
                coachmarkContainer.setLayoutTransition(new TransitionResetter());
                coachmarkContainer.removeView(coachmarkView);
                container.removeView(coachmarkContainer);

                coachmarkContainer = null;

                updateVisibility();
            }
        });
        coachmarkContainer.addView(coachmarkView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scheduleShowCoachmark();
    }

    /**
     * Cancels any pending attach first, so only one runnable is ever queued. The runnable re-polls
     * every 200ms until positionTracker exists, then attaches the overlay sized from the
     * controller's origin.
     */
    private void scheduleShowCoachmark() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "scheduleShowCoachmark");
        cancelShowCoachmark();

        coachmarkRunnable = new Runnable() {
            @Override
            public void run() {
                LauncherLog.infoTagged(LauncherButton.class, TAG, "run start");
                if (positionTracker == null) {
                    handler.postDelayed(this, 200);
                    return;
                }
                // The field is cleared before the container check so cancelShowCoachmark won't try
                // to remove a runnable that is already running.
                coachmarkRunnable = null;
                if (container == null) {
                    return;
                }
                container.setLayoutTransition(new TransitionResetter());
                // A view can have only one parent, so any previous attachment is removed before
                // addView.
                if (coachmarkContainer.getParent() != null) {
                    ((ViewGroup) coachmarkContainer.getParent()).removeView(coachmarkContainer);
                }
                container.addView(coachmarkContainer, getCoachmarkLayoutParams());
                LauncherLog.infoTagged(LauncherButton.class, TAG, "run end");
            }
        };

        handler.postDelayed(coachmarkRunnable, 200);
    }

    /**
     * Uses the controller's origin Size as the overlay's width and height; positionTracker must
     * already be non-null.
     */
    private ViewGroup.LayoutParams getCoachmarkLayoutParams() {
        Size size = positionTracker.getOrigin();
        return getLayoutHelper().createLayoutParams(size.getWidth(), size.getHeight());
    }

    private void cancelShowCoachmark() {
        if (coachmarkRunnable != null) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "cancelShowCoachmark");
            handler.removeCallbacks(coachmarkRunnable);
            coachmarkRunnable = null;
        }
    }

    /**
     * Cancels a pending attach and detaches the overlay with a one-shot transition, then forgets
     * it so showCoachOverlay can build a new one.
     */
    private void removeCoachmark() {
        cancelShowCoachmark();
        if (coachmarkContainer != null) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "Remove coach mark");
            coachmarkContainer.setLayoutTransition(new TransitionResetter());
            if (coachmarkContainer.getParent() != null) {
                ((ViewGroup) coachmarkContainer.getParent()).removeView(coachmarkContainer);
            }
            container.removeView(coachmarkContainer);
            coachmarkContainer = null;
        }
    }

    /**
     * One-shot layout transition: once a transition ends, it removes itself from the container so
     * later child changes are not animated.
     */
    private class TransitionResetter extends LayoutTransition {
        public TransitionResetter() {
            addTransitionListener(new TransitionListener() {
                @Override
                public void startTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                }

                @Override
                public void endTransition(LayoutTransition transition, ViewGroup container, View view, int transitionType) {
                    container.setLayoutTransition(null);
                }
            });
        }
    }

    /**
     * Debounces layout work: a burst of requests collapses into one run 100ms after the last
     * request. Nothing is scheduled when there is no container.
     */
    private void requestLayoutChange() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "requestLayoutChangeHandler");
        if (container != null) {
            container.removeCallbacks(layoutChangeRunnable);
            container.postDelayed(layoutChangeRunnable, 100);
        }
    }

    private final Runnable layoutChangeRunnable = new Runnable() {
        @Override
        public void run() {
            handleLayoutChange();
        }
    };

    /**
     * Ignores layout passes that leave the bounds unchanged, and all passes while the hosting app
     * is unauthorized.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            boolean positionChanged = !(left == oldLeft && right == oldRight && top == oldTop && bottom == oldBottom);
            if (!positionChanged || !HostingApp.getInstance().isAuthorized()) {
                return;
            }
            requestLayoutChange();
        }
    };

    /**
     * Feeds the current visible window frame into the controller, and keeps retrying every 100ms
     * while the frame is empty or too short, or while full-screen video mode is detected.
     */
    private void handleLayoutChange() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "handleLayoutChange");
        if (container == null) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "handleLayoutChange mContainer == null");
            return;
        }

        Rect rect = new Rect();
        container.getWindowVisibleDisplayFrame(rect);
        // The frame counts as too short when its bottom is under 80% of the container height. For
        // example, with a container 2000px tall, a bottom of 1500 is below 1600 and triggers a
        // retry.
        if (((rect.width() == 0 && rect.height() == 0) || rect.bottom < container.getHeight() * 0.8)) {
            requestLayoutChange();
            LauncherLog.infoTagged(LauncherButton.class, TAG, "handleLayoutChange return");
            return;
        }
        if (isFullScreenVideoMode()) {
            requestLayoutChange();
            LauncherLog.infoTagged(LauncherButton.class, TAG, "handleLayoutChange inFullScreenVideoMode");
            return;
        }

        // The controller is built lazily here, so positionTracker is non-null from this point for
        // the rest of the object's life.
        if (positionTracker == null) {
            initConfiguration();
        }

        positionTracker.setBounds(
                new Size(rect.width(), rect.height()),
                computePosition(rect));

        if (coachmarkContainer != null) {
            coachmarkContainer.setLayoutParams(getCoachmarkLayoutParams());
        }
    }

    /**
     * Builds the controller with padding and margin taken from the current activity's dimensions.
     * Its listener moves the button only while bounds are active, but refreshes visibility on
     * every change.
     */
    private void initConfiguration() {
        LauncherLog.infoTagged(LauncherButton.class, TAG, "initConfiguration");

        positionTracker = ZoomBoundsController
                .builder()
                .setPadding(buttonPadding)
                .setMargin(buttonSize)
                .setListener(new ZoomBoundsController.Listener() {
                    @Override
                    public void onBoundsChanged(Point2 position, boolean active) {
                        if (active) {
                            setButtonMargins(position.getX(), position.getY());
                        }
                        updateVisibility();
                        LauncherLog.infoTagged(LauncherButton.class, TAG, "onPositionUpdated pos: " + position + ", valid: " + active);
                    }
                })
                .build();
        if (isRestrictedState()) {
            PushRegistrar.ensureInitialized();
        }
    }

    private int computeVisibility() {
        boolean coachmarkShown = CoachMarks.isShown(1);
        boolean positionValidated = positionTracker != null && positionTracker.isActive();
        boolean visible = coachmarkShown || !visibilityForced || !positionValidated || videoModeActive;
        return visible ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * Does nothing until a button exists, and only touches the view when the computed visibility
     * differs from the current one.
     */
    private void updateVisibility() {
        View button = getButtonView();
        if (button == null) {
            return;
        }

        int computedVisibility = computeVisibility();
        if (button.getVisibility() != computedVisibility) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher Button: set visible to " + (computedVisibility == View.VISIBLE));
            button.setVisibility(computedVisibility);
        }
    }

    /**
     * Returns true only when both the navigation-bar and status-bar background views exist and
     * measure zero height. It returns false when either view is absent, when there is no activity,
     * and in multi-window mode on API 24+.
     */
    private boolean isFullScreenVideoMode() {
        if (activity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
            LauncherLog.infoTagged(LauncherButton.class, TAG, "Launcher doesn't support FullScreenVideoMode in multiwindow/popup mode.");
            return false;
        }

        View decorView = activity.getWindow().getDecorView();
        View bottomHeight = decorView.findViewById(android.R.id.navigationBarBackground);
        boolean bottomAreaIsEmpty = bottomHeight != null && bottomHeight.getMeasuredHeight() == 0;

        View topHeight = decorView.findViewById(android.R.id.statusBarBackground);
        boolean topAreaIsEmpty = topHeight != null && topHeight.getMeasuredHeight() == 0;

        return bottomAreaIsEmpty && topAreaIsEmpty;
    }

    /**
     * Returns false before the controller exists; afterwards, true when the stored store-type
     * ordinal maps to ACCESS, UEM or MISSING.
     */
    private boolean isRestrictedState() {
        if (positionTracker == null) {
            return false;
        }
        WebAppsResponse.AppStoreType storeType = WebAppsResponse.AppStoreType.fromOrdinal(LauncherPrefs.getAppStoreType());
        return storeType == WebAppsResponse.AppStoreType.ACCESS
                || storeType == WebAppsResponse.AppStoreType.UEM
                || storeType == WebAppsResponse.AppStoreType.MISSING;
    }

}
