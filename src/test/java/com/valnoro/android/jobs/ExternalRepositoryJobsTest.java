/*
 * Robolectric tests that drive the app against a signed-in session's server, whose store is seeded
 * in setUp with two PDFs on its file-share repository, and check both what the screens show and
 * what the repository then holds. Each test starts from the launcher intent and moves through the
 * drawer, the workspace list, folder lists, the viewer and the row menus, and starts each next
 * activity by hand from the intent the previous one asked for. Shared helpers such as drawer,
 * refreshed, open, at, menu and rename poll the UI through await until it reaches the wanted
 * state, because lists load in the background. workspaceOn creates repository workspaces straight
 * through the API client, so tests that need an existing workspace skip the composer. Results are
 * read back through StoreView for the repository side and through ShadowToast, ShadowDialog and
 * adapter rows for the app side.
 */
package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static com.valnoro.android.jobs.SignedIn.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.NewWorkspaceExtActivity;
import com.valnoro.android.activity.OfficeOnlineActivity;
import com.valnoro.android.activity.SharedWithMeListActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.adapter.WorkspaceListAdapter;
import com.valnoro.android.model.DrawerItem;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.service.provider.WorkspacesFileProvider;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.CreateTransientWorkspaceJson;
import com.valnoro.api.sdk.json.ListExternalRepositorySimpleDataResultJson;
import com.valnoro.api.sdk.json.ListSimpleDataExternalRepositoriesSettingsJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import server.Store;
import server.StoreView;

