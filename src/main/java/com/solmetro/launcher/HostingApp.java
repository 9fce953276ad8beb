package com.solmetro.launcher;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.icc.GDServiceClientListener;
import com.solmetro.gd.icc.GDServiceListener;
import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.policy.EntitlementChecker;
import com.solmetro.launcher.policy.PolicyManager;
import com.solmetro.launcher.presence.PresenceManager;
import com.solmetro.launcher.userinfo.UserInfoManager;
import com.solmetro.launcher.util.LauncherLog;
import com.solmetro.launcher.util.Observable;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Process-wide entry point of the launcher library. initialize must run before getContext,
 * setAuthorized or setSectionPolicy, which otherwise throw UninitializedException.
 */
public class HostingApp {

    /**
     * Non-static, so each instance is tied to the HostingApp that throws it.
     */
    public class UninitializedException extends RuntimeException {

        @Override
        public String getMessage() {
            return "HostingApp not initialized yet. Please use HostingApp.getInstance().initialize(Application)";
        }
    }

    public interface UserInfoExposer {
        interface UserProfileListener {
            void onUserProfileReceived(String memberUuid, Drawable avatar);

            void onUserProfileEmpty();
        }

        interface UserPresenceListener {
            void onUserPresenceReceived(String memberUuid, int presenceState);

            void onUserPresenceEmpty();
        }

        void requestUserProfile(String memberUuid);

        void setUserProfileListener(UserProfileListener listener);

        void requestUserPresence(String memberUuid);

        void setUserPresenceListener(UserPresenceListener listener);
    }

    public interface LauncherCommandCallback {
        void onSettingsCommand();
    }

    private static AtomicReference<HostingApp> instance = new AtomicReference<>();

    private Context context;
    private Map<String, Boolean> sectionPolicies;
    private int hostingAppRequestCode = 101;
    /**
     * Starts false and changes only through the compareAndSet in setAuthorized.
     */
    private AtomicReference<Boolean> authorized = new AtomicReference<>(false);

    private LauncherCommandCallback onCommandCallback = null;

    private GDServiceListener serviceListener;
    private GDServiceClientListener clientServiceListener = null;
    /**
     * Handler on the main looper, so command callbacks always run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public static HostingApp getInstance() {
        // Each call builds a new HostingApp, but only the first one stored is ever returned, even
        // when threads race.
        instance.compareAndSet(null, new HostingApp());
        return instance.get();
    }

    /**
     * @return Application Context
     * @throws UninitializedException when called before initialize
     */
    public Context getContext() {
        if (context == null) {
            throw new UninitializedException();
        }
        return context;
    }

    public Map<String, Boolean> getSectionPolicies() {
        return sectionPolicies;
    }

    /**
     * @return the previously set hosting app request code
     */
    @Deprecated
    public int getHostingAppRequestCode() {
        return hostingAppRequestCode;
    }

    /**
     * Get the previously set service listener
     *
     * @return service listener
     */
    public GDServiceListener getServiceListener() {
        return serviceListener;
    }

    public boolean isAuthorized() {
        return authorized.get();
    }

    /**
     * Get the previously set client service listener. If none has been set yet return an empty implementation
     *
     * @return client service listener
     */
    public GDServiceClientListener getClientServiceListener() {
        // Installs a no-op listener lazily so callers never get null. setClientServiceListener
        // replaces it, and setting null makes the next call create a fresh no-op.
        if (clientServiceListener == null) {
            // Initialize the clientServiceListener with an empty implementation
            clientServiceListener = new GDServiceClientListener() {
                @Override
                public void onReceiveMessage(String sender, Object message, String[] attachments, String requestId) {
                    // do nothing
                }

                @Override
                public void onMessageSent(String serviceId, String sender, String[] attachments) {
                    // do nothing
                }

                @Override
                public void onReceivingAttachments(String requestId, int numberOfAttachments, String sender) {
                    // do nothing
                }

                @Override
                public void onReceivingAttachmentFile(String sender, String path, long size, String requestId) {
                    // do nothing
                }
            };
        }
        return clientServiceListener;
    }

