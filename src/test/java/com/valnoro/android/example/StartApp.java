package com.valnoro.android.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valnoro.android.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.WorkspaceServer;

/**
 * The app's start: the server stand-in runs, Robolectric creates ValnoroApplication from the
 * manifest, the launcher intent starts LaunchActivity, and the screen that comes up is printed.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.HostAccountManager.class, AppHost.HostWebViewDatabase.class})
public class StartApp {

	@Test
	public void start() throws Exception {
		WorkspaceServer server = WorkspaceServer.start(0);
		try {
			Context app = RuntimeEnvironment.getApplication();
			AppHost.device();
			System.out.println("App: " + app.getClass().getName() + "; server at " + server.getUrl()
					+ " (site field: " + server.getAddress() + ")");
			Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			AppHost.start(launcher);
			Activity screen = AppHost.waitFor(Activity.class);
			System.out.println("Screen: " + screen.getClass().getName());
			for (String text : AppHost.texts(screen)) {
				System.out.println("  " + text);
			}
		} finally {
			server.stop();
		}
	}
}
