// Stand-in for the container library's CredentialManagerUIImpl (native credential store side). Without a container
// no certificate profile is assigned; showing the credentials opens the assigned-profiles screen.
package com.solmetro.gd.pki.ui.ndkproxy;

import android.app.Activity;
import android.content.Intent;

import com.solmetro.gd.pki.ui.AssignedProfilesActivity;

public final class CredentialManagerUIImpl {
    private static final CredentialManagerUIImpl INSTANCE = new CredentialManagerUIImpl();

    public static CredentialManagerUIImpl getInstance() {
        return INSTANCE;
    }


    public void showCredentials(Activity activity) {
        activity.startActivity(new Intent(activity, AssignedProfilesActivity.class));
    }

    public boolean profilesAreAssigned() {
        return false;
    }

    public boolean profilesRequireAttention() {
        return false;
    }
}
