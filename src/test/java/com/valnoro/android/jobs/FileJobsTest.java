/*
 * Drives the app's workspace screens and its documents provider under Robolectric against a local
 * server that each test starts through SignedIn and stops afterwards. Each test seeds folders or
 * documents through the server store or the signed-in API client, then opens an activity, clicks
 * menus and dialogs, and waits with SignedIn.await until the screen or the server reflects the
 * change. Results are checked through the API client (rootItems, favourites, document info) or the
 * list adapter. The helpers openRoom, rowMenu, row and rename all work on the shared fields s and
 * room. The provider tests use the content resolver instead of screens and walk document ids by
 * display name with children.
 */
package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.shown;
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
import android.database.Cursor;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.NewWorkspaceActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.service.provider.WorkspacesFileProvider;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.view.DocumentSearchBar;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.FolderReadConfirmationEditJson;
import com.valnoro.api.sdk.json.ListAllFavoriteItemsJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import server.StoreView;
import server.WorkspaceServer;

/** File jobs in a workspace's folder list against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileJobsTest {

	/**
	 * A fresh signed-in session per test; tests reach its server, app, account and API client
	 * through it.
	 */
	private SignedIn s;
	/**
	 * The workspace from s.room(); every folder and document test seeds into and lists this
	 * workspace.
	 */
	private WorkspaceInfoJson room;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
	}

	@After
	public void tearDown() {
		// Each setUp builds a new SignedIn, so the previous test's server must not keep running.
		s.server.stop();
	}

	/** The workspace's folder list as the workspace list starts it. */
	private FolderAndDocumentListActivity openRoom() throws Exception {
		// setup() takes the activity through create, start and resume; the room intent tells it
		// which workspace to list.
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.roomIntent(room)).setup().get();
		// The list view and adapter are not ready right after setup, and callers read rows at
		// once, so this returns only when both exist.
		SignedIn.await(() -> list.getListView() != null && list.getListAdapter() != null);
		return list;
	}

	/** Plus menu, new folder, the name typed and confirmed. */
	private static void newFolderFromMenu(FolderAndDocumentListActivity list, String name) {
		shadowOf(list).clickMenuItem(R.id.action_plus);
		// The plus menu is a dialog; its create button opens a second dialog that asks for the
		// name.
		ShadowDialog.getLatestDialog().findViewById(R.id.folder_create_menu_button).performClick();
		AlertDialog dialog = shown();
		((EditText) dialog.findViewById(R.id.etNewFolderName)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void createsFolderFromPlusMenu() throws Exception {
		FolderAndDocumentListActivity list = openRoom();
		TextView empty = list.findViewById(R.id.empty);
		// The empty view shows only after the first listing arrives, so the text is checked after
		// the wait.
		SignedIn.await(empty::isShown);
		assertEquals("Nothing here yet", empty.getText().toString());
		newFolderFromMenu(list, "Reports");
		// Checks the server's root listing rather than the adapter, so it proves the folder was
		// really created.
		SignedIn.await(() -> !rootItems().isEmpty());
		assertEquals("Reports", ((FolderJson) rootItems().get(0)).getName());
		SignedIn.await(() -> list.getString(R.string.new_folder_success_text).equals(ShadowToast.getTextOfLatestToast()));
		// Exactly one toast: the success text, with no error toast alongside it.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/** The app refuses a name with special characters itself; a name taken meanwhile the server refuses (366). */
	@Test
	public void refusedFolderNamesShowTheirError() throws Exception {
		FolderAndDocumentListActivity list = openRoom();
		// The colon makes this name invalid, so no request should reach the server.
		newFolderFromMenu(list, "Q1: plan");
		String invalid = list.getString(R.string.folder_name_error_invalid_characters);
		SignedIn.await(() -> invalid.equals(ShadowToast.getTextOfLatestToast()));
		// Created through the API, so the open list does not know about it and only the server can
		// refuse the duplicate.
		s.newFolder(room, "Reports");
		newFolderFromMenu(list, "Reports");
		String exists = list.getString(R.string.new_folder_error_name_already_exists);
		SignedIn.await(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
		// Only the folder seeded through the API exists; neither attempt from the menu created
		// one.
		assertEquals(1, rootItems().size());
	}

	/** A workspace that asks for read confirmation says so in the new-folder dialog, which opens before the server answers. */
	@Test
	public void newFolderDialogSaysItsFoldersNeedReadConfirmation() throws Exception {
		FolderReadConfirmationEditJson confirm = new FolderReadConfirmationEditJson();
		confirm.setRoomUuid(room.getUuid());
		confirm.setReadConfirmationRequired(true);
		// Read confirmation is turned on for the room before the list opens, so the dialog has to
		// learn it from the server.
		s.client.foldersReadConfirmationEdit(confirm);
		FolderAndDocumentListActivity list = openRoom();
		shadowOf(list).clickMenuItem(R.id.action_plus);
		CountDownLatch answer = new CountDownLatch(1);
		// While the latch is up the server is held; the returned thread is alive until the server
		// answers.
		Thread busy = s.holdServer(answer);
		ShadowDialog.getLatestDialog().findViewById(R.id.folder_create_menu_button).performClick();
		AlertDialog dialog = shown();
		assertTrue(busy.isAlive()); // shown before the server answered
		answer.countDown();
		// The note appears only after the server answers, so the wait comes after the latch is
		// released.
		SignedIn.await(() -> dialog.findViewById(R.id.folde_read_confirmation_note).isShown());
	}

	private List<?> rootItems() throws Exception {
		// A request with no folder id lists the workspace root; movesFolderIntoAnother sets a
		// folder id to list inside one.
		return s.client.listDocuments(room.getId(), new ListDocumentsVdrJson()).getItems();
	}

	private static View row(FolderAndDocumentListActivity list, int position) {
		ListView view = list.getListView();
		// Only laid-out positions have child views; for any other position the adapter builds a
		// detached row. For example, with two rows on screen, position 1 returns the child and
		// position 5 gets a new view whose buttons still run their listeners.
		return view.getChildCount() > position ? view.getChildAt(position) : view.getAdapter().getView(position, null, view);
	}

	/** Presses the menu button of the list's first row and returns the row menu. */
	private Dialog rowMenu(FolderAndDocumentListActivity list) throws Exception {
		return rowMenu(list, 0);
	}

	private Dialog rowMenu(FolderAndDocumentListActivity list, int position) throws Exception {
		// the list reloads once the background sync of its first listing has stored it
		View row = SignedIn.await(() -> list.getListAdapter().getCount() > position ? row(list, position) : null);
		row.findViewById(R.id.btnShowMenu).performClick();
		// The click posts the menu to the main looper; idling it shows the dialog before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Renames the row's item from its menu (a document keeps its extension): the dialog closes with the success text, shown once, and the list shows the new name. */
	private void rename(FolderAndDocumentListActivity list, int position, String typed, String name, int done) throws Exception {
		// Baseline count, so the check below proves exactly one new toast for this rename.
		int toasts = ShadowToast.shownToastCount();
		rowMenu(list, position).findViewById(R.id.rename_fod_row_menu_button).performClick();
		AlertDialog rename = shown();
		// an ordinary workspace's item: no offline warning, and no success text before renaming
		assertEquals(View.GONE, rename.findViewById(R.id.warning_offline_acces_remove).getVisibility());
		assertEquals(View.GONE, rename.findViewById(R.id.tvSuccess).getVisibility());
		((EditText) rename.findViewById(R.id.etRename)).setText(typed);
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the dialog closing and the success text, because the two happen after the
		// server replies.
		SignedIn.await(() -> !rename.isShowing() && list.getString(done).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		// Reads the item at the same position, so this relies on the rename keeping the row's
		// place in the list.
		SignedIn.await(() -> name.equals(((FolderOrDocument) list.getListAdapter().getItem(position)).getName()));
	}

	@Test
	public void renamesFolderAndDocumentThenDeletesFolderFromRowMenu() throws Exception {
		s.newFolder(room, "Drafts");
		StoreView.addDocument(s.server, room.getId(), "memo.pdf", DocumentJobsTest.pdf("memo"));
		FolderAndDocumentListActivity list = openRoom();
		// Both rows must be listed before renaming: the folder at 0 and the document at 1, as the
		// rename calls below expect.
		SignedIn.await(() -> list.getListAdapter().getCount() == 2);
		rename(list, 0, "Final", "Final", R.string.rename_folder_success_text);
		// Typing "Minutes" for memo.pdf yields "Minutes.pdf", because the document keeps its
		// extension.
		rename(list, 1, "Minutes", "Minutes.pdf", R.string.rename_document_success_text);
		assertEquals("Final", ((FolderJson) rootItems().get(0)).getName());

		// Row 0 is the folder renamed "Final", so this deletes it, and the confirm dialog's
		// positive button carries the delete out.
		rowMenu(list).findViewById(R.id.delete_fod_row_menu_button).performClick();
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only memo's renamed document is left at the root.
		SignedIn.await(() -> rootItems().size() == 1);
	}

	/** The document ids of the children of the parent, by their display names, as another app queries the documents provider. */
	static java.util.Map<String, String> children(String parent) throws Exception {
		// A LinkedHashMap keeps the provider's row order, which the key-order check in the first
		// provider test relies on; a repeated display name keeps only the last id.
		java.util.Map<String, String> ids = new java.util.LinkedHashMap<String, String>();
		// A null projection asks for all columns; try-with-resources closes the cursor even when
		// an assertion throws.
		try (Cursor rows = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(DocumentsContract.buildChildDocumentsUri(PROVIDER, parent), null, (android.os.Bundle) null, null)) {
			while (rows.moveToNext()) {
				ids.put(rows.getString(rows.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME)),
						rows.getString(rows.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID)));
			}
		}
		return ids;
	}

	/**
	 * The authority under which the URIs built here reach WorkspacesFileProvider.
	 */
	static final String PROVIDER = "com.valnoro.android.service.provider.files";

	/** The system's file picker, through the app's documents provider once the app has run: workspaces, a workspace's folders and files at its first listing, a file's bytes. */
	@Test
	public void documentsProviderListsWorkspaceFilesAndOpensOne() throws Exception {
		byte[] plan = "%PDF-1.4 plan".getBytes(StandardCharsets.US_ASCII);
		StoreView.addDocument(s.server, room.getId(), "plan.pdf", plan);
		s.newFolder(room, "Reports");
		// The app is launched to its home page first, so the provider has a signed-in app to list
		// from.
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		AppHost.waitFor(HomePageActivity.class);
		// Robolectric does not create content providers on its own, so it has to be registered
		// before the resolver queries it.
		Robolectric.setupContentProvider(WorkspacesFileProvider.class);
		String workspaces = children(WorkspacesFileProvider.ROOT).get(s.app.getString(R.string.workspaces));
		// Two steps down: root to the workspaces entry, then to this room, whose children are its
		// items.
		java.util.Map<String, String> listed = children(children(workspaces).get(room.getName()));
		// The folder comes before the file in the provider's order.
		assertEquals("[Reports, plan.pdf]", listed.keySet().toString());
		try (ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(
				s.app.getContentResolver().openFileDescriptor(DocumentsContract.buildDocumentUri(PROVIDER, listed.get("plan.pdf")), "r"))) {
			assertArrayEquals(plan, in.readAllBytes());
		}
	}

	/** An editor app opens a workspace file through the documents provider in mode "rw" and saves: the system's next query of the file uploads the edit as its new version. */
	@Test
	public void documentsProviderUploadsAFileSavedInReadWriteMode() throws Exception {
		// The returned guid lets the test download the stored file later, after the upload.
		String guid = StoreView.addDocument(s.server, room.getId(), "notes.txt", "first".getBytes(StandardCharsets.US_ASCII));
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		AppHost.waitFor(HomePageActivity.class);
		Robolectric.setupContentProvider(WorkspacesFileProvider.class);
		String workspaces = children(WorkspacesFileProvider.ROOT).get(s.app.getString(R.string.workspaces));
		android.net.Uri notes = DocumentsContract.buildDocumentUri(PROVIDER, children(children(workspaces).get(room.getName())).get("notes.txt"));
		// Closing the stream at the end of the try block finishes the write before the query
		// below.
		try (ParcelFileDescriptor.AutoCloseOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(s.app.getContentResolver().openFileDescriptor(notes, "rw"))) {
			out.write("second".getBytes(StandardCharsets.US_ASCII));
		}
		// Per the test's doc, this query is what uploads the edit; the cursor is closed at once
		// because only that side effect matters.
		s.app.getContentResolver().query(notes, null, (android.os.Bundle) null, null).close();
		assertEquals("second", IOUtils.toString(s.client.downloadOriginalFile(guid), StandardCharsets.UTF_8));
	}

	@Test
	public void marksFolderFavourite() throws Exception {
		s.newFolder(room, "Contracts");
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list).findViewById(R.id.favorites_fod_row_menu_button).performClick();
		// Returning null while the list is empty keeps the wait going until the favourite reaches
		// the server.
		List<?> favourites = SignedIn.await(() -> {
			List<?> items = s.client.getAllFavorites(new ListAllFavoriteItemsJson()).getItems();
			return items.isEmpty() ? null : items;
		});
		assertEquals("Contracts", ((FolderJson) favourites.get(0)).getName());
	}

	@Test
	public void keepsFolderOfflineFromRowMenu() throws Exception {
		s.newFolder(room, "Handbooks");
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list).findViewById(R.id.save_offline_fod_row_menu_button_switch).performClick();
		// The cache-only client reads the app's local store, so this checks that the folder was
		// saved on the device.
		ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account).getCacheOnlyApiClient();
		List<?> offline = SignedIn.await(() -> {
			List<?> items = cache.listSavedForOfflineItems(null, true, 0, -1, null).getItems();
			return items.isEmpty() ? null : items;
		});
		assertEquals("Handbooks", ((FolderJson) offline.get(0)).getName());
	}

	/** A document locked from its row's menu unlocks from it at once, each switch deciding from the server's answer. */
	@Test
	public void locksAndUnlocksDocumentFromRowMenu() throws Exception {
		String guid = StoreView.addDocument(s.server, room.getId(), "plan.pdf", new byte[16]);
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list).findViewById(R.id.lock_fod_row_menu_button_switch).performClick();
		// Advancing the clock by a second lets the menu's delayed close run before the next step.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the menu closes
		String locked = list.getString(R.string.file_lock_success_toast);
		SignedIn.await(() -> locked.equals(ShadowToast.getTextOfLatestToast()));
		// The lock is held by the seeded user, the account this session signs in as.
		assertEquals(WorkspaceServer.SEED_EMAIL, s.client.getDocumentInfo(guid, false, false, false).getLockingUserAddress());
		// A newly opened menu reads the lock from the document, so the switch is already on.
		SwitchCompat lock = rowMenu(list).findViewById(R.id.lock_fod_row_menu_button_switch);
		assertTrue(lock.isChecked());
		lock.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		String unlocked = list.getString(R.string.file_lock_unlock_toast);
		SignedIn.await(() -> unlocked.equals(ShadowToast.getTextOfLatestToast()));
		// After unlocking, the server reports no locking user.
		assertEquals(null, s.client.getDocumentInfo(guid, false, false, false).getLockingUserAddress());
	}

	/** The list's search field (the search item's action view). */
	private static DocumentSearchBar searchBar(FolderAndDocumentListActivity list) throws Exception {
		// Reflection on the private field mSearchView: renaming that field breaks this helper.
		Field field = FolderAndDocumentListActivity.class.getDeclaredField("mSearchView");
		field.setAccessible(true);
		return (DocumentSearchBar) field.get(list);
	}

	/** The search lists and draws the documents whose name holds the word; a word in none shows the empty result. */
	@Test
	public void searchesFromTheListsSearchField() throws Exception {
		StoreView.addDocument(s.server, room.getId(), "Budget 2026.pdf", new byte[16]);
		StoreView.addDocument(s.server, room.getId(), "Minutes.pdf", new byte[16]);
		StoreView.addDocument(s.server, room.getId(), "Budget notes.pdf", new byte[16]);
		FolderAndDocumentListActivity list = openRoom();
		// An empty query starts the search screen as a new activity instead of filtering this
		// list.
		searchBar(list).onSearchRequest(""); // what expanding the search item does
		Intent searchScreen = SignedIn.await(() -> shadowOf(list).getNextStartedActivity());
		// Robolectric records started activities but does not run them, so the search screen is
		// built here from its intent.
		FolderAndDocumentListActivity found = Robolectric.buildActivity(FolderAndDocumentListActivity.class, searchScreen).setup().get();
		SignedIn.await(() -> found.getListView() != null && searchBar(found) != null);
		searchBar(found).setQuery("budget", true);
		// Lowercase "budget" matches both "Budget" files and not Minutes.pdf, so the count is 2.
		SignedIn.await(() -> found.getListAdapter() != null && found.getListAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			assertTrue(((TextView) row(found, i).findViewById(R.id.name)).getText().toString().startsWith("Budget"));
		}
		searchBar(found).setQuery("invoice", true);
		TextView none = found.findViewById(R.id.empty_search);
		// Waits for both the emptied adapter and the empty-result view, which update separately.
		SignedIn.await(() -> found.getListAdapter().getCount() == 0 && none.isShown());
		assertEquals("No results for invoice", none.getText().toString());
	}

	/** Files picked and uploaded one after another each show in the list without a pull; a pull's footer counts them. */
	@Test
	public void uploadsPickedFilesFromPlusMenu() throws Exception {
		s.allowUploads();
		FolderAndDocumentListActivity list = openRoom();
		for (String name : new String[] {"a.pdf", "b.pdf", "plan.pdf"}) {
			// picked builds the result intent a file picker would return for this name and
			// content.
			Intent file = s.picked(name, "%PDF-1.4 plan".getBytes(StandardCharsets.US_ASCII));
			shadowOf(list).clickMenuItem(R.id.action_plus);
			ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_button).performClick();
			ShadowActivity.IntentForResult picker = shadowOf(list).getNextStartedActivityForResult();
			// The result is handed to the list as if the picker had returned it.
			shadowOf(list).receiveResult(picker.intent, Activity.RESULT_OK, file);
			SignedIn.await(() -> list.findViewById(R.id.upload_button).isShown());
			list.findViewById(R.id.upload_button).performClick();
			SignedIn.await(() -> {
				List<?> items = rootItems();
				// Each upload appears last in the root listing, so the newest item must carry this
				// name.
				return !items.isEmpty() && name.equals(((DocumentJson) items.get(items.size() - 1)).getName());
			});
		}
		// The adapter shows all three without a pull, in upload order.
		SignedIn.await(() -> list.getListAdapter().getCount() == 3
				&& "plan.pdf".equals(((FolderOrDocument) list.getListAdapter().getItem(2)).getName()));
		list.onRefresh(); // a pull
		// The pull's footer counts the three uploaded files.
		SignedIn.await(() -> AppHost.texts(list).contains("Files updated just now: 3"));
	}

	@Test
	public void createsWorkspaceFromWorkspaceList() throws Exception {
		Intent intent = new Intent(s.app, WorkspaceListActivity.class).putExtra("activeAccount", s.account)
				.putExtra("user_detail", s.client.getUserData());
		WorkspaceListActivity workspaces = Robolectric.buildActivity(WorkspaceListActivity.class, intent).setup().get();
		SignedIn.await(() -> workspaces.getListView() != null);
		shadowOf(workspaces).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.workspace_create_menu_button).performClick();
		// The create button starts the composer for a result, which the test hands back at the
		// end.
		Intent started = shadowOf(workspaces).getNextStartedActivityForResult().intent;
		NewWorkspaceActivity composer = Robolectric.buildActivity(NewWorkspaceActivity.class, started).setup().get();
		// Hints appear in brackets in the composer's texts.
		assertTrue(AppHost.texts(composer).containsAll(Arrays.asList("[Workspace name]", "[Description]")));
		assertFalse("no PIN switch unless the organisation forces PINs", AppHost.texts(composer).contains("Require a PIN"));
		// Cancel and Create, then name, description and the administrators field, named, with its help button beside it
		SignedIn.stacked(composer.getWindow().getDecorView(), R.id.btnCancel, R.id.btnCreate, R.id.etNewWorkspaceName, R.id.etNewWorkspaceDesc, R.id.rlNewWorkspaceAddAdmin);
		SignedIn.named(composer.getWindow().getDecorView(), "Workspace name", R.id.etNewWorkspaceName, "Description", R.id.etNewWorkspaceDesc,
				"Administrators", R.id.acNewWorkspaceAddAdmin);
		View admin = composer.findViewById(R.id.acNewWorkspaceAddAdmin), help = composer.findViewById(R.id.imgbtnHelpAddUser);
		// The help button shares the field's top edge and sits to its right.
		assertTrue(help.getTop() == admin.getTop() && help.getLeft() >= admin.getRight());
		((EditText) composer.findViewById(R.id.etNewWorkspaceName)).setText("Deals");
		composer.findViewById(R.id.btnCreate).performClick();
		SignedIn.await(() -> composer.isFinishing());
		// Index 1, because the personal workspace is listed first.
		assertEquals("Deals", ((WorkspaceInfoJson) s.client.listRooms(false, false, false).getItems().get(1)).getName());
		// back on the workspace list, the new workspace shows at once, after the personal one
		shadowOf(workspaces).receiveResult(started, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
		SignedIn.await(() -> workspaces.getListAdapter().getCount() == 2
				&& "Deals".equals(((WorkspaceInfoJson) workspaces.getListAdapter().getItem(1)).getName()));
	}

	/** From the launcher start, drawer → Workspaces lists the personal workspace first and the others by name, not in the order made. */
	@Test
	public void listsWorkspacesByName() throws Exception {
		s.server.getStore().createRoom("Zeta", WorkspaceServer.SEED_EMAIL, false);
		// Zeta is made before Alpha, so a list sorted by name differs from creation order.
		s.server.getStore().createRoom("Alpha", WorkspaceServer.SEED_EMAIL, false);
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		SignedIn.await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == 3);
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			names[i] = ((WorkspaceInfoJson) workspaces.getListAdapter().getItem(i)).getName();
		}
		assertArrayEquals(new String[] {WorkspaceServer.SEED_NAME, "Alpha", "Zeta"}, names);
	}

	@Test
	public void movesFolderIntoAnother() throws Exception {
		FolderJson archive = s.newFolder(room, "Archive");
		s.newFolder(room, "Drafts");
		FolderAndDocumentListActivity list = openRoom();
		SignedIn.await(() -> list.getListAdapter().getCount() > 1);
		// Row 1 is Drafts; moving it starts a choice of target folder in this list.
		rowMenu(list, 1).findViewById(R.id.move_fod_row_menu_button).performClick();
		// Clicking Archive's row picks it as the target and opens it as a new activity.
		list.getListView().performItemClick(row(list, 0), 0, 0);
		Intent intent = SignedIn.await(() -> shadowOf(list).getNextStartedActivity());
		FolderAndDocumentListActivity target = Robolectric.buildActivity(FolderAndDocumentListActivity.class, intent).setup().get();
		// The move button shows only on the target's screen while a move is pending.
		SignedIn.await(() -> target.getListView() != null && target.findViewById(R.id.move_button).isShown());
		target.findViewById(R.id.move_button).performClick();
		// Drafts has left the root, so only Archive remains there.
		SignedIn.await(() -> rootItems().size() == 1);
		ListDocumentsVdrJson inArchive = new ListDocumentsVdrJson();
		inArchive.setFolderId(archive.getId());
		// Drafts is now the only item in Archive.
		assertEquals("Drafts", ((FolderJson) s.client.listDocuments(room.getId(), inArchive).getItems().get(0)).getName());
	}
}
