/*
 * Base for settings screens. It forwards lifecycle, sign-out, auto-refresh and event handling to a
 * ValnoRoActivityProxyImpl. startActivity and finish are intercepted while the passcode screen is
 * visible and handed to PasscodeHelper as pending actions, so they run only after verification.
 * Its OAuth result, offline and sign-in handling keep the proxy's work-offline time and the
 * network flags in step.
 */
package com.valnoro.android.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.valnoro.android.R;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.events.ValnoRoAppEvents;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.ValnoRoAPIClient;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;

    /**
     * Base for settings screens. Lifecycle and session handling go through
     * ValnoRoActivityProxyImpl, which exists only between onCreate and onDestroy.
     */
    public abstract class AbstractBasePreferenceActivity extends GoodAppCompatActivity
            implements ValnoRoActivityListener {

        /**
         * Created in onCreate and nulled in onDestroy. Every delegating method dereferences it.
         */
        ValnoRoActivityProxyImpl mValnoRoActivityImpl;

        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
            // Any result from the OAuth activity updates the offline time. Content is refreshed
            // only on authentication success.
            super.onActivityResult(requestCode, resultCode, data);
            // Assuming one request code...
            if (requestCode == OAuthActivity.OAUTH_ACTIVITY_REQUEST_CODE) {
                mValnoRoActivityImpl.updateWorkOfflineTime();
                if (resultCode == OAuthActivity.OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS){
                    refreshContent();
                }
            }
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Screenshots are blocked before the proxy initialises with the saved state and launch
            // intent.
            ValnoroSDKUtils.blockScreenshots(this);
            mValnoRoActivityImpl = new ValnoRoActivityProxyImpl(this, this);
            mValnoRoActivityImpl.init(savedInstanceState, getIntent());

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.menu_settings);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        }

        @Override
        protected void onPause() {
            super.onPause();
            mValnoRoActivityImpl.pause();
        }

        @Override
        protected void onResume() {
            super.onResume();
            mValnoRoActivityImpl.resume();
        }

        @Override
        protected void onDestroy() {
            // The proxy is torn down before super.onDestroy and then dropped, so any later
            // delegating call throws NullPointerException.
            mValnoRoActivityImpl.destroy();
            mValnoRoActivityImpl = null;
            super.onDestroy();
        }

        public ValnoRoAPIClient getValnoRoAPIClient() {
            return mValnoRoActivityImpl.getValnoRoAPIClient();
        }

        public void onUserSignOut() {
            mValnoRoActivityImpl.handleUserSignOut();
        }

        public void setupAutoRefresh(long intervalMillis) {
            mValnoRoActivityImpl.setupAutoRefresh(intervalMillis);
        }

        public long getAutorefreshInterval() {
            return mValnoRoActivityImpl.getAutorefreshInterval();
        }

        /**
         * While the passcode screen is up, an explicit intent for anything but PINLockActivity is
         * stored as pending instead of started. Implicit intents, with no component, start
         * immediately. Both paths first add the proxy's intent parameters.
         */
        public void startActivity(Intent intent) {
            if (PasscodeHelper.isPasscodeScreenVisible(this)
                    && intent.getComponent() != null
                    && !PINLockActivity.class.getCanonicalName().equals(
                    intent.getComponent().getClassName())) {
                mValnoRoActivityImpl.addIntentParams(intent);
                PasscodeHelper.setPendingVerificationIntent(intent);
            } else {
                mValnoRoActivityImpl.addIntentParams(intent);
                super.startActivity(intent);
            }
        }

    @Override
    public void finish() {
        // Finishing is deferred while the passcode screen is visible and recorded as a pending
        // finish.
        if (PasscodeHelper.isPasscodeScreenVisible(this)) {
            PasscodeHelper.setPendingVerificationFinish(this);
        } else {
            super.finish();
        }
    }

        public boolean isActivityInBackground() {
            return mValnoRoActivityImpl.isActivityInBackground();
        }

        public void onValnoRoEventOccurred(int eventMode, Bundle eventData)
        {
            // Only the invalid OAuth grant event is handled. Its dialog is shown even when the
            // activity is in the background.
            switch (eventMode){
                case ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT : // invalid grant
                    mValnoRoActivityImpl.showInvalidGrantDialog();
            }
        }

        @Override
        public void onWorkOfflineClick() {
            // Turns on offline mode, records the offline time and clears the invalid-grant flag,
            // so the grant dialog state is reset.
            NetworkHelper.setWorkOffline(this, true);
            mValnoRoActivityImpl.updateWorkOfflineTime();
            NetworkHelper.setIsAccountInvalidGrant(false);
        }

        @Override
        public void onSignInClick() {
            // Prevent multiple signInActivity startups
            if(ValnoRoAccountManager.getActiveAccount(this) != null && !isActivityInBackground())
                ValnoroSDKUtils.SignIn(this);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Up navigation closes the screen through the overridden finish, so it is
                    // deferred too while the passcode screen is visible.
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
}
