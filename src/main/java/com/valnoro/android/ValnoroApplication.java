/*
 * Sets up process-wide services when the application starts. On Android 8.0 and later it creates a
 * low-importance notification channel, and on Android 7.0 and later it registers a receiver for
 * background data restriction changes. When GDUtils reports the qualifying app type, it also
 * registers the container service listeners and the launcher integration. The application then
 * acts as the launcher's command callback and the container's state listener: it opens preferences
 * on the settings command and copies the authorization state into HostingApp on authorize and lock
 * events.
 */
package com.valnoro.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.solmetro.gd.icc.GDService;
import com.solmetro.gd.icc.GDServiceClient;
import com.solmetro.gd.icc.GDServiceException;
import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherButton;
import com.valnoro.android.activity.FirstTimeMobileTourActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.ValnoroPreferencesActivity;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.events.WifiReceiver;
import com.valnoro.android.good.ValnoRoGDServiceListener;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.good.GDUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ValnoroApplication extends MultiDexApplication
        implements HostingApp.LauncherCommandCallback, GDStateListener {

    static final String TAG = "ValnoroApplication";

    public static final String CHANNEL_ID = "blackberry_workspaces";

    @Override
    public void onCreate() {
        super.onCreate();

        // NotificationChannel and createNotificationChannel exist only from API 26, so this guard
        // keeps older devices from reaching classes they lack.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            CharSequence name = "BlackBerry Workspaces";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);

            // Register the channel with the system
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);
        }

        if(GDUtils.isFenveRaApp(this)){
            // All registration below happens only inside this branch, so apps outside it get
            // neither the service listeners nor the launcher integration.
            ValnoroSDKUtils.setGoodFSSupported(true);
            ValnoRoGDServiceListener gdServiceListener = ValnoRoGDServiceListener.getInstance();
            gdServiceListener.setContext(this);

            Log.e("AppKinetics",  "GDUtilApplication::onCreate() service Listener = " + gdServiceListener + "\n" );

            if ( gdServiceListener != null ) {
                // A registration failure is only logged, and startup carries on with the remaining
                // setup.
                try {
                    GDServiceClient.setServiceClientListener( gdServiceListener );
                    GDService.setServiceListener( gdServiceListener );
                } catch( GDServiceException e ) {
                    Log.e("AppKinetics",
                            "GDUtilApplication::onCreate() - error setting GDServiceClientListener: "
                                    + e.getMessage() + "\n" );
                }
            }

            GDAndroid.getInstance().setGDStateListener(this);
            HostingApp.getInstance().setOnCommandCallback(this);



            // Adding or removing an activity class here changes the list that LauncherButton
            // receives together with the Exclusive targeting method.
            List<Class> legacyActivities =  new ArrayList<>();
            legacyActivities.add( ValnoRoAuthActivity.class );
            legacyActivities.add( OAuthActivity.class );
            legacyActivities.add( LaunchActivity.class );
            legacyActivities.add( FirstTimeMobileTourActivity.class );

            LauncherButton.initForApplication(this, legacyActivities, LauncherButton.ActivitiesTargetingMethod.Exclusive);

        }


        // The restrict-background broadcast action was added in API 24, hence the guard. The
        // receiver is registered on the application context and is not unregistered anywhere in
        // this class.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED);
            getApplicationContext().registerReceiver(new WifiReceiver(), filter);
        }
    }


    @Override
    public void onSettingsCommand() {
        Intent intent = new Intent(this, ValnoroPreferencesActivity.class);
        // The activity is started from the application context rather than from an activity, so
        // NEW_TASK is required. The fromGDLauncher extra marks the launch as coming from this
        // command.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("fromGDLauncher", true);
        startActivity(intent);

    }

    @Override
    public void onAuthorized() {
        Log.i(TAG, "SampleLauncherApp::onAuthorized()" );

        // onAuthorized and onLocked are the only handlers here that change state, and they toggle
        // HostingApp's authorized flag. The wipe and update handlers only log.
        HostingApp.getInstance().setAuthorized(true);
    }

    @Override
    public void onLocked() {
        Log.i(TAG,  "SampleLauncherApp::onLocked()" );

        HostingApp.getInstance().setAuthorized(false);
    }

    @Override
    public void onWiped() {
        Log.i(TAG,  "SampleLauncherApp::onWiped()" );
    }


    @Override
    public void onUpdateConfig( Map<String, Object> map ) {
        Log.i(TAG, "SampleLauncherApp::onUpdateConfig()" );
    }

    @Override
    public void onUpdatePolicy( Map<String, Object> map ) {
        Log.i(TAG, "SampleLauncherApp::onUpdatePolicy()" );
    }

    @Override
    public void onUpdateServices() {
        Log.i(TAG, "SampleLauncherApp::onUpdateServices()" );
    }

    @Override
    public void onUpdateEntitlements() {

    }

}
