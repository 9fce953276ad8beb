package com.solmetro.gd.pki.ui;

import android.app.Activity;

import com.solmetro.gd.pki.ui.ndkproxy.CredentialManagerUIImpl;

/**
 * Class CredentialManagerUI presents UI for Credential Manager.
 */
public class CredentialManagerUI {

	/**
	 * Show Credential Manager UI view.
	 * That is present a list of assigned profiles and associated credentials found in the assigned profiles.
	 *
	 * @param context Hosting activity.
	 */
	public static void showCredentials(Activity context) {
		// All calls delegate to the shared CredentialManagerUIImpl instance.
		CredentialManagerUIImpl.getInstance().showCredentials(context);
	}

	/**
	 * Check if any profiles are assigned.
	 *
	 * @return true if there are any profiles assigned
	 */
	public static boolean profilesAreAssigned()
	{
		return CredentialManagerUIImpl.getInstance().profilesAreAssigned();
	}

	/**
	 * True when assigned profiles need user action. AssignedProfilesActivity enables device key
	 * discovery only then.
	 */
	public static boolean profilesRequireAttention() {
		return CredentialManagerUIImpl.getInstance().profilesRequireAttention();
	}
}
