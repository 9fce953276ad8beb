/*
 * Base for the main content activities. It does the same proxy delegation and passcode
 * interception as the settings base and also registers with GDAndroid when GDUtils says so.
 * onCreate sets up screenshot blocking, the action bar and the proxy. The proxy lives from
 * onCreate to onDestroy, and every delegating method needs it. Invalid-grant dialogs appear only
 * while the activity is in the foreground.
 */
package com.valnoro.android.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDStateListener;
import com.valnoro.android.R;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.good.GDUtils;

/**
 * Base for the main content activities. It delegates session work to ValnoRoActivityProxyImpl and
 * takes Good Dynamics state callbacks.
 */
public abstract class AbstractBaseRoboSherlockFragmentActivity extends GoodAppCompatActivity implements ValnoRoActivityListener, GDStateListener
{
    /**
     * Created in onCreate and nulled in onDestroy; every delegating method dereferences it.
     */
    ValnoRoActivityProxyImpl mValnoRoActivityImpl;
    protected ActionBar mActionBar;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any OAuth result updates the offline time. Content is refreshed only on authentication
        // success.
        super.onActivityResult(requestCode, resultCode, data);
        // Assuming one request code...
        if (requestCode == OAuthActivity.OAUTH_ACTIVITY_REQUEST_CODE) {
            mValnoRoActivityImpl.updateWorkOfflineTime();
            if (resultCode == OAuthActivity.OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS){
                refreshContent();
            }
        }
    }

    /**
     * By default screenshots are not allowed.
     */
    protected void onCreate(Bundle savedInstanceState) { onCreate(savedInstanceState, false); }

    protected void onCreate(Bundle savedInstanceState, boolean allowScreenshots)
    {
        super.onCreate(savedInstanceState);

        // Good Dynamics - Registering the Activity.
        if (GDUtils.isFenveRaApp(this)) {
            // GDAndroid registration happens only for the apps GDUtils.isFenveRaApp accepts.
            GDAndroid.getInstance().activityInit(this);
        }

        ValnoroSDKUtils.blockScreenshots(this, allowScreenshots);
        mActionBar = getSupportActionBar();
        mValnoRoActivityImpl = new ValnoRoActivityProxyImpl(this, this);
        mValnoRoActivityImpl.init(savedInstanceState, getIntent());
        // getSupportActionBar can return null, so the background is set only when an action bar
        // exists.
        if (null != mActionBar)
            mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        mValnoRoActivityImpl.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mValnoRoActivityImpl.resume();
    }

    @Override
    protected void onDestroy()
    {
        // Torn down before super.onDestroy and then nulled; later delegating calls throw
        // NullPointerException.
        mValnoRoActivityImpl.destroy();
        mValnoRoActivityImpl = null;
        super.onDestroy();
    }

    public ValnoRoAPIClient getValnoRoAPIClient()
    {
        return mValnoRoActivityImpl.getValnoRoAPIClient();
    }

    public void onUserSignOut()
    {
        mValnoRoActivityImpl.handleUserSignOut();
    }

    public void setupAutoRefresh(long intervalMillis)
    {
        mValnoRoActivityImpl.setupAutoRefresh(intervalMillis);
    }

    public long getAutorefreshInterval()
    {
        return mValnoRoActivityImpl.getAutorefreshInterval();
    }

    public void startActivity(Intent intent) {
        // Under a visible passcode screen, explicit intents other than PINLockActivity become the
        // pending verification intent. The others start now. Both paths add the proxy's intent
        // parameters.
        if (PasscodeHelper.isPasscodeScreenVisible(this)
                && intent.getComponent() != null
                && !PINLockActivity.class.getCanonicalName().equals(intent.getComponent().getClassName())) {
            mValnoRoActivityImpl.addIntentParams(intent);
            PasscodeHelper.setPendingVerificationIntent(intent);
        } else {
            mValnoRoActivityImpl.addIntentParams(intent);
            super.startActivity(intent);
        }
    }

    @Override
    public void finish() {
        // A finish while the passcode screen is visible is recorded as pending instead of being
        // performed.
        if (PasscodeHelper.isPasscodeScreenVisible(this)) {
            PasscodeHelper.setPendingVerificationFinish(this);
        } else {
            super.finish();
        }
    }

    public boolean isActivityInBackground()
    {
        return mValnoRoActivityImpl.isActivityInBackground();
    }

    protected boolean isOperationPaused()
    {
        // Reports the proxy's paused-operation state to subclasses.
        return mValnoRoActivityImpl.isOperationPaused();
    }

    public void onValnoRoEventOccurred(int eventMode, Bundle eventData) {
        switch (eventMode) {
            case ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT: // invalid grant
                // The invalid-grant dialog is shown only while the activity is in the foreground.
                if (!isActivityInBackground())
                    mValnoRoActivityImpl.showInvalidGrantDialog();
        }
    }

    @Override
    public void onWorkOfflineClick() {
        // Turns on offline mode, records its time and clears the invalid-grant flag.
        NetworkHelper.setWorkOffline(this, true);
        mValnoRoActivityImpl.updateWorkOfflineTime();
        NetworkHelper.setIsAccountInvalidGrant(false);
    }

    @Override
    public void onSignInClick() {

        // Prevent multiple signInActivity startups
        if(getValnoRoAPIClient().getAccount() != null && !isActivityInBackground())
            ValnoroSDKUtils.SignIn(this);
    }

}
