/*
 * Robolectric tests that drive the app in container mode from its launcher start against a
 * WorkspaceServer, which is started per test and reached only through the address that setUp
 * writes into the container's policy. signIn brings the app to its home page with one account; the
 * tests then reach settings through the in-app launcher's launch pad, keep documents and folders
 * offline, hold downloads on mobile data, and wipe the app's storage. The drawer, list and viewer
 * helpers chain together: drawer opens a screen, workspace taps the first workspace, loaded waits
 * for the rows, and view opens a document. The stored helper checks local copies through the
 * cache-only API client. tearDown stops each account's caching before the server goes.
 */
package com.valnoro.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetro.gd.GDAndroid;
import com.solmetro.launcher.LaunchPadActivity;
import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.BrowserActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.PINLockActivity;
import com.valnoro.android.activity.SendSupportActivity;
import com.valnoro.android.activity.ValnoroPreferencesActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.WhatIsNewActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.passcode.PasscodeHelper;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.storage.SecureStorageManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.StoreView;
import server.WorkspaceServer;

/**
 * In container mode (dynamics_app true under mcc999): the first start signs in through the container and keeps its
 * account; the settings jobs from the in-app launcher. The passcode's idle clock is the host's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999", shadows = {AppHost.HostAccountManager.class, AppHost.HostWebViewDatabase.class}, instrumentedPackages = "com.valnoro.android.passcode")
public class ContainerJobsTest {

	// Replaced in every setUp, so each test talks to its own server and store.
	private WorkspaceServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.device();
		// The argument 0 is passed as the port; the real address is read back from the server
		// below rather than assumed.
		server = WorkspaceServer.start(0);
		// a fresh process: no earlier sign-in in this JVM has switched the container sign-in off
		LaunchActivity.setDisableSSO(false);
		// Points the container's workspaces site at this test's server and its user id at the
		// seeded user; signIn's single account depends on both being set before the launcher
		// starts.
		GDAndroid.getInstance().getApplicationPolicy().put("workspacesSite", server.getAddress());
		GDAndroid.getInstance().getApplicationConfig().put("userId", WorkspaceServer.SEED_EMAIL);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		// as when the process ends: no account's caching outlives this test's device
		for (Account account : accounts()) {
			BackgroundUpdateManager.getBackgroundUpdateManager(app, account, null).stopCaching();
		}
		// Stopped after the caching loop, and only once per test even if a test stopped it earlier
		// itself.
		server.stop();
	}

	/** The in-app launcher's button on the screen, its launch pad and the pad's settings tab. */
	private ActivityController<ValnoroPreferencesActivity> settingsFromLauncher(Activity screen) throws Exception {
		// Lets a second of main-looper time pass so the launcher's views exist before they are
		// looked up on the decor view.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		View decor = screen.getWindow().getDecorView();
		ViewGroup coachmark = decor.findViewById(com.solmetro.launcher.R.id.launcher_coachmark_container);
		// The coachmark overlay is present only sometimes; when it is, its first child is tapped
		// before the launch pad button.
		if (coachmark != null) {
			coachmark.getChildAt(0).performClick();
		}
		decor.findViewById(com.solmetro.launcher.R.id.launchpad_button).performClick();
		LaunchPadActivity pad = AppHost.waitFor(LaunchPadActivity.class);
		pad.findViewById(com.solmetro.launcher.R.id.launchpad_tab_settings).performClick();
		ShadowLooper.idleMainLooper();
		// Built from the intent the settings tab started, and set up through resume; the
		// controller is returned so a caller can pause and resume the screen.
		return Robolectric.buildActivity(ValnoroPreferencesActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/** Brings up the screen the settings screen started last. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// Consumes the oldest intent that the screen started and has not yet been read, so
		// repeated calls walk through the starts in order.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return screen.cast(AppHost.start(started));
	}

	private static String loaded(BrowserActivity browser) {
		// The URL the shadow WebView last recorded, compared by the callers against the expected
		// page or link.
		return shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
	}

	/** The launcher start in container mode up to the home page, and the account it signed in. */
	private HomePageActivity signIn() throws Exception {
		// Starts the package's launch intent, as a tap on the app icon would.
		AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		HomePageActivity home = AppHost.waitFor(HomePageActivity.class);
		// Exactly one account of the authenticator type must exist once the home page is up.
		assertEquals(1, accounts().length);
		return home;
	}

	private Account[] accounts() {
		// The same account type that tearDown iterates and the storage test expects to become
		// empty.
		return AccountManager.get(app).getAccountsByType("com.valnoro.android.authenticator");
	}

	@Test
	public void signsInThroughTheContainerThenWorksInSettings() throws Exception {
		// Created before sign-in, so the workspace list below is expected to read seeded workspace
		// first, then "Projects".
		server.getStore().createRoom("Projects", WorkspaceServer.SEED_EMAIL, false);
		HomePageActivity home = signIn();
		Account account = accounts()[0];
		List<String> names = new ArrayList<String>();
		for (WorkspaceInfoJson workspace : SignedIn.await(() -> ValnoroSingleton.getAllWorkspaces())) {
			names.add(workspace.getName());
		}
		assertEquals(Arrays.asList(WorkspaceServer.SEED_NAME, "Projects"), names);

		ActivityController<ValnoroPreferencesActivity> controller = settingsFromLauncher(home);
		ValnoroPreferencesActivity settings = controller.get();
		// a passcode, asked again after two idle minutes, where a wrong one is refused
		settings.findViewById(R.id.use_passcode).performClick();
		// The lock screen is built from the intent that settings started for a result, as the
		// passcode switch asks for it.
		PINLockActivity lock = Robolectric.buildActivity(PINLockActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		// Typed twice: once to choose the passcode and once to confirm it.
		AccountJobsTest.type(lock, "2468");
		AccountJobsTest.type(lock, "2468");
		assertTrue(PasscodeHelper.isPasscodeSet(app));
		controller.pause();
		// Three minutes pass while paused, more than the two idle minutes, so the resume below
		// starts the lock screen again.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		controller.resume();
		lock = Robolectric.buildActivity(PINLockActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
		AccountJobsTest.type(lock, "1111");
		// The header shows the incorrect-PIN text after 1111, and the right passcode then finishes
		// the lock.
		assertEquals(lock.getString(R.string.incorrect_pin_validate), AccountJobsTest.header(lock));
		AccountJobsTest.type(lock, "2468");
		assertTrue(lock.isFinishing());

		settings.findViewById(R.id.show_what_is_new).performClick();
		// What's new loads a local asset page, checked by its prefix only.
		assertTrue(loaded(next(settings, WhatIsNewActivity.class)).startsWith("file:///android_asset/whatsnew/"));
		settings.findViewById(R.id.privacy_policy).performClick();
		assertEquals(app.getString(R.string.privacy_policy_link), loaded(next(settings, BrowserActivity.class)));
		settings.findViewById(R.id.terms_of_service).performClick();
		assertEquals(ValnoroSDKUtils.getTOSLink(app), loaded(next(settings, BrowserActivity.class)));

		// caching paused, then the offline cache cleared
		TextView pause = settings.findViewById(R.id.setting_pause_caching);
		pause.performClick();
		assertEquals(app.getString(R.string.setting_resume_download), pause.getText().toString());
		// A temporary document file for the account is created so that clearing the cache has
		// something to remove.
		File tmp = SecureStorageManager.createTmpFileForDocument(app, account, "guid-1");
		tmp.createNewFile();
		settings.findViewById(R.id.clear_offline_cache).performClick();
		// Confirms the clear-cache dialog; the file is then polled for until it is gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> !tmp.exists());

		// a notification type turned off is saved on the server
		AccountJobsTest.turnOffRequestNotifications(settings, account);

		// Wi-Fi only, on at first, turned off after its warning
		settings.findViewById(R.id.download_only_via_wifi).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The default true means an absent key would read as still on; false proves the off state
		// was written.
		assertFalse(ValnoroSDKUtils.getSharedPreferences(app).getBoolean("download_only_via_wifi", true));

		settings.findViewById(R.id.drawer_support_btn).performClick();
		SendSupportActivity support = next(settings, SendSupportActivity.class);
		((EditText) support.findViewById(R.id.etBody)).setText("The upload stops at 50%.");
		support.findViewById(R.id.btnSend).performClick();
		SignedIn.await(support::isFinishing);
		// The support body is mailed to the support address at the server's own address.
		assertEquals("The upload stops at 50%.", StoreView.lastMail(server, "support@" + server.getAddress()));
	}

	/** Drawer → the item's screen. */
	private static <T extends Activity> T drawer(HomePageActivity home, DrawerItem.DrawerItemType item, Class<T> screen) throws Exception {
		// Polls until the home page's navigation adapter exists, since the drawer item is opened
		// through it.
		SignedIn.await(() -> home.getNavListAdapter() != null);
		home.getNavListAdapter().openWorkspaceOrFilter(item);
		return AppHost.waitFor(screen);
	}

	/** The folder list once it shows its rows and their offline state. */
	static FolderAndDocumentListActivity loaded(FolderAndDocumentListActivity list) throws Exception {
		// Rows count as loaded only when an adapter exists and reports no items still loading.
		SignedIn.await(() -> list.getAdapter() != null && !list.getAdapter().isItemsLoading());
		// Then the app's background work is settled and the main looper idled, so rows show their
		// offline state.
		SignedIn.settle();
		ShadowLooper.idleMainLooper();
		return list;
	}

	private static FolderAndDocumentListActivity savedForOffline(HomePageActivity home) throws Exception {
		return loaded(drawer(home, DrawerItem.DrawerItemType.SAVED_FOR_OFFLINE, FolderAndDocumentListActivity.class));
	}

	/** Drawer → Workspaces → the seeded user's workspace. */
	private static FolderAndDocumentListActivity workspace(HomePageActivity home) throws Exception {
		WorkspaceListActivity workspaces = drawer(home, DrawerItem.DrawerItemType.VALNORO, WorkspaceListActivity.class);
		// Row 0 is tapped below, so at least one workspace must be listed first.
		SignedIn.await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		DocumentJobsTest.tap(workspaces.getBaseListView(), 0);
		FolderAndDocumentListActivity list = AppHost.waitFor(FolderAndDocumentListActivity.class);
		// Waits for at least one row before the final wait for loading to end.
		SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return loaded(list);
	}

	/** Taps the named document in the list; the viewer it starts once its page is there, or null when it starts none. */
	static HandsetViewerActivity view(FolderAndDocumentListActivity list, String name) throws Exception {
		DocumentJobsTest.tap(list.getBaseListView(), DocumentJobsTest.names(list).indexOf(name));
		Intent started = shadowOf(list).getNextStartedActivity();
		// No started intent means the list refused to open the document, as happens offline for a
		// document not kept.
		if (started == null) {
			return null;
		}
		HandsetViewerActivity viewer = Robolectric.buildActivity(HandsetViewerActivity.class, started).setup().get();
		// Waits until the viewer's holder contains a ViewerFragment that reports its document as
		// loaded.
		SignedIn.await(() -> viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder) instanceof ViewerFragment
				&& ((ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder)).isDocumentLoaded());
		return viewer;
	}

	static String firstWords(HandsetViewerActivity viewer) {
		// Reads the text of page 0 starting at character 0, with 5 as the call's third argument.
		return DocumentJobsTest.pdfView(viewer.getWindow().getDecorView()).getPdfDocument().getText(0, 0, 5);
	}

	static void keepOfflineFromRowMenu(FolderAndDocumentListActivity list, String name) {
		ListView rows = list.getBaseListView();
		// getView with a null convertView inflates a fresh row for the named position, whose menu
		// button opens the row dialog.
		rows.getAdapter().getView(DocumentJobsTest.names(list).indexOf(name), null, rows).findViewById(R.id.btnShowMenu).performClick();
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the menu saves a second after the switch
	}

	static boolean stored(String guid) throws Exception {
		// The cache-only client answers only from the device, so a non-null stream means a local
		// copy exists; the stream is closed before returning.
		InputStream copy = ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().downloadProtectedPdfForAndroid(guid);
		if (copy != null) {
			copy.close();
		}
		return copy != null;
	}

	@Test
	public void keptPdfsOpenOfflineUntilCachingIsCleared() throws Exception {
		HomePageActivity home = signIn();
		WorkspaceInfoJson room = SignedIn.await(() -> ValnoroSingleton.getAllWorkspaces()).get(0);
		String plan = StoreView.addDocument(server, room.getId(), "plan.pdf", DocumentJobsTest.pdf("Plan"));
		String costs = StoreView.addDocument(server, room.getId(), "costs.pdf", DocumentJobsTest.pdf("Costs"));
		StoreView.addDocument(server, room.getId(), "draft.pdf", DocumentJobsTest.pdf("Draft"));
		FolderAndDocumentListActivity list = workspace(home);
		// plan.pdf kept from its row's menu, costs.pdf from the viewer's menu: each downloaded once for it
		keepOfflineFromRowMenu(list, "plan.pdf");
		HandsetViewerActivity viewer = view(list, "costs.pdf");
		SignedIn.settle();
		// The costs.pdf count is taken after the viewer's own open, so keeping it offline must add
		// exactly one more download on the server.
		long viewed = StoreView.views(server, costs, WorkspaceServer.SEED_EMAIL);
		ViewerMenuJobsTest.fileMenu(viewer, R.id.toggle_offline_access_menu_item);
		BackgroundUpdateManager caching = BackgroundUpdateManager.getBackgroundUpdateManager(app, accounts()[0], null);
		// Waits for both copies and for the caching pass to end, so the download counts below are
		// final.
		SignedIn.await(() -> stored(plan) && stored(costs) && !caching.isCachingProcessActive());
		// the kept copies and the viewer's temporary copy are in the app's own storage
		List<String> own = FileUtils.listFiles(app.getDataDir(), null, true).stream().map(File::getName).collect(Collectors.toList());
		assertTrue(own.containsAll(Arrays.asList(plan + ".data", costs + ".data")) && own.stream().anyMatch(n -> n.endsWith(".pdf.tmp")));
		// plan.pdf was never viewed, so its only server download is the one made for keeping it
		// offline.
		assertEquals(1, StoreView.views(server, plan, WorkspaceServer.SEED_EMAIL));
		assertEquals(viewed + 1, StoreView.views(server, costs, WorkspaceServer.SEED_EMAIL));

		// the server gone, both open from Saved for offline; a document not kept offline does not open
		server.stop();
		FolderAndDocumentListActivity saved = savedForOffline(home);
		// Sorted before comparing, since the order of the saved list is not what this test checks.
		assertEquals(Arrays.asList("costs.pdf", "plan.pdf"), DocumentJobsTest.names(saved).stream().sorted().collect(Collectors.toList()));
		assertEquals("Plan", firstWords(view(saved, "plan.pdf")));
		assertEquals("Costs", firstWords(view(saved, "costs.pdf")));
		// draft.pdf, from the earlier workspace list, starts no viewer and shows the
		// not-available-offline message instead.
		assertNull(view(list, "draft.pdf"));
		assertEquals(app.getString(R.string.document_not_for_offline_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Settings → Clear caching: none is kept offline or stored any longer
		ValnoroPreferencesActivity settings = settingsFromLauncher(home).get();
		settings.findViewById(R.id.clear_offline_cache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> !stored(plan) && !stored(costs));
		SignedIn.settle();
		// After the clear, Saved for offline has no rows at all.
		assertEquals(0, savedForOffline(home).getAdapter().getCount());
		String saving = app.getString(R.string.saving_for_offline);
		// No row of the reopened workspace still reads as saving for offline.
		assertFalse(AppHost.texts(workspace(home)).stream().anyMatch(t -> t.contains(saving)));
	}

	/** A folder kept offline from its row's menu: its documents are stored, those of a folder whose name begins with its name are not. */
	@Test
	public void keptFolderLeavesAFolderWhoseNameBeginsWithItsNameAlone() throws Exception {
		HomePageActivity home = signIn();
		WorkspaceInfoJson room = SignedIn.await(() -> ValnoroSingleton.getAllWorkspaces()).get(0);
		// "Plans old" begins with "Plans", so a prefix match on the folder name would wrongly take
		// its documents too.
		String plan = StoreView.addDocument(server, room.getId(), "Plans", "plan.pdf", DocumentJobsTest.pdf("Plan"));
		String old = StoreView.addDocument(server, room.getId(), "Plans old", "old.pdf", DocumentJobsTest.pdf("Old"));
		FolderAndDocumentListActivity list = workspace(home);
		keepOfflineFromRowMenu(list, "Plans");
		BackgroundUpdateManager caching = BackgroundUpdateManager.getBackgroundUpdateManager(app, accounts()[0], null);
		SignedIn.await(() -> stored(plan) && !caching.isCachingProcessActive());
		SignedIn.settle();
		// old.pdf is neither stored nor ever downloaded from the server.
		assertFalse(stored(old));
		assertEquals(0, StoreView.views(server, old, WorkspaceServer.SEED_EMAIL));
	}

	@Test
	public void wifiOnlyHoldsKeepOfflineOnMobileDataUntilAllowed() throws Exception {
		HomePageActivity home = signIn();
		WorkspaceInfoJson room = SignedIn.await(() -> ValnoroSingleton.getAllWorkspaces()).get(0);
		String plan = StoreView.addDocument(server, room.getId(), "plan.pdf", DocumentJobsTest.pdf("Plan"));
		String costs = StoreView.addDocument(server, room.getId(), "costs.pdf", DocumentJobsTest.pdf("Costs"));
		String draft = StoreView.addDocument(server, room.getId(), "draft.pdf", DocumentJobsTest.pdf("Draft"));
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		// Removes the Wi-Fi network and makes a connected mobile network the active one, so the
		// app sees only mobile data.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		FolderAndDocumentListActivity list = workspace(home);
		BackgroundUpdateManager caching = BackgroundUpdateManager.getBackgroundUpdateManager(app, accounts()[0], null);
		String noWifi = app.getString(R.string.no_wifi_dialog_title);

		// Wi-Fi only on, as a new user has it: plan.pdf waits behind the Wi-Fi dialog and downloads once the user allows it
		keepOfflineFromRowMenu(list, "plan.pdf");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(noWifi, shadowOf(dialog).getTitle());
		SignedIn.settle();
		// While the Wi-Fi dialog is unanswered, caching must end without fetching plan.pdf; the
		// view count of 0 proves no download started.
		SignedIn.await(() -> !caching.isCachingProcessActive());
		assertFalse(stored(plan));
		assertEquals(0, StoreView.views(server, plan, WorkspaceServer.SEED_EMAIL));
		// The positive button allows the transfer, after which plan.pdf is expected to be stored.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> stored(plan) && !caching.isCachingProcessActive());

		// after that one Transfer, costs.pdf again waits for the answer, and Wait holds it
		keepOfflineFromRowMenu(list, "costs.pdf");
		// The old dialog is evaluated before the assignment, so this asserts that a new dialog was
		// shown rather than the first one reused, and dialog then holds the new one.
		assertNotEquals(dialog, dialog = ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(noWifi, shadowOf(dialog).getTitle());
		SignedIn.settle();
		// The negative button, Wait, keeps costs.pdf from downloading; both its stored state and
		// its view count stay empty.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		SignedIn.settle();
		SignedIn.await(() -> !caching.isCachingProcessActive());
		assertFalse(stored(costs));
		assertEquals(0, StoreView.views(server, costs, WorkspaceServer.SEED_EMAIL));

		// Wi-Fi only turned off in the settings: kept offline, draft.pdf downloads at once, with no Wi-Fi dialog
		ValnoroPreferencesActivity settings = settingsFromLauncher(list).get();
		settings.findViewById(R.id.download_only_via_wifi).performClick();
		// Confirms the warning that turning Wi-Fi only off shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		keepOfflineFromRowMenu(list, "draft.pdf");
		SignedIn.await(() -> stored(draft));
		// The latest alert dialog is not a Wi-Fi prompt, so draft.pdf was stored without asking.
		assertNotEquals(noWifi, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void clearingTheAppsStorageRemovesTheAccountAtTheNextStart() throws Exception {
		signIn();
		SignedIn.settle();
		// the system's "clear storage": the app's files go, the accounts the system holds for it stay
		for (File file : app.getFilesDir().getParentFile().listFiles()) {
			FileUtils.deleteQuietly(file);
		}
		AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// The next launcher start is expected to drop the account that lost its local data.
		SignedIn.await(() -> accounts().length == 0);
	}
}