/** The file-share repository from the launcher start: its workspaces, a new one on it, its shared-with-me items and reconnecting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExternalRepositoryJobsTest {

	/**
	 * The session every test and helper uses: its app, account, client and server; setUp replaces
	 * it before each test.
	 */
	private SignedIn s;
	private Store store;

	@Before
	public void setUp() throws Exception {
		// A new session per test, so each test starts with only the two documents seeded below
		// plus whatever it adds itself.
		s = new SignedIn();
		store = s.server.getStore();
		// The last argument decides Shared with me: removesItemsFromSharedWithMe expects Plan.pdf
		// (true) in the whole list and never Q1.pdf (false).
		store.addRepositoryDocument("/Projects/Reports", "Q1.pdf", DocumentJobsTest.pdf("Q1"), false);
		store.addRepositoryDocument("/Projects", "Plan.pdf", DocumentJobsTest.pdf("Plan"), true);
	}

	@After
	public void tearDown() {
		// JUnit runs this after every test, failed or not, so the server from setUp is always
		// stopped.
		s.server.stop();
	}

	/** Taps the drawer's item with the title once the drawer lists it. */
	static void drawer(Activity screen, String title) throws Exception {
		// await hands back the drawer's list once findViewById stops returning null.
		ListView nav = await(() -> screen.findViewById(R.id.navList));
		// Finds the first drawer item whose display name equals the title; returning null lets
		// await try again while the drawer is still filling.
		int at = await(() -> {
			for (int i = 0; i < nav.getAdapter().getCount(); i++) {
				if (((DrawerItem) nav.getAdapter().getItem(i)).getDisplayName().equals(title)) {
					return i;
				}
			}
			return null;
		});
		// Clicks a row view built fresh by the adapter, so the row's own click listener does the
		// work rather than the ListView's item click.
		nav.getAdapter().getView(at, null, nav).performClick();
	}

	/** Refreshes the workspace list until it shows what is asked for: the lists reload the cache in the background. */
	private static <T> T refreshed(WorkspaceListActivity list, Callable<T> shown) throws Exception {
		// A null or false result makes await poll again; only then is a refresh asked for, so a
		// true or non-null result ends the loop without another reload.
		return await(() -> {
			// The check is not run until the list view and its adapter exist, since shown usually
			// reads through them; until then the result counts as not shown.
			T value = list.getListView() != null && list.getListView().getAdapter() != null ? shown.call() : null;
			if (value == null || Boolean.FALSE.equals(value)) {
				// Each failed poll asks for a reload through the refresh menu and lets the
				// background work settle before the next poll.
				shadowOf(list).clickMenuItem(R.id.refresh);
				SignedIn.settle();
			}
			return value;
		});
	}

	/** The list's reload has ended: the list drops a refresh asked while it runs (WorkspaceListAdapter.updateList), so a reload from
	 * before a change would show the list as it was. */
	private static boolean reloaded(WorkspaceListActivity list) throws Exception {
		// Reads the adapter's private task field by reflection; the name must match
		// WorkspaceListAdapter's field or getDeclaredField throws.
		Field task = WorkspaceListAdapter.class.getDeclaredField("mGetUserDetailTask");
		task.setAccessible(true);
		// True for PENDING or FINISHED, so a caller waiting on this never races a reload that
		// started before its change.
		return ((AsyncTask<?, ?, ?>) task.get(list.getListAdapter())).getStatus() != AsyncTask.Status.RUNNING;
	}

	@Test
	public void createsWorkspaceOnRepositoryAndBrowsesIt() throws Exception {
		// The launcher intent starts the app as tapping its icon would.
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		HomePageActivity home = AppHost.waitFor(HomePageActivity.class);
		drawer(home, s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		// The own workspaces list must have rows before the drawer switches, so the switch doesn't
		// race its first load.
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		// The same WorkspaceListActivity instance now shows the repository's workspaces, of which
		// there are none until this test makes one.
		drawer(workspaces, store.repository.name);
		SignedIn.settle();
		await(() -> workspaces.getListAdapter().getCount() == 0);
		// Plus, then Create workspace in the menu dialog; the composer is asked for with a result,
		// and the captured intent both starts it and later carries its result back.
		shadowOf(workspaces).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.workspace_create_menu_button).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(workspaces).getNextStartedActivityForResult();
		NewWorkspaceExtActivity composer = start(NewWorkspaceExtActivity.class, asked.intent);
		// The password field's text "[Password]" is among the composer's texts.
		assertTrue(AppHost.texts(composer).contains("[Password]"));
		// each label right above its field
		SignedIn.stacked(composer.getWindow().getDecorView(), R.id.tvNewWorkspaceExtNameLabel, R.id.etNewWorkspaceExtName, R.id.tvNewWorkspaceExtPathLabel, R.id.etNewWorkspaceExtPath,
				R.id.tvNewWorkspaceExtDescLabel, R.id.etNewWorkspaceExtDesc, R.id.tvNewWorkspaceExtDomainLabel, R.id.etNewWorkspaceExtDomain,
				R.id.tvNewWorkspaceExtUserLabel, R.id.etNewWorkspaceExtUser, R.id.etNewWorkspaceExtPass);
		((EditText) composer.findViewById(R.id.etNewWorkspaceExtName)).setText("Projects");
		((EditText) composer.findViewById(R.id.etNewWorkspaceExtPath)).setText("/Projects");
		((EditText) composer.findViewById(R.id.etNewWorkspaceExtUser)).setText(store.repositoryUser);
		((EditText) composer.findViewById(R.id.etNewWorkspaceExtPass)).setText("wrong");
		// The password field masks what is typed.
		assertTrue(((EditText) composer.findViewById(R.id.etNewWorkspaceExtPass)).getTransformationMethod() instanceof PasswordTransformationMethod);
		// With the wrong password the server refuses and the invalid-credentials toast shows; the
		// composer stays open for the second try.
		composer.findViewById(R.id.btnCreateExt).performClick();
		String refused = s.app.getString(R.string.invalid_login_credentials);
		await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		((EditText) composer.findViewById(R.id.etNewWorkspaceExtPass)).setText(store.repositoryPassword);
		composer.findViewById(R.id.btnCreateExt).performClick();
		// With the store's real password the composer finishes.
		await(composer::isFinishing);
		// Activities started by hand here don't pass results to each other, so the composer's
		// result code and intent are fed back to the list.
		shadowOf(workspaces).receiveResult(asked.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
		// The new workspace appears only after a reload, hence refreshed until exactly one row is
		// listed.
		refreshed(workspaces, () -> workspaces.getListAdapter().getCount() == 1);
		WorkspaceInfoJson ws = (WorkspaceInfoJson) workspaces.getListAdapter().getItem(0);
		assertEquals("Projects", ws.getName());
		// The row's menu button opens the workspace's menu dialog, whose texts are compared as one
		// list.
		workspaces.getListView().getAdapter().getView(0, null, workspaces.getListView()).findViewById(R.id.btnShowMenu).performClick();
		// a repository workspace is disconnected rather than deleted, and offers no reconnect while its sign-in holds
		assertEquals("[Projects, Disconnect, Favorite, Info, Notifications, Permissions, Rename, Send message, Share link, Share workspace]",
				ScreenTextsJobsTest.dialogTexts().toString());
		// Dismissed so later getLatestDialog calls don't read this menu.
		ShadowDialog.getLatestDialog().dismiss();
		workspaces.onListItemClick(0);
		// Starts the folder list that the row click asked for.
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		// Waits for rows and for loading to end, so the names below are complete.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && !list.getAdapter().isItemsLoading());
		// Folders come before documents: Reports, then Plan.pdf.
		assertEquals("[Reports, Plan.pdf]", DocumentJobsTest.names(list).toString());
		list.getListView().getAdapter().getView(0, null, list.getListView()).findViewById(R.id.btnShowMenu).performClick();
		// a file-share folder can't be kept offline: its row menu offers no Keep offline
		assertEquals("[Reports, Delete, Info, Move, Permissions, Rename, Share folder, Share link]", ScreenTextsJobsTest.dialogTexts().toString());
		// The menu header's place holder, file icon and name line must sit one above another, the
		// same check as the composer's labels.
		SignedIn.stacked(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.icon_ph, R.id.ivFileIcon, R.id.file_or_folder_line_txt);
		ShadowDialog.getLatestDialog().dismiss();
		list.onListItemClick(0);
		FolderAndDocumentListActivity reports = start(FolderAndDocumentListActivity.class, shadowOf(list).getNextStartedActivity());
		// Opening row 0 leads into Reports, which holds only the seeded Q1.pdf.
		await(() -> reports.getAdapter() != null && DocumentJobsTest.names(reports).toString().equals("[Q1.pdf]"));
		// Row 1 of the workspace's top list is Plan.pdf, by the order asserted above.
		list.onListItemClick(1);
		HandsetViewerActivity viewer = start(HandsetViewerActivity.class, shadowOf(list).getNextStartedActivity());
		// The viewer's fragment appears asynchronously; await returns it once findFragmentById
		// finds it.
		ViewerFragment page = await(() -> (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder));
		await(page::isDocumentLoaded);
		FoxitDoc doc = DocumentJobsTest.pdfView(viewer.getWindow().getDecorView()).getPdfDocument();
		// Page 0's text is the word given to DocumentJobsTest.pdf when Plan.pdf was seeded.
		assertEquals("Plan", doc.getText(0, 0, doc.getCharCount(0)).trim());

		// renaming a document kept offline in a file-share workspace warns that it leaves offline access
		ListView rows = list.getListView();
		// Row 1 is Plan.pdf; its menu's switch keeps it offline.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.btnShowMenu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save_offline_fod_row_menu_button_switch).performClick();
		// The cache-only client reads what the app has stored locally, not the server.
		ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account).getCacheOnlyApiClient();
		// Waits until the local store lists at least one saved-for-offline item, so the list
		// started next sees Plan.pdf as offline.
		await(() -> !cache.listSavedForOfflineItems(null, true, 0, -1, null).getItems().isEmpty());
		// A new folder list from the same intent builds its rows again, now with the offline
		// state.
		FolderAndDocumentListActivity again = start(FolderAndDocumentListActivity.class, list.getIntent());
		// Two rows, Reports and Plan.pdf, and loading over before row 1's menu is opened.
		await(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2 && !again.getAdapter().isItemsLoading());
		again.getListView().getAdapter().getView(1, null, again.getListView()).findViewById(R.id.btnShowMenu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rename_fod_row_menu_button).performClick();
		// The rename dialog shows the name and extension apart, plus the offline-access warning
		// between them and the buttons.
		assertEquals("[Rename, Plan, .pdf, " + s.app.getString(R.string.warning_file_offline_acces_remove) + ", Cancel, Rename]",
				ScreenTextsJobsTest.dialogTexts().toString());
	}

	@Test
	public void listsSharedItemsAndReconnectsLapsedWorkspace() throws Exception {
		// Five documents shared (true) in a new sub-folder: Minutes 1.pdf to Minutes 5.pdf.
		for (int i = 1; i <= 5; i++) {
			store.addRepositoryDocument("/Projects/Board", "Minutes " + i + ".pdf", DocumentJobsTest.pdf("Minutes"), true);
		}
		// The workspace is made through the API, not the composer.
		workspaceOn(s, "Projects", "/Projects");
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity own = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> own.getListAdapter() != null && own.getListAdapter().getCount() > 0);
		own.onListItemClick(0);
		FolderAndDocumentListActivity folder = start(FolderAndDocumentListActivity.class, shadowOf(own).getNextStartedActivity());
		await(() -> folder.getAdapter() != null && !folder.getAdapter().isItemsLoading());
		// A workspace's folder list shows no file-share or SharePoint entry at its top.
		noRepositoryButtons(folder);
		drawer(folder, s.app.getString(R.string.drawer_home));
		HomePageActivity home = AppHost.waitFor(HomePageActivity.class);
		ListView shared = await(() -> home.findViewById(R.id.hp_shared_with_me_list));
		// Five document rows and one footer row make six.
		await(() -> shared.getAdapter() != null && shared.getAdapter().getCount() == 6); // five rows and "show all"
		View top = shared.getAdapter().getView(0, null, shared);
		// The section lists the last added first: Minutes 5.pdf was added last.
		assertEquals("Minutes 5.pdf", ((TextView) top.findViewById(R.id.name)).getText().toString());
		// The description is the path through the repository: its name, then Projects, then Board.
		assertEquals(store.repository.name + " > Projects > Board", ((TextView) top.findViewById(R.id.descriptionEllipsized)).getText().toString());
		View footer = shared.getAdapter().getView(5, null, shared);
		// The footer's first child carries the Show all label.
		assertEquals("Show all", ((TextView) ((ViewGroup) footer.findViewById(R.id.layoutShowAllFooter)).getChildAt(0)).getText().toString());
		footer.findViewById(R.id.layoutShowAllFooter).performClick();
		SharedWithMeListActivity all = AppHost.waitFor(SharedWithMeListActivity.class);
		// The whole list also has six rows here: the five Minutes and Plan.pdf.
		await(() -> all.getListAdapter() != null && all.getListAdapter().getCount() == 6);
		// Rows are read only after the loading view is gone, so they are final.
		await(() -> all.findViewById(R.id.loading_progress_view).getVisibility() == View.GONE);
		View first = all.getListAdapter().getView(0, null, all.findViewById(android.R.id.list));
		assertEquals("Minutes 5.pdf", ((TextView) first.findViewById(R.id.name)).getText().toString());
		assertEquals("File share > Projects > Board", ((TextView) first.findViewById(R.id.descriptionEllipsized)).getText().toString());
		// Tapping the row's shem view opens the document in the viewer.
		first.findViewById(R.id.shem).performClick();
		HandsetViewerActivity viewer = start(HandsetViewerActivity.class, shadowOf(all).getNextStartedActivity());
		ViewerFragment page = await(() -> (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder));
		await(page::isDocumentLoaded);
		// The viewer's title is the document's name.
		assertEquals("Minutes 5.pdf", viewer.getTitle().toString());

		// From the shared list the drawer goes to the repository's workspaces.
		drawer(all, store.repository.name);
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		onRepository(workspaces);
		// Waiting here means the refresh below is the one that meets the dropped credentials.
		await(() -> reloaded(workspaces)); // no reload from before the drop still under way
		// After this the repository refuses the stored sign-in.
		store.dropRepositoryCredentials();
		String lapsed = s.app.getString(R.string.unable_to_authenticate);
		shadowOf(workspaces).clickMenuItem(R.id.refresh);
		// Polls for a single row whose description is the unable-to-authenticate text, returning
		// that row or null.
		View row = await(() -> {
			View shown = workspaces.getListView().getAdapter().getCount() == 1 ? workspaces.getListView().getAdapter().getView(0, null, workspaces.getListView()) : null;
			return shown != null && lapsed.equals(((TextView) shown.findViewById(R.id.description)).getText().toString()) ? shown : null;
		});
		row.findViewById(R.id.btnShowMenu).performClick();
		// Unlike the first test's menu, this one offers reconnecting.
		View reconnect = ShadowDialog.getLatestDialog().findViewById(R.id.reconnect_external_repository_menu_button);
		assertEquals(View.VISIBLE, reconnect.getVisibility());
		// With the sign-in lapsed the menu keeps Disconnect, Info, Notifications, Permissions and
		// Share link, adds Reauthenticate, and drops Favorite, Rename, Send message and Share
		// workspace.
		assertEquals("[Projects, Disconnect, Info, Notifications, Permissions, " + s.app.getString(R.string.reauthenticate) + ", Share link]",
				ScreenTextsJobsTest.dialogTexts().toString());
		reconnect.performClick();
		// The reconnect composer is asked for with a result, as the create composer was.
		ShadowActivity.IntentForResult asked = shadowOf(workspaces).getNextStartedActivityForResult();
		NewWorkspaceExtActivity composer = start(NewWorkspaceExtActivity.class, asked.intent);
		// In reconnect the composer puts user label and field, password, then domain label and
		// field one above another.
		SignedIn.stacked(composer.getWindow().getDecorView(), R.id.tvNewWorkspaceExtUserLabel, R.id.etNewWorkspaceExtUser, R.id.etNewWorkspaceExtPass,
				R.id.tvNewWorkspaceExtDomainLabel, R.id.etNewWorkspaceExtDomain);
		((EditText) composer.findViewById(R.id.etNewWorkspaceExtPass)).setText(store.repositoryPassword);
		composer.findViewById(R.id.btnCreateExt).performClick();
		await(composer::isFinishing);
		// A success toast for reconnecting, not for creating.
		assertEquals(s.app.getString(R.string.transient_workspace_success_reconnect_message), ShadowToast.getTextOfLatestToast());
		// Waits for the reload that showed the lapsed row to end, so it can't overwrite the
		// reconnected row.
		await(() -> reloaded(workspaces)); // nor the one that showed the lapsed row
		// back on the list, the reconnected workspace's row names its repository again, no refresh needed
		shadowOf(workspaces).receiveResult(asked.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
		// After the result comes back, row 0's description is the repository name again, with no
		// refresh clicked.
		await(() -> store.repository.name.equals(((TextView) workspaces.getListView().getAdapter().getView(0, null, workspaces.getListView())
				.findViewById(R.id.description)).getText().toString()));
		workspaces.onListItemClick(0);
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		// Board, added in this test, now lists with the seeded folder and document: folders first,
		// then documents.
		await(() -> list.getAdapter() != null && DocumentJobsTest.names(list).toString().equals("[Board, Reports, Plan.pdf]"));
		// The repository list's title, drawer and row are as before the lapse.
		onRepository(workspaces);
	}

	/** The names a Shared with me list (Home's section or the whole list) shows, in its order. */
	private static String sharedNames(ListView list) {
		// Rows with no name view, such as the Show all footer, are skipped, so only item names are
		// compared.
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		// List.toString gives the bracketed, comma-separated form the tests compare against.
		return names.toString();
	}

	/** Taps the row's menu button and the menu's Remove from Shared with me, which the menu offers. */
	private static void removeFromRowMenu(ListView list, int row) {
		// Opens the row's menu through a freshly built row view.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btnShowMenu).performClick();
		View remove = ShadowDialog.getLatestDialog().findViewById(R.id.clear_shared_with_me_fod_row_menu_button);
		// Fails the test if the menu hides the item, rather than clicking a hidden view.
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
	}

	/** Remove from Shared with me: one item from Home's section row menu, one from the whole list's row menu, one through its selection's
	 * option; each is gone from the list and from Home's section, the others stay. */
	@Test
	public void removesItemsFromSharedWithMe() throws Exception {
		// Seven shared documents; with the seeded Plan.pdf, eight items are shared in all.
		for (int i = 1; i <= 7; i++) {
			store.addRepositoryDocument("/Projects/Board", "Minutes " + i + ".pdf", DocumentJobsTest.pdf("Minutes"), true);
		}
		workspaceOn(s, "Projects", "/Projects");
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		HomePageActivity home = AppHost.waitFor(HomePageActivity.class);
		ListView section = await(() -> home.findViewById(R.id.hp_shared_with_me_list));
		// The section shows only the five last added, newest first: Minutes 7.pdf down to Minutes
		// 3.pdf.
		await(() -> section.getAdapter() != null && sharedNames(section).equals("[Minutes 7.pdf, Minutes 6.pdf, Minutes 5.pdf, Minutes 4.pdf, Minutes 3.pdf]"));
		// Removing the top row from the section's row menu.
		removeFromRowMenu(section, 0);
		// Minutes 7.pdf is gone and Minutes 2.pdf moves up into the five shown.
		await(() -> sharedNames(section).equals("[Minutes 6.pdf, Minutes 5.pdf, Minutes 4.pdf, Minutes 3.pdf, Minutes 2.pdf]"));
		// Position 5 is the footer, right after the five rows.
		section.getAdapter().getView(5, null, section).findViewById(R.id.layoutShowAllFooter).performClick();
		SharedWithMeListActivity all = AppHost.waitFor(SharedWithMeListActivity.class);
		ListView list = await(() -> all.findViewById(android.R.id.list));
		// The whole list holds all that remain: six Minutes and Plan.pdf.
		await(() -> list.getAdapter() != null && sharedNames(list).equals("[Minutes 6.pdf, Minutes 5.pdf, Minutes 4.pdf, Minutes 3.pdf, Minutes 2.pdf, Minutes 1.pdf, Plan.pdf]"));
		// Removing its top row, Minutes 6.pdf, from the whole list's row menu.
		removeFromRowMenu(list, 0);
		await(() -> sharedNames(list).equals("[Minutes 5.pdf, Minutes 4.pdf, Minutes 3.pdf, Minutes 2.pdf, Minutes 1.pdf, Plan.pdf]"));
		// Clicking row 1's view flipper selects Minutes 4.pdf instead of opening it.
		list.getAdapter().getView(1, null, list).findViewById(R.id.viewFlipper).performClick();
		// the selection's option says what it does
		await(() -> AppHost.texts(all).contains("Remove from Shared with me"));
		// The selection's delete action, labelled Remove from Shared with me, removes Minutes
		// 4.pdf.
		shadowOf(all).clickMenuItem(R.id.action_delete);
		await(() -> sharedNames(list).equals("[Minutes 5.pdf, Minutes 3.pdf, Minutes 2.pdf, Minutes 1.pdf, Plan.pdf]"));
		drawer(all, s.app.getString(R.string.drawer_home));
		HomePageActivity back = AppHost.waitFor(HomePageActivity.class);
		ListView again = await(() -> back.findViewById(R.id.hp_shared_with_me_list));
		// Home's section, loaded again, shows the five left: none of the three removed come back.
		await(() -> again.getAdapter() != null && sharedNames(again).equals("[Minutes 5.pdf, Minutes 3.pdf, Minutes 2.pdf, Minutes 1.pdf, Plan.pdf]"));
	}

	/** A workspace on the repository folder, as the app's New workspace makes it. */
	static void workspaceOn(SignedIn s, String name, String path) throws Exception {
		// Uses the session's client and the session server's store.
		workspaceOn(s.client, s.server.getStore(), name, path);
	}

	/** The same, made by the user of the client. */
	static RoomJson workspaceOn(ValnoRoApiClient client, Store store, String name, String path) throws Exception {
		// Builds the same request the app's New workspace sends: name, repository path, repository
		// and sign-in.
		CreateTransientWorkspaceJson made = new CreateTransientWorkspaceJson();
		made.setName(name);
		made.setPath(path);
		// Takes the first repository the server lists for the client; with none listed, get(0)
		// throws.
		made.setExternalRepositoryGuid(((ListExternalRepositorySimpleDataResultJson) client.listExternalRepositoriesSimpleData(
				new ListSimpleDataExternalRepositoriesSettingsJson()).getItems().get(0)).getExternalRepositoryUuid());
		// The store's own credentials, so the repository accepts the sign-in.
		made.setUserName(store.repositoryUser);
		made.setPassword(store.repositoryPassword);
		// createRoom's returned room is handed to the caller; the SignedIn overload drops it.
		return client.createRoom(made);
	}

	/** From the launcher start, the repository's workspace list once it lists the workspaces (drawer, File share). */
	private WorkspaceListActivity repositoryWorkspaces(int count) throws Exception {
		// Each call starts the app again from its launcher intent.
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		// The drawer entry named after the repository opens its workspace list.
		drawer(AppHost.waitFor(HomePageActivity.class), store.repository.name);
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		// Refreshes until the list holds exactly count rows; a different count keeps refreshing.
		refreshed(workspaces, () -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == count);
		return workspaces;
	}

	/** Taps a row of the screen's list; the folder list the tap starts, once it lists the rows. */
	private static ActivityController<FolderAndDocumentListActivity> open(Activity from, Runnable tap, String rows) throws Exception {
		// The tap must start an activity, which getNextStartedActivity then returns.
		tap.run();
		// Built through a controller so callers can pause and resume the folder list around the
		// screens that cover it.
		ActivityController<FolderAndDocumentListActivity> next = Robolectric.buildActivity(FolderAndDocumentListActivity.class, shadowOf(from).getNextStartedActivity()).setup();
		// Waits for loading to end and for the names to match the given string exactly, such as
		// "[Reports, Plan.pdf]".
		await(() -> next.get().getAdapter() != null && !next.get().getAdapter().isItemsLoading() && rows.equals(DocumentJobsTest.names(next.get()).toString()));
		return next;
	}

	/** In a workspace on a repository sub-folder and in one on its top: two folder levels down and back, a document in the viewer, a new folder and an upload in the sub-folder, which land in the repository. */
	@Test
	public void browsesFoldersAndAddsFolderAndUploadInRepositoryWorkspaces() throws Exception {
		// A third folder level: Archive under Reports, holding Q0.pdf.
		store.addRepositoryDocument("/Projects/Reports/Archive", "Q0.pdf", DocumentJobsTest.pdf("Q0"), false);
		workspaceOn(s, "Projects", "/Projects");
		workspaceOn(s, "Whole share", "/");
		// Uploads must be allowed before the upload steps below.
		s.allowUploads();
		WorkspaceListActivity workspaces = repositoryWorkspaces(2);
		// the workspace on the top lists what was added in the one on /Projects
		String[][] levels = {{"Projects", "[Reports, Plan.pdf]", "[Archive, Q1.pdf]", "[Q0.pdf]", "/Projects/Reports", "Q0"},
				{"Whole share", "[Projects]", "[Reports, Plan.pdf]", "[Archive, Spares 0, Count 0.pdf, Q1.pdf]", "/Projects", "Q1"}};
		for (int n = 0; n < levels.length; n++) {
			String[] ws = levels[n];
			// Appended to the new folder and upload names: "0" on the first pass, "1" on the
			// second.
			String added = String.valueOf(n);
			// Finds the workspace's row by name instead of relying on the list's order.
			int at = ((WorkspaceInfoJson) workspaces.getListAdapter().getItem(0)).getName().equals(ws[0]) ? 0 : 1;
			FolderAndDocumentListActivity top = open(workspaces, () -> workspaces.onListItemClick(at), ws[1]).get();
			// The sub-folder's controller is kept for the pause, back and resume below.
			ActivityController<FolderAndDocumentListActivity> sub = open(top, () -> top.onListItemClick(0), ws[2]);
			FolderAndDocumentListActivity deeper = open(sub.get(), () -> sub.get().onListItemClick(0), ws[3]).get();
			// Opens the document named in the row, wherever it sits in the deeper list.
			deeper.onListItemClick(DocumentJobsTest.names(deeper).indexOf(ws[5] + ".pdf"));
			HandsetViewerActivity viewer = start(HandsetViewerActivity.class, shadowOf(deeper).getNextStartedActivity());
			ViewerFragment page = await(() -> (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder));
			await(page::isDocumentLoaded);
			FoxitDoc pdf = DocumentJobsTest.pdfView(viewer.getWindow().getDecorView()).getPdfDocument();
			// Page 0's text is the word the document was seeded with: Q0, then Q1.
			assertEquals(ws[5], pdf.getText(0, 0, pdf.getCharCount(0)).trim());
			// back in the sub-folder, it lists its rows again; a new folder and an upload there show and stand in the repository
			sub.pause();
			deeper.onBackPressed();
			sub.resume();
			FolderAndDocumentListActivity list = sub.get();
			await(() -> !list.getAdapter().isItemsLoading() && ws[2].equals(DocumentJobsTest.names(list).toString()));
			shadowOf(list).clickMenuItem(R.id.action_plus);
			ShadowDialog.getLatestDialog().findViewById(R.id.folder_create_menu_button).performClick();
			// SignedIn.shown returns the new-folder dialog the menu opened.
			AlertDialog dialog = SignedIn.shown();
			((EditText) dialog.findViewById(R.id.etNewFolderName)).setText("Spares " + added);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> DocumentJobsTest.names(list).contains("Spares " + added));
			shadowOf(list).clickMenuItem(R.id.action_plus);
			ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_button).performClick();
			ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
			// Feeds the picker's result straight in, with an intent for a PDF named Count 0.pdf or
			// Count 1.pdf.
			shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, s.picked("Count " + added + ".pdf", DocumentJobsTest.pdf("Count")));
			// The upload button shows once a file is picked; uploading waits for its click.
			await(() -> list.findViewById(R.id.upload_button).isShown());
			list.findViewById(R.id.upload_button).performClick();
			// Both new entries must stand in the repository folder the sub-folder maps to.
			await(() -> StoreView.repository(s.server, ws[4]).containsAll(Arrays.asList("Spares " + added, "Count " + added + ".pdf")));
			// The upload also appears in the app's list.
			await(() -> DocumentJobsTest.names(list).contains("Count " + added + ".pdf"));
		}
	}

	/** In a workspace on a repository folder, a new document at its top and a new spreadsheet in its sub-folder: each starts its editor page, stands in the repository and is listed where it was made. */
	@Test
	public void createsOfficeFilesInRepositoryWorkspace() throws Exception {
		workspaceOn(s, "Projects", "/Projects");
		WorkspaceListActivity workspaces = repositoryWorkspaces(1);
		ActivityController<FolderAndDocumentListActivity> top = open(workspaces, () -> workspaces.onListItemClick(0), "[Reports, Plan.pdf]");
		ActivityController<FolderAndDocumentListActivity> reports = open(top.get(), () -> top.get().onListItemClick(0), "[Q1.pdf]");
		// Each row gives the list's controller, the create button, the typed name, the file name
		// the repository should hold and the repository folder.
		Object[][] made = {{top, R.id.document_create_menu_button, "Minutes", "Minutes.docx", "/Projects"},
				{reports, R.id.spreadsheet_create_menu_button, "Budget", "Budget.xlsx", "/Projects/Reports"}};
		for (Object[] file : made) {
			// The unchecked cast holds because the first column only ever holds folder list
			// controllers.
			ActivityController<FolderAndDocumentListActivity> at = (ActivityController<FolderAndDocumentListActivity>) file[0];
			FolderAndDocumentListActivity list = at.get();
			shadowOf(list).clickMenuItem(R.id.action_plus);
			ShadowDialog.getLatestDialog().findViewById((Integer) file[1]).performClick();
			AlertDialog dialog = SignedIn.shown();
			((EditText) dialog.findViewById(R.id.etFileName)).setText((String) file[2]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The list is paused while the editor page covers it and resumed after, as on a
			// device.
			at.pause();
			// The editor page is the activity asked for with a result after confirming the name.
			OfficeOnlineActivity office = start(OfficeOnlineActivity.class, shadowOf(list).getNextStartedActivityForResult().intent);
			// By the time the editor starts, the new file stands in the repository under its
			// extension.
			assertTrue(StoreView.repository(s.server, (String) file[4]).contains(file[3]));
			at.resume();
			// at waits until the list, reloaded on resume, shows the new file.
			int row = at(list, (String) file[3]);
			// The editor opened for the same document the list row holds.
			UploadAndOfficeJobsTest.assertEditorOpened(office, ((WDFile) list.getAdapter().getItem(row)).getDocumentJson());
		}
	}

	/** The system's file picker: the repository lists its workspaces, each its sub-folders and documents at their first listing, and a document opens with the repository's bytes. */
	@Test
	public void documentsProviderListsRepositoryWorkspacesAndOpensDocument() throws Exception {
		// Bytes that the provider's read is compared with below.
		byte[] sheet = "%PDF-1.4 sheet".getBytes(StandardCharsets.US_ASCII);
		store.addRepositoryDocument("/Projects/Reports", "Sheet.pdf", sheet, false);
		workspaceOn(s, "Projects", "/Projects");
		workspaceOn(s, "Whole share", "/");
		// Waits until the app has loaded both repository workspaces before the provider is
		// queried.
		repositoryWorkspaces(2);
		// Registers the provider so the content resolver reaches it.
		Robolectric.setupContentProvider(WorkspacesFileProvider.class);
		// From the provider's root, the repository's entry, and its children: one per workspace,
		// name to document id.
		Map<String, String> workspaces = FileJobsTest.children(FileJobsTest.children(WorkspacesFileProvider.ROOT).get(store.repository.name));
		// Sorted through a TreeSet so the check doesn't depend on the provider's row order.
		assertEquals("[Projects, Whole share]", new TreeSet<String>(workspaces.keySet()).toString());
		Map<String, String> projects = FileJobsTest.children(workspaces.get("Projects"));
		assertEquals("[Reports, Plan.pdf]", projects.keySet().toString());
		// Reports' rows are read through subFolder, which first waits for the app's cache to hold
		// that folder.
		Map<String, String> reports = subFolder(projects.get("Reports"));
		assertEquals("[Q1.pdf, Sheet.pdf]", reports.keySet().toString());
		// The Whole share workspace reaches the same Projects rows through one more level.
		assertEquals("[Reports, Plan.pdf]", subFolder(FileJobsTest.children(workspaces.get("Whole share")).get("Projects")).keySet().toString());
		// Opens Sheet.pdf through the resolver by its document URI; try-with-resources closes the
		// stream and with it the descriptor.
		try (ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(
				s.app.getContentResolver().openFileDescriptor(DocumentsContract.buildDocumentUri(FileJobsTest.PROVIDER, reports.get("Sheet.pdf")), "r"))) {
			// The provider serves exactly the bytes added to the repository.
			assertArrayEquals(sheet, in.readAllBytes());
		}
	}

	/** The provider's rows in the sub-folder with the document id ("cmis_folder:ws:path:name:id:flags"), once the app has stored the folder its parent's listing gave, as it does in the background before a user's next tap. */
	private Map<String, String> subFolder(String id) throws Exception {
		ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account).getCacheOnlyApiClient();
		// Field 4 of the colon-separated id is the folder id; rows are read only once the
		// cache-only client returns that folder.
		await(() -> cache.getFolder(null, id.split(":")[4]) != null);
		return FileJobsTest.children(id);
	}

	/** The row menu of the list's item with the name, once the list shows it. */
	private static Dialog menu(FolderAndDocumentListActivity list, String name) throws Exception {
		// Waits for the row first, so the menu opens on the right item.
		int at = at(list, name);
		list.getListView().getAdapter().getView(at, null, list.getListView()).findViewById(R.id.btnShowMenu).performClick();
		// Running the main looper's queue lets the dialog show before getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** The position of the list's item with the name, once the list shows it. */
	private static int at(FolderAndDocumentListActivity list, String name) throws Exception {
		// Returns null to keep await polling until loading is over and the name is listed, then
		// its index.
		return await(() -> list.getListView() != null && list.getAdapter() != null && !list.getAdapter().isItemsLoading()
				&& DocumentJobsTest.names(list).contains(name) ? DocumentJobsTest.names(list).indexOf(name) : null);
	}

	/** Types the name in the rename dialog and confirms it: one toast, the expected one, shows. */
	private static void rename(AlertDialog dialog, String typed, String toast) throws Exception {
		// Counted before typing, so the waits and asserts below see only the toasts this rename
		// causes.
		int before = ShadowToast.shownToastCount();
		((EditText) dialog.findViewById(R.id.etRename)).setText(typed);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for the first new toast from confirming.
		await(() -> ShadowToast.shownToastCount() > before);
		// Settling and idling the main looper let any later toast show before the checks.
		SignedIn.settle();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// Exactly one toast: with before at 3, the count must be 4.
		assertEquals(before + 1, ShadowToast.shownToastCount());
	}

	/** In a workspace on a repository sub-folder, renames, moves and deletes change the repository as the list shows them. */
	@Test
	public void renamesMovesAndDeletesInWorkspaceOnSubFolder() throws Exception {
		// Two more documents in the workspace's folder: Memo.pdf to move and Budget.pdf to delete.
		store.addRepositoryDocument("/Projects", "Memo.pdf", DocumentJobsTest.pdf("Memo"), false);
		store.addRepositoryDocument("/Projects", "Budget.pdf", DocumentJobsTest.pdf("Budget"), false);
		workspaceOn(s, "Projects", "/Projects");
		WorkspaceListActivity workspaces = repositoryWorkspaces(1);
		workspaces.onListItemClick(0);
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		menu(list, "Plan.pdf").findViewById(R.id.rename_fod_row_menu_button).performClick();
		AlertDialog dialog = SignedIn.shown();
		// a name with ":" is refused as in an ordinary workspace, and the dialog stays for another
		rename(dialog, "Plan: v2", s.app.getString(R.string.file_name_error_invalid_characters));
		assertTrue(dialog.isShowing());
		// The second name is accepted, shows the success toast and closes the dialog.
		rename(dialog, "Roadmap", s.app.getString(R.string.rename_document_success_text));
		assertFalse(dialog.isShowing());
		menu(list, "Reports").findViewById(R.id.rename_fod_row_menu_button).performClick();
		// Renaming the folder Reports to Results uses the folder success text.
		rename(SignedIn.shown(), "Results", s.app.getString(R.string.rename_folder_success_text));
		// Move puts the list in move mode, in which tapping Results opens it as the target.
		menu(list, "Memo.pdf").findViewById(R.id.move_fod_row_menu_button).performClick();
		int at = at(list, "Results");
		list.getListView().performItemClick(list.getListView().getAdapter().getView(at, null, list.getListView()), at, 0);
		// await polls until the tap has started the target folder list.
		FolderAndDocumentListActivity results = start(FolderAndDocumentListActivity.class, await(() -> shadowOf(list).getNextStartedActivity()));
		// The Move here button shows in the target folder.
		await(() -> results.getListView() != null && results.findViewById(R.id.move_button).isShown());
		results.findViewById(R.id.move_button).performClick();
		// Memo.pdf stands in the renamed folder in the repository.
		await(() -> StoreView.repository(s.server, "/Projects/Results").contains("Memo.pdf"));
		menu(results, "Q1.pdf").findViewById(R.id.rename_fod_row_menu_button).performClick();
		rename(SignedIn.shown(), "Q1 final", s.app.getString(R.string.rename_document_success_text));
		// The target list shows the moved and the renamed document.
		await(() -> DocumentJobsTest.names(results).equals(Arrays.asList("Memo.pdf", "Q1 final.pdf")));
		menu(list, "Budget.pdf").findViewById(R.id.delete_fod_row_menu_button).performClick();
		// Confirms the delete dialog.
		SignedIn.shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !StoreView.repository(s.server, "/Projects").contains("Budget.pdf"));
		// Only the renamed folder and document remain in /Projects.
		assertEquals("[Results, Roadmap.pdf]", StoreView.repository(s.server, "/Projects").toString());
		// The repository's order for Results differs from the app list's order asserted above.
		assertEquals("[Q1 final.pdf, Memo.pdf]", StoreView.repository(s.server, "/Projects/Results").toString());
		FolderAndDocumentListActivity again = start(FolderAndDocumentListActivity.class, list.getIntent());
		// A fresh list from the same intent shows the same two rows the repository holds.
		await(() -> again.getAdapter() != null && !again.getAdapter().isItemsLoading() && DocumentJobsTest.names(again).equals(Arrays.asList("Results", "Roadmap.pdf")));
	}

	/** The list shows no repository entries at its top: the drawer offers the server's repositories. */
	private static void noRepositoryButtons(Activity list) {
		// isShown is false when the button or any parent is not visible.
		assertFalse(list.findViewById(R.id.fileshare_button).isShown());
		assertFalse(list.findViewById(R.id.sharepoint_button).isShown());
	}

	/** The repository's list, once its workspaces have loaded, keeps its title, its drawer offers the repository and no SharePoint, and its row names the repository. */
	private void onRepository(WorkspaceListActivity workspaces) throws Exception {
		// Refreshes until a single row whose description is the repository's name.
		refreshed(workspaces, () -> workspaces.getListView().getAdapter().getCount() == 1 && store.repository.name.equals(
				((TextView) workspaces.getListView().getAdapter().getView(0, null, workspaces.getListView()).findViewById(R.id.description)).getText().toString()));
		ListView nav = workspaces.findViewById(R.id.navList);
		List<String> offered = new ArrayList<String>();
		// Collects every drawer item's display name.
		for (int i = 0; i < nav.getAdapter().getCount(); i++) {
			offered.add(((DrawerItem) nav.getAdapter().getItem(i)).getDisplayName());
		}
		// On failure the message shows what the drawer offered.
		assertTrue(offered.toString(), offered.contains(store.repository.name) && !offered.contains(s.app.getString(R.string.sharepoint)));
		// The list's title is the repository's name.
		assertEquals(store.repository.name, workspaces.getTitle().toString());
		noRepositoryButtons(workspaces);
	}
}