    public void notifySettingsCommand() {
        // With no callback set, the command is dropped, not queued for a later callback.
        if (onCommandCallback == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads onCommandCallback when the post runs, not when it was queued.
                LauncherCommandCallback callback = onCommandCallback;
                if (callback != null) {
                    callback.onSettingsCommand();
                }
            }
        });
    }

    public LauncherCommandCallback getOnCommandCallback() {
        return onCommandCallback;
    }

    public UserInfoExposer getUserInfoExposer() {
        return UserInfoManager.getInstance();
    }

    /**
     * @return Current Launcher library version
     */
    public String getVersion() {
        return "2.10.0.115";
    }

    /**
     * @param application to set the context to
     */
    public void initialize(Application application) {
        // A null application clears context without logging, so later calls throw
        // UninitializedException again.
        if (application != null) {
            LauncherLog.verbose(HostingApp.class, "HostingApp initialized");
        }
        context = application;
    }

    /**
     * Set the GD's authorization state to the host app. If the application was not authorized before
     * and is being set here to be authorized, then the initialization will be run.
     *
     * @param state whether it was authorized or not by GD dependent modules
     * @throws UninitializedException when called before initialize
     */
    public void setAuthorized(boolean state) {
        LauncherLog.verbose(HostingApp.class, "setAuthorized");
        if (context == null) {
            throw new UninitializedException();
        }

        // Acts only on a real change. Repeated calls with the same state publish nothing and
        // trigger no second refresh.
        if (authorized.compareAndSet(!state, state)) {
            // Entitlement refresh and version logging happen only on the change from false to
            // true.
            if (state) {
                // Pulls entitlements only when we get authorized.
                EntitlementChecker.refresh();

                String version = getVersion();
                LauncherLog.info(HostingApp.class, "LAUNCHER VERSION " + version);
                int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
                LauncherLog.infoTagged(HostingApp.class, "LAUNCHER_LIB", "Target Sdk Version:" + targetSdkVersion);
                int mobileSdkVersion = Build.VERSION.SDK_INT;
                LauncherLog.infoTagged(HostingApp.class, "LAUNCHER_LIB", "Mobile Sdk Version:" + mobileSdkVersion);
            }
            // Published for both transitions, after refresh has been called when authorizing.
            Observable.publish(state, "gd_authorized_state_changed");
        }
    }

    public void setClientServiceListener(GDServiceClientListener clientServiceListener) {
        LauncherLog.verbose(HostingApp.class, "setClientServiceListener");
        this.clientServiceListener = clientServiceListener;
    }

    public void setExternalPresence(String email, String memberUuid, int presenceState, String status, String name, String avatarUri) {
        LauncherLog.verbose(HostingApp.class, "setExternalPresence");
        PresenceManager.getInstance()
                .updateContact(Contact.createContact(email, memberUuid, presenceState, status, name, avatarUri));
    }

    /**
     * Set the hosting app request code
     *
     * @param requestCode request code to store
     */
    @Deprecated
    public void setHostingAppRequestCode(int requestCode) {
        hostingAppRequestCode = requestCode;
    }

    public void setOnCommandCallback(LauncherCommandCallback callback) {
        onCommandCallback = callback;
    }

    /**
     * Set hosting app section policies
     *
     * @param servicesPermissions map with resource/ policy value
     * @throws UninitializedException when called before initialize
     */
    public void setSectionPolicy(Map<String, Boolean> servicesPermissions) {
        LauncherLog.verbose(HostingApp.class, "setSectionPolicy");
        if (context == null) {
            throw new UninitializedException();
        }

        // A null map, or one equal to the current policies, is ignored, so listeners hear only of
        // actual changes.
        if (servicesPermissions != null && !servicesPermissions.equals(sectionPolicies)) {
            PolicyManager.getInstance(); // policy and entitlement checker must be initialized.
            // Stored by reference. If the caller later mutates the same map and passes it again,
            // equals matches and no update is sent.
            sectionPolicies = servicesPermissions;

            LauncherLog.info(HostingApp.class, "Application updated it's policies. Notifying listeners.");
            GDStateNotifier.onUpdatePolicy();
        }
    }

    /**
     * Set listener to the GD service
     *
     * @param serviceListener service listener
     */
    public void setServiceListener(GDServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    /**
     * Set launcher visibility
     *
     * @param launcherVisibility will publish this visibility to listeners with Observable.publish
     * @param needUpdateLauncher will publish an update_launch_button event to listeners
     */
    public void setVisible(boolean launcherVisibility, boolean needUpdateLauncher) {
        LauncherLog.info(HostingApp.class, "setVisible visible:" + launcherVisibility + " updateView:" + needUpdateLauncher);
        // Visibility is published before any update_launch_button event.
        Observable.publish(launcherVisibility, "launcher_visibility_change");
        if (needUpdateLauncher) {
            Observable.publishEvent(new Observable.Event("update_launch_button"));
        }
    }
}
