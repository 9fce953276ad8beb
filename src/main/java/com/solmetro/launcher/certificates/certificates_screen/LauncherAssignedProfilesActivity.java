/*
 * Extends the assigned-profiles screen so that, on stop outside multi-window mode, FALSE is
 * published on "launchpad_activity_visibility_change".
 */
package com.solmetro.launcher.certificates.certificates_screen;

import com.solmetro.gd.pki.ui.AssignedProfilesActivity;
import com.solmetro.launcher.util.Observable;

public class LauncherAssignedProfilesActivity extends AssignedProfilesActivity {

    @Override
    public final void onStop() {
        super.onStop();
        if (!isInMultiWindowMode()) {
            Observable.publish(Boolean.FALSE, "launchpad_activity_visibility_change");
        }
    }
}
