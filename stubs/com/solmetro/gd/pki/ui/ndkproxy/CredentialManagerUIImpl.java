// Stand-in for the container library's CredentialManagerUIImpl (its real code is not part of this app).
package com.solmetro.gd.pki.ui.ndkproxy;

import android.app.Activity;

public class CredentialManagerUIImpl {
    public static CredentialManagerUIImpl getInstance() { return null; }
    public void showCredentials(Activity p0) { }
    public Object profilesAreAssigned() { return null; }
    public Object profilesRequireAttention() { return null; }
}
