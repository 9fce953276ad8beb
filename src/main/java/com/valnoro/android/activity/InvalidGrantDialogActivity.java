package com.valnoro.android.activity;

import android.os.Bundle;

import com.valnoro.android.activity.base.AbstractBaseRoboSherlockFragmentActivity;
import com.valnoro.android.events.ValnoRoAppEvents;

/**
 * Opened from the "sign in again" notification: shows the invalid-grant dialog (sign in or work
 * offline) and closes once the user has chosen.
 */
public class InvalidGrantDialogActivity extends AbstractBaseRoboSherlockFragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // event 3 is the invalid grant
        onValnoRoEventOccurred(ValnoRoAppEvents.VALNORO_EVENT_INVALID_OAUTH_GRANT, new Bundle());
    }

    @Override
    public void onWorkOfflineClick() {
        super.onWorkOfflineClick();
        finish();
    }

    @Override
    public void onSignInClick() {
        super.onSignInClick();
        finish();
    }

    @Override
    public void refreshContent() {
    }
}
