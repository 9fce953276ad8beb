package com.solmetro.gd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import server.WorkspaceServer;

/**
 * In container mode (dynamics_app is true under mcc999) the launch screen waits for the container: once the
 * container authorizes it, it signs in with the container's token for the workspaces site its policy names and
 * hands the server's own token to the OAuth screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class ContainerSignInTest {

    private WorkspaceServer server;

    @Before
    public void startServer() throws Exception {
        server = WorkspaceServer.start(0);
        // a fresh process: no earlier sign-out in this JVM has switched the container sign-in off
        LaunchActivity.setDisableSSO(false);
        GDAndroid.getInstance().getApplicationPolicy().put("workspacesSite", server.getAddress());
        GDAndroid.getInstance().getApplicationConfig().put("userId", "user@example.com");
    }

    @After
    public void stopServer() {
        GDAndroid.getInstance().getApplicationPolicy().remove("workspacesSite");
        GDAndroid.getInstance().getApplicationConfig().put("userId", "");
        server.stop();
    }

    @Test
    public void authorizedLaunchSignsInWithTheContainerToken() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(OAuthActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://" + server.getAddress(), next.getStringExtra("server_url"));
        assertTrue(next.getStringExtra("DynamicsSSOAuth").length() > 0);
        assertTrue(launch.isFinishing());
    }
}
