package com.solmetro.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valnoro.android.activity.ShowLinkInfoActivity;
import com.valnoro.android.activity.ValnoroPreferencesActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * In container mode (dynamics_app is true under mcc999) the app adds the launcher button to its
 * activities; the button opens the launch pad, whose settings tab opens the app's preferences.
 * The container stand-in offers no launcher servers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class LauncherButtonTest {

    private static Activity showAppActivity() {
        // Container-mode activities ask for this before they join the container.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLinkInfoActivity.class)
                .putExtra("link_owner_email", "owner@example.com")
                .putExtra("link_file_name", "plan.pdf")
                .putExtra("link_owner_name", "Owner")
                .putExtra("link_create_account", false)
                .putExtra("link_host", "127.0.0.1");
        Activity activity = Robolectric.buildActivity(ShowLinkInfoActivity.class, intent).setup().visible().get();
        // The button is placed once the window has a layout (polled every 100 ms).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void buttonOpensLaunchPadAndItsSettingsTabOpensPreferences() {
        Activity activity = showAppActivity();
        View decor = activity.getWindow().getDecorView();
        View button = decor.findViewById(R.id.launchpad_button);
        assertNotNull(button);

        // On first use a coach mark covers the app and hides the button until it is tapped.
        ViewGroup coachmark = decor.findViewById(R.id.launcher_coachmark_container);
        if (coachmark != null) {
            assertEquals(View.INVISIBLE, button.getVisibility());
            coachmark.getChildAt(0).performClick();
        }
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchPadActivity.class.getName(), launch.getComponent().getClassName());

        LaunchPadActivity pad = Robolectric.buildActivity(LaunchPadActivity.class, launch).setup().get();
        assertFalse(pad.isFinishing());
        // Only the app itself is offered: the container has no other apps and no app store.
        assertEquals(1, ((RecyclerView) pad.findViewById(R.id.appsRecyclerView)).getAdapter().getItemCount());

        pad.findViewById(R.id.launchpad_tab_settings).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(pad.isFinishing());
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ValnoroPreferencesActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("fromGDLauncher", false));
    }

    @Test
    public void clearingTheSearchQueryCollapsesTheResults() {
        ShadowLooper.idleMainLooper();
        LaunchPadActivity pad = Robolectric.buildActivity(LaunchPadActivity.class).setup().get();
        pad.findViewById(R.id.searchButton).performClick();
        View results = pad.findViewById(R.id.searchResultsRecyclerView);

        ((EditText) pad.findViewById(R.id.searchEditText)).setText("val");
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, results.getLayoutParams().height);

        pad.findViewById(R.id.clearSearchQueryButton).performClick();
        assertEquals(0, results.getLayoutParams().height);
    }

    @Test
    public void launchPadClosesWhenTheContainerLocks() {
        ShadowLooper.idleMainLooper();
        LaunchPadActivity pad = Robolectric.buildActivity(LaunchPadActivity.class).setup().get();
        assertFalse(pad.isFinishing());

        HostingApp.getInstance().setAuthorized(false);
        assertTrue(pad.isFinishing());
        HostingApp.getInstance().setAuthorized(true);
    }
}
