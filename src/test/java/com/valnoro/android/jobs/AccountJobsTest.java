package com.valnoro.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.InvalidGrantDialogActivity;
import com.valnoro.android.activity.LogoutActivity;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.activity.ValnoroPreferencesActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.api.sdk.json.DeviceTypeJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

import server.StoreView;
import server.WorkspaceServer;

/** Account jobs: passcode and settings, sign-out, starting again, switching account and signing in again after an expired session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountJobsTest {

	private SignedIn s;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	private ValnoroPreferencesActivity settings() {
		return Robolectric.buildActivity(ValnoroPreferencesActivity.class,
				new Intent(s.app, ValnoroPreferencesActivity.class).putExtra("activeAccount", s.account)).setup().get();
	}

	/** The lock screen the settings screen starts, as the user sees it. */
	private PINLockActivity lock(Intent started) {
		return Robolectric.buildActivity(PINLockActivity.class, started).setup().get();
	}

	static void type(PINLockActivity lock, String pin) {
		EditText input = lock.findViewById(R.id.passcode_input);
		input.setText(pin);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	static String header(PINLockActivity lock) {
		return ((TextView) lock.findViewById(R.id.passcodeTitle)).getText().toString();
	}

	@Test
	public void setsPasscodeInSettings() {
		ValnoroPreferencesActivity settings = settings();
		settings.findViewById(R.id.use_passcode).performClick();
		PINLockActivity lock = lock(shadowOf(settings).getNextStartedActivityForResult().intent);
		type(lock, "2468");
		type(lock, "2468");
		assertTrue(lock.isFinishing());
		assertTrue(PasscodeHelper.isPasscodeSet(s.app));
		assertTrue(PasscodeHelper.verifyPIN(s.app, "2468"));
		assertFalse(PasscodeHelper.verifyPIN(s.app, "1357"));
	}

	/** The settings' switch for permission-request notifications turned off and confirmed: the server has it off. */
	static DeviceTypeJson turnOffRequestNotifications(ValnoroPreferencesActivity settings, Account account) throws Exception {
		Switch requests = settings.findViewById(R.id.show_notifications_requests);
		SignedIn.await(() -> shadowOf(requests).getOnClickListener() != null);
		requests.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DeviceTypeJson android = new DeviceTypeJson();
		android.setDeviceType("ANDROID");
		SignedIn.await(() -> !ValnoRoComponentManager.getValnoRoApiManager(settings.getApplicationContext(), account).getWebOnlyApiClient()
				.getUserDeviceNotificationSettingsList(android).getPendingPermissionRequest());
		return android;
	}

	@Test
	public void turnsOffRequestNotificationsInSettings() throws Exception {
		DeviceTypeJson android = turnOffRequestNotifications(settings(), s.account);
		assertTrue(s.client.getUserDeviceNotificationSettingsList(android).getSharedFile());
	}

	/** From the launcher start, drawer → Sign out asks before it acts: Cancel keeps the account, Sign out signs it out. */
	@Test
	public void signsOutFromDrawer() throws Exception {
		HomePageActivity home = startFromLauncher();
		// signing out closes the app's database, which the start's reload of the user's details still reads
		SignedIn.settle();
		signOutAsked(home).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		SignedIn.settle();
		assertEquals(1, ValnoRoAccountManager.getActiveAccountList(s.app).length);
		assertTrue(StoreView.hasTokens(s.server, WorkspaceServer.SEED_EMAIL));
		signOutAsked(home).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SignedIn.await(() -> ValnoRoAccountManager.getActiveAccountList(s.app) == null
				|| ValnoRoAccountManager.getActiveAccountList(s.app).length == 0);
		SignedIn.await(() -> !StoreView.hasTokens(s.server, WorkspaceServer.SEED_EMAIL));
	}

	/** Drawer → Sign out: the question it shows. */
	private static AlertDialog signOutAsked(HomePageActivity home) throws Exception {
		SignedIn.await(() -> home.<View>findViewById(R.id.drawer_sign_out_btn)).performClick();
		AppHost.waitFor(LogoutActivity.class);
		AlertDialog asked = SignedIn.shown();
		assertEquals("Sign out? Do you want to sign out?", shadowOf(asked).getTitle() + " " + shadowOf(asked).getMessage());
		return asked;
	}

	/** The session-expired dialog, once it shows. */
	private AlertDialog sessionExpired() throws Exception {
		AlertDialog dialog = SignedIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		assertEquals(s.app.getString(R.string.session_expire_title), shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void expiredSessionNotificationOffersWorkOffline() throws Exception {
		// as NotificationUtils' "sign in again" notification starts it
		Intent fromNotification = new Intent().setComponent(new ComponentName("com.valnoro.android",
				"com.valnoro.android.activity.InvalidGrantDialogActivity")).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		InvalidGrantDialogActivity screen = Robolectric.buildActivity(InvalidGrantDialogActivity.class, fromNotification).setup().get();
		sessionExpired().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(SignedIn.await(screen::isFinishing));
	}

	/** Work offline chosen in the expired-session dialog the notification opens: the app then works offline. */
	@Test
	public void workOfflineChosenInExpiredSessionDialogWorksOffline() throws Exception {
		Intent fromNotification = new Intent().setComponent(new ComponentName("com.valnoro.android",
				"com.valnoro.android.activity.InvalidGrantDialogActivity")).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Robolectric.buildActivity(InvalidGrantDialogActivity.class, fromNotification).setup();
		AlertDialog dialog = sessionExpired();
		assertEquals(s.app.getString(R.string.label_work_offline), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(SignedIn.await(() -> NetworkHelper.isWorkOffline(true)));
	}

	/** The app started from its launcher icon as after its process ended, up to its first list. */
	private static HomePageActivity startFromLauncher() throws Exception {
		// the API manager lives as long as the process
		ValnoRoComponentManager.invalidateApiManager();
		Application app = RuntimeEnvironment.getApplication();
		AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return AppHost.waitFor(HomePageActivity.class);
	}

	/** Drawer → Workspaces once the start-up has ended: the list shows the workspace, and not "Work offline". */
	private void listsOnline(HomePageActivity home, String workspace) throws Exception {
		SignedIn.await(() -> !NetworkHelper.isWorkOffline() && home.getNavListAdapter() != null);
		SignedIn.settle();
		home.getNavListAdapter().openWorkspaceOrFilter(DrawerItem.DrawerItemType.VALNORO);
		WorkspaceListActivity list = AppHost.waitFor(WorkspaceListActivity.class);
		SignedIn.await(() -> AppHost.texts(list).contains(workspace));
		assertNotEquals(s.app.getString(R.string.label_work_offline), list.getSupportActionBar().getSubtitle());
	}

	@Test
	public void startedAgainListsTheServersWorkspaces() throws Exception {
		// the first start fills the cache the next one starts from
		startFromLauncher();
		SignedIn.settle();
		s.server.getStore().createRoom("Later", WorkspaceServer.SEED_EMAIL, false);
		listsOnline(startFromLauncher(), "Later");
	}

	/** Drawer → Accounts → the other account: its first list. */
	private static HomePageActivity switchAccount(HomePageActivity home) throws Exception {
		View shower = SignedIn.await(() -> home.<View>findViewById(R.id.account_shower_layout));
		// the user's details the home page reloads as it shows are the account's own, not asked of the next one's server
		SignedIn.settle();
		shower.performClick();
		ListView accounts = home.findViewById(R.id.accounts_list);
		accounts.getAdapter().getView(0, null, accounts).performClick();
		return AppHost.waitFor(HomePageActivity.class);
	}

	@Test
	public void switchesAccountFromDrawerToItsWorkspaces() throws Exception {
		SignedIn other = new SignedIn();
		try {
			// the other account, signed in last, starts first and fills its cache; then the first one
			HomePageActivity home = switchAccount(startFromLauncher());
			other.server.getStore().createRoom("Later", WorkspaceServer.SEED_EMAIL, false);
			home = switchAccount(home);
			assertEquals(other.account, ValnoRoAccountManager.getActiveAccount(s.app));
			listsOnline(home, "Later");
		} finally {
			other.server.stop();
		}
	}

	@Test
	public void signsInAgainAfterExpiredSessionAndListsOnline() throws Exception {
		HomePageActivity home = startFromLauncher();
		SignedIn.settle();
		// the device is signed out on the server, which refuses its tokens from now on
		new URL(s.server.getUrl() + "/oauth/logout?device=dev1").openStream().close();
		s.server.getStore().createRoom("Later", WorkspaceServer.SEED_EMAIL, false);
		shadowOf(home).clickMenuItem(R.id.refresh);
		sessionExpired().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		SignedIn.signInOnPage(s.server, AppHost.waitFor(OAuthActivity.class));
		listsOnline(AppHost.waitFor(HomePageActivity.class), "Later");
	}

	@Test
	public void passcodeSetupNeedsTheSameCodeTwice() {
		PINLockActivity lock = lock(new Intent(s.app, PINLockActivity.class).putExtra("com.valnoro.android.pin.operation", PINLockActivity.PIN_INITIAL_SET));
		type(lock, "123");
		assertEquals(lock.getString(R.string.set_pin_first), header(lock));
		type(lock, "2468");
		type(lock, "8642");
		assertEquals(lock.getString(R.string.incorrect_pin_setup), header(lock));
		assertFalse(PasscodeHelper.isPasscodeSet(s.app));
	}

	@Test
	public void wrongPasscodeIsCountedAndTheTenthSignsOut() throws Exception {
		ValnoRoAccountManager.setPin(s.app, s.account, "2468".getBytes(ValnoRoAccountManager.CHARSET));
		Intent validate = new Intent(s.app, PINLockActivity.class).putExtra("com.valnoro.android.pin.operation", PINLockActivity.PIN_VALIDATE);
		PINLockActivity lock = lock(validate);
		type(lock, "1111");
		assertEquals(lock.getString(R.string.incorrect_pin_validate), header(lock));
		assertFalse(lock.isFinishing());
		ValnoroSDKUtils.getSharedPreferences(s.app).edit().putInt("passcode_attempts", 9).commit();
		type(lock, "1111");
		assertTrue(lock.isFinishing());
		Intent next = shadowOf(lock).getNextStartedActivity();
		assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(s.account, next.getParcelableExtra(LogoutActivity.ACCOUNT_TO_LOG_OUT_FROM));
	}
}
