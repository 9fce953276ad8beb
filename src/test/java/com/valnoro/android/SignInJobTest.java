/*
 * Drives the whole app under Robolectric against a WorkspaceServer that each test starts on its
 * own port and stops afterwards. Each test enters through the app's start, either the launcher
 * intent or a view link sent to LaunchActivity. AppHost.waitFor then follows the screens as they
 * come up, and the test types into and clicks their real views. The assertions read the app's own
 * account and workspace state, or the toast and the next started activity.
 */
package com.valnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.valnoro.android.activity.FirstTimeMobileTourActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.ShowLinkInfoActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.jobs.SignedIn;
import com.valnoro.android.sdk.R;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.WorkspaceServer;

/**
 * From the app's start through the tour and the sign-in screens to the first list. The app keeps
 * the signed-in account in static state for the process's life, so the signing-in test runs last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = {AppHost.HostAccountManager.class, AppHost.HostWebViewDatabase.class})
public class SignInJobTest {

	// A fresh server for each test, so rooms created in one test never reach another.
	private WorkspaceServer server;

	@Before
	public void setUp() throws Exception {
		// Device-level setup comes before the server starts and before any screen is launched.
		AppHost.device();
		// Port 0 lets the system pick a free port; the tests read the real address back through
		// getAddress and getUrl.
		server = WorkspaceServer.start(0);
	}

	@After
	public void tearDown() {
		// Runs even when a test fails, so each test's server is stopped before the next one
		// starts.
		server.stop();
	}

	/** The launcher start, the tour's sign-in button, and the sign-in screen it leads to. */
	private ValnoRoAuthActivity signInScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager resolves the app's launcher intent, so the start matches a tap on
		// the icon.
		AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		FirstTimeMobileTourActivity tour = AppHost.waitFor(FirstTimeMobileTourActivity.class);
		// The first-run tour comes first; its sign-in button is the only path this helper takes to
		// the sign-in screen.
		tour.findViewById(R.id.sign_in).performClick();
		return AppHost.waitFor(ValnoRoAuthActivity.class);
	}

	// NAME_ASCENDING sorts the names l…, m…, s…, so this test runs third, after the other two.
	@Test
	public void signsInFromTheStartToTheWorkspaceList() throws Exception {
		// Created before signing in, so the first load already has it; it is expected after the
		// seeded workspace at the last assertion.
		server.getStore().createRoom("Projects", WorkspaceServer.SEED_EMAIL, false);
		ValnoRoAuthActivity auth = signInScreen();
		((EditText) auth.findViewById(R.id.siteEditText)).setText(server.getAddress());
		((EditText) auth.findViewById(R.id.userEmailEditText)).setText(WorkspaceServer.SEED_EMAIL);
		auth.findViewById(R.id.authButton).performClick();

		// Completes the server's own sign-in page inside the OAuth screen; the app then receives
		// its tokens.
		SignedIn.signInOnPage(server, AppHost.waitFor(OAuthActivity.class));

		Activity list = AppHost.waitFor(Activity.class);
		// LaunchActivity can come up again after OAuth, so the loop skips each one until another
		// screen is in front.
		while (list instanceof LaunchActivity) {
			list = AppHost.waitFor(Activity.class);
		}
		// Either list screen counts; if neither shows, the failure message names the class that
		// did.
		assertTrue(list.getClass().getName(), list instanceof WorkspaceListActivity || list instanceof HomePageActivity);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(WorkspaceServer.SEED_EMAIL,
				ValnoRoAccountManager.getMailFromAccountName(app, ValnoRoAccountManager.getActiveAccount(app).name));
		List<String> names = new ArrayList<String>();
		// Reads the workspaces the app cached, in its own order, so the expected list is
		// [SEED_NAME, "Projects"].
		for (WorkspaceInfoJson workspace : ValnoroSingleton.getAllWorkspaces()) {
			names.add(workspace.getName());
		}
		assertEquals(Arrays.asList(WorkspaceServer.SEED_NAME, "Projects"), names);
	}

	/** A shared link to a file whose name has no extension, opened before signing in, tells what was shared. */
	@Test
	public void linkToAFileWithoutExtensionShowsItsName() throws Exception {
		// The filename README has no dot, and the address in the query is percent-encoded;
		// setClass sends the link straight to LaunchActivity with no account.
		AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse(server.getUrl() + "/ngdox/#/?ownerAddress=owner%40example.com&filename=README"))
				.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
		ShowLinkInfoActivity info = AppHost.waitFor(ShowLinkInfoActivity.class);
		// Passes when any text shown on the info screen contains the file's name.
		assertTrue(AppHost.texts(info).contains("README"));
	}

	@Test
	public void malformedEmailIsRefused() throws Exception {
		ValnoRoAuthActivity auth = signInScreen();
		((EditText) auth.findViewById(R.id.siteEditText)).setText(server.getAddress());
		((EditText) auth.findViewById(R.id.userEmailEditText)).setText("user@@example");
		auth.findViewById(R.id.authButton).performClick();
		// Runs the posted validation and toast before the assertions below.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(auth.getString(R.string.setEmailErrorMessage), ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(auth).getNextStartedActivity();
		// The null check comes first, so a refusal that started nothing passes without reading a
		// component.
		assertTrue(next == null || !OAuthActivity.class.getName().equals(next.getComponent().getClassName()));
	}
}
