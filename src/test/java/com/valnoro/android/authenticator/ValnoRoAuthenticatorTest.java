/*
 * Starts AuthenticationService, binds it with the authenticator action, and turns the returned
 * binder into an IAccountAuthenticator. It then calls addAccount directly, as the system would.
 * The callback keeps the result bundle, the test checks the intent inside it, and finally starts
 * that intent from the application context.
 */
package com.valnoro.android.authenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Adding an account of the app's type goes, as Android's account manager does it, through the bound
 * authenticator service, which answers with the sign-in screen and the options ValnoRoAccountManager sends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValnoRoAuthenticatorTest {

    @Test
    public void addAccountAnswersWithSignInScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the authenticator is called, because the platform's account-manager
        // binder checks this permission on its callers.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        AuthenticationService service = Robolectric.setupService(AuthenticationService.class);
        // asInterface on an in-process binder returns the local object, so addAccount runs
        // synchronously and result[0] is set when it returns.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
                service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));

        Bundle options = new Bundle();
        options.putString("callback_class_name", "activity.LaunchActivity");
        options.putBoolean("is_register", true);
        options.putBoolean("has_link", false);
        // A one-element array, because the anonymous callback can only write to an effectively
        // final variable.
        final Bundle[] result = new Bundle[1];
        authenticator.addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
                result[0] = value;
            }

            // The continued and error callbacks do nothing; an error leaves result[0] null, and
            // the test fails at the first check.
            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, "com.valnoro.android.authenticator", "com.valnoro.android.authenticator", null, options);

        assertNotNull(result[0]);
        // KEY_INTENT holds the screen the account manager would start.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(ValnoRoAuthActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("is_register", false));
        assertEquals("activity.LaunchActivity", intent.getStringExtra("callback_class_name"));
        // The response extra lets the sign-in screen report its result back to the account
        // manager.
        assertTrue(intent.hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));

        // NEW_TASK is needed to start an activity from an application context; Robolectric records
        // the start instead of running it.
        app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals(ValnoRoAuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
