package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.NewWorkspaceExtActivity;
import com.valnoro.android.activity.ValnoroPreferencesActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.api.sdk.json.RoomJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.StoreView;
import server.WorkspaceServer;

/** What the home page, a folder list with its row and plus menus, the viewer with its menus, the composer, the workspace list, sign-in
 * and the settings show: texts a user reads, not resource names or raw format strings; the row menus offer each action once and only where it
 * applies, the home page shows each section title once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenTextsJobsTest {

	/** Words that name a kind of resource ("..._menu_button", "..._header_title"), not something a user reads. */
	private static final Set<String> KINDS = new HashSet<>(Arrays.asList("fod", "row", "menu", "button", "btn", "tv", "txt", "lbl", "radio",
			"switch", "item", "label", "title", "header", "msg", "desc", "chk", "success", "fail", "failed", "error", "hint", "note", "prefix"));

	private SignedIn s;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
	}

	@After
	public void tearDown() {
		// the process-wide sync manager the viewer started keeps its account until a sync pass ends
		AnnotationSyncManager.getAnnotationSyncManager(null, null).stop();
		s.server.stop();
	}

	@Test
	public void screensShowNoResourceNamesOrFormatStrings() throws Exception {
		StoreView.addDocument(s.server, s.room().getId(), "plan.pdf", DocumentJobsTest.pdf("plan"));
		List<String> texts = new ArrayList<>();
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		HomePageActivity home = AppHost.waitFor(HomePageActivity.class);
		texts.addAll(await(() -> AppHost.texts(home).contains(s.app.getString(R.string.home_page_recent_section_header_title))
				&& AppHost.texts(home).contains(s.app.getString(R.string.home_page_favorites_section_header_title)) ? AppHost.texts(home) : null));
		// each section's title once
		assertEquals(1, Collections.frequency(texts, s.app.getString(R.string.home_page_recent_section_header_title)));
		assertEquals(1, Collections.frequency(texts, s.app.getString(R.string.home_page_favorites_section_header_title)));

		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.roomIntent(s.room())).setup().get();
		await(() -> list.getListView() != null && list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		texts.addAll(AppHost.texts(list));
		ListView rows = list.getListView();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnShowMenu).performClick();
		List<String> menu = dialogTexts();
		// a document's row menu opens with its name and offers each action once: "Share file", no "Share folder"
		assertEquals("[plan.pdf, Comments, Delete, Favorite, File activity, Info, Lock, Move, Open with, Permissions, Rename, Keep offline, "
				+ "Send a copy, Send message, Share file, Share link]", menu.toString());
		texts.addAll(menu);
		SignedIn.stacked(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.icon_ph, R.id.ivFileIcon, R.id.file_or_folder_line_txt);
		// the composer its "Send a copy" opens, once it may read the contacts
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		ShadowDialog.getLatestDialog().findViewById(R.id.send_copy_fod_row_menu_button).performClick();
		Activity composer = AppHost.start(shadowOf(list).getNextStartedActivity());
		texts.addAll(await(() -> AppHost.texts(composer).contains("plan.pdf") ? AppHost.texts(composer) : null));
		SignedIn.named(composer.getWindow().getDecorView(), "To", R.id.mactvTo, "Subject", R.id.etSubject, "Message", R.id.etBody);
		// sending a copy offers no choice of members to share with (Administrators only / All members)
		assertFalse(texts.contains(s.app.getString(R.string.composer_radio_choice_admin_only)));
		shadowOf(list).clickMenuItem(R.id.action_plus);
		shadowOf(Looper.getMainLooper()).idle();
		shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);

		// the viewer, its menu and its plus menu's rows
		list.getListView().performItemClick(null, 0, 0);
		HandsetViewerActivity viewer = Robolectric.buildActivity(HandsetViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		await(() -> viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder) instanceof ViewerFragment
				&& ((ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder)).isDocumentLoaded());
		texts.addAll(AppHost.texts(viewer));
		for (int i = 0; i < shadowOf(viewer).getOptionsMenu().size(); i++) {
			texts.add(shadowOf(viewer).getOptionsMenu().getItem(i).getTitle().toString());
		}
		shadowOf(viewer).clickMenuItem(R.id.plus);
		ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_menu_list_view);
		for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
			shown(sheet.getAdapter().getView(i, null, sheet), texts);
		}

		WorkspaceListActivity workspaces = Robolectric.buildActivity(WorkspaceListActivity.class, new Intent(s.app, WorkspaceListActivity.class)
				.putExtra("activeAccount", s.account).putExtra("user_detail", s.client.getUserData())).setup().get();
		texts.addAll(await(() -> AppHost.texts(workspaces).contains(s.room().getName()) ? AppHost.texts(workspaces) : null));
		ListView spaces = workspaces.getListView();
		spaces.getAdapter().getView(0, null, spaces).findViewById(R.id.btnShowMenu).performClick();
		menu = dialogTexts();
		// an ordinary workspace's row menu opens with its name, offers each action once: Keep offline without Remove from offline, no Reconnect
		assertEquals("[" + s.room().getName() + ", Favorite, Info, Notifications, Permissions, Keep offline, Send message, Share link, Share workspace]",
				menu.toString());
		texts.addAll(menu);
		SignedIn.stacked(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.workspace_line_icon_place_holder, R.id.workspace_line_txt);
		texts.addAll(AppHost.texts(Robolectric.buildActivity(ValnoRoAuthActivity.class).setup().get()));
		ValnoroPreferencesActivity preferences = Robolectric.buildActivity(ValnoroPreferencesActivity.class,
				new Intent(s.app, ValnoroPreferencesActivity.class).putExtra("activeAccount", s.account)).setup().get();
		List<String> settings = AppHost.texts(preferences);
		// outside the container the settings show no container SDK version or log upload
		assertFalse(settings.toString(), settings.contains(s.app.getString(R.string.gd_sdk_version)) || settings.contains("Upload logs"));
		texts.addAll(settings);
		// turning Download only over Wi-Fi off warns that files then come over the mobile network too
		preferences.findViewById(R.id.download_only_via_wifi).performClick();
		String warning = shadowOf(SignedIn.shown()).getMessage().toString();
		assertTrue(warning, warning.contains("mobile network"));

		Set<String> names = namesOfKinds();
		List<String> wrong = new ArrayList<>();
		for (String text : texts) {
			// "<id>" stands for a button without text
			if (!text.startsWith("<") && (text.contains("%1$") || text.contains("%s") || names.contains(words(text)))) {
				wrong.add(text);
			}
		}
		assertEquals(new ArrayList<String>(), wrong);
	}

	/** From the launcher start on the default screen, the workspace, folder and document row menus and the new File share workspace screen
	 * scroll to each of their entries and fields, which then stand whole on the screen; the workspace and folder menus show their icon at the top. */
	@Test
	public void rowMenusAndNewFileShareWorkspaceScrollToEachEntry() throws Exception {
		s.newFolder(s.room(), "Board");
		StoreView.addDocument(s.server, s.room().getId(), "plan.pdf", DocumentJobsTest.pdf("plan"));
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == 1);
		workspaces.getListView().getAdapter().getView(0, null, workspaces.getListView()).findViewById(R.id.btnShowMenu).performClick();
		menuScrolls(R.id.workspace_line_icon_place_holder);
		workspaces.onListItemClick(0);
		FolderAndDocumentListActivity list = SignedIn.start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		await(() -> list.getAdapter() != null && !list.getAdapter().isItemsLoading() && DocumentJobsTest.names(list).toString().equals("[Board, plan.pdf]"));
		for (int row : new int[] {0, 1}) {
			list.getListView().getAdapter().getView(row, null, list.getListView()).findViewById(R.id.btnShowMenu).performClick();
			menuScrolls(row == 0 ? R.id.icon_ph : R.id.ivFileIcon);
		}

		ExternalRepositoryJobsTest.drawer(list, s.server.getStore().repository.name);
		WorkspaceListActivity shares = AppHost.waitFor(WorkspaceListActivity.class);
		shadowOf(shares).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.workspace_create_menu_button).performClick();
		NewWorkspaceExtActivity composer = SignedIn.start(NewWorkspaceExtActivity.class, shadowOf(shares).getNextStartedActivityForResult().intent);
		for (int field : new int[] {R.id.etNewWorkspaceExtName, R.id.etNewWorkspaceExtPath, R.id.etNewWorkspaceExtDesc, R.id.etNewWorkspaceExtDomain,
				R.id.etNewWorkspaceExtUser, R.id.etNewWorkspaceExtPass}) {
			if (composer.findViewById(field).isShown()) { // the domain only for repositories that ask for one
				scrolledTo(composer.findViewById(field));
			}
		}
	}

	/** From the launcher start on the default screen: Send a copy's composer shows the permission text right under its icons and Subject under
	 * its own name; of the copy sent, Upload new version (from Sent, so Notify recipients by email is on) scrolls to the file name, which shows
	 * whole. */
	@Test
	public void composerAndUploadNewVersionShowTheirTextsWhole() throws Exception {
		StoreView.addDocument(s.server, s.room().getId(), "plan.pdf", DocumentJobsTest.pdf("plan"));
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		s.allowUploads();
		FolderAndDocumentListActivity list = workspace(s, "[plan.pdf]");
		DocumentMenuJobsTest.rowMenu(list, R.id.send_copy_fod_row_menu_button);
		Activity composer = AppHost.start(shadowOf(list).getNextStartedActivity());
		await(() -> AppHost.texts(composer).contains("plan.pdf"));
		assertEquals(composer.findViewById(R.id.ivPermissionsIcon).getBottom(), composer.findViewById(R.id.tvPermissionsDescription).getTop());
		SignedIn.named(composer.getWindow().getDecorView(), "To", R.id.mactvTo, "Subject", R.id.etSubject, "Message", R.id.etBody);
		ShareJobsTest.typeAndSend(composer, R.id.mactvTo, "bob@example.com");

		ExternalRepositoryJobsTest.drawer(list, s.app.getString(R.string.sent_items));
		FolderAndDocumentListActivity sent = AppHost.waitFor(FolderAndDocumentListActivity.class);
		await(() -> sent.getAdapter() != null && !sent.getAdapter().isItemsLoading() && DocumentJobsTest.names(sent).toString().equals("[plan.pdf]"));
		DocumentMenuJobsTest.rowMenu(sent, R.id.upload_new_version_fod_row_menu_button);
		shadowOf(sent).receiveResult(shadowOf(sent).getNextStartedActivity(), Activity.RESULT_OK, s.picked("plan.pdf", DocumentJobsTest.pdf("plan 2")));
		Activity upload = AppHost.start(await(() -> shadowOf(sent).getNextStartedActivity()));
		assertTrue(((CompoundButton) upload.findViewById(R.id.cbSendEmail)).isChecked());
		View name = upload.findViewById(R.id.fileName);
		int high = name.getHeight();
		name.measure(View.MeasureSpec.makeMeasureSpec(name.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		assertEquals(name.getMeasuredHeight(), high);
		scrolledTo(name);
	}

	/** From the launcher start on the default screen, viewer → Share annotations: the composer shows no permission icons or text (its
	 * permissions row is hidden) and shares the annotations with two users. */
	@Test
	public void shareAnnotationsShowsNoPermissionsAndSharesWithTwoUsers() throws Exception {
		String guid = StoreView.addDocument(s.server, s.room().getId(), "plan.pdf", DocumentJobsTest.pdf("plan"));
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		FolderAndDocumentListActivity list = workspace(s, "[plan.pdf]");
		// Share annotations is offered once the user has annotated the document
		ActivityController<HandsetViewerActivity> viewer = DocumentJobsTest.viewer(list, "plan.pdf");
		DocumentJobsTest.note(viewer.get(), "Check the costs");
		viewer.pause().stop().destroy();
		await(() -> StoreView.annotations(s.server, guid, WorkspaceServer.SEED_EMAIL) != null);
		HandsetViewerActivity again = DocumentJobsTest.viewer(list, "plan.pdf").get();
		ViewerMenuJobsTest.fileMenu(again, R.id.share_annotations_menu_item);
		Activity composer = AppHost.start(shadowOf(again).getNextStartedActivity());
		for (int id : new int[] {R.id.ivPermissionsActions, R.id.ivPermissionsIcon, R.id.tvPermissionsDescription}) {
			assertFalse(composer.getResources().getResourceEntryName(id), composer.findViewById(id).isShown());
		}
		ShareJobsTest.typeAndSend(composer, R.id.mactvTo, "bob@example.com", "carol@example.com");
		await(() -> StoreView.annotationsShared(s.server, guid, WorkspaceServer.SEED_EMAIL, "bob@example.com")
				&& StoreView.annotationsShared(s.server, guid, WorkspaceServer.SEED_EMAIL, "carol@example.com"));
	}

	/** From the launcher start on the default screen, the row menus of a folder in a workspace, in a File share workspace and in one shared
	 * with the user (fewer entries) each get a window within 80% of the screen that holds their entries up to it. */
	@Test
	public void folderMenusHoldTheirEntriesUpToTheirCap() throws Exception {
		s.newFolder(s.room(), "Board");
		s.server.getStore().addRepositoryDocument("/Harbour/Photos", "Ledger.pdf", DocumentJobsTest.pdf("Ledger"), false);
		ExternalRepositoryJobsTest.workspaceOn(s, "Quay Records", "/Harbour");
		RoomJson shared = ExternalRepositoryJobsTest.workspaceOn(StoreView.signIn(s.server, "bob@example.com"), s.server.getStore(), "Signal Desk", "/Harbour");
		StoreView.addMember(s.server, shared.getId(), WorkspaceServer.SEED_EMAIL, "CONTRIBUTOR");
		FolderAndDocumentListActivity list = workspace(s, "[Board]");
		menuHolds(list);

		ExternalRepositoryJobsTest.drawer(list, s.server.getStore().repository.name);
		WorkspaceListActivity shares = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> shares.getListAdapter() != null && shares.getListAdapter().getCount() == 2);
		for (int n = 0; n < 2; n++) {
			shares.onListItemClick(n);
			FolderAndDocumentListActivity photos = SignedIn.start(FolderAndDocumentListActivity.class, shadowOf(shares).getNextStartedActivity());
			await(() -> photos.getAdapter() != null && !photos.getAdapter().isItemsLoading() && DocumentJobsTest.names(photos).toString().equals("[Photos]"));
			menuHolds(photos);
		}
	}

	/** From the launcher start, drawer → Workspaces → the user's one workspace: its folder list once it shows these rows. */
	static FolderAndDocumentListActivity workspace(SignedIn s, String rows) throws Exception {
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == 1);
		workspaces.onListItemClick(0);
		FolderAndDocumentListActivity list = SignedIn.start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		await(() -> list.getAdapter() != null && !list.getAdapter().isItemsLoading() && DocumentJobsTest.names(list).toString().equals(rows));
		return list;
	}

	/** The row menu of the list's first row has a window within 80% of the screen that shows its entries whole down to its end, where a row
	 * it cuts shows half of itself or more, so the menu is seen to scroll on; a menu whose entries fit (with the window's padding) cuts none;
	 * then it closes. */
	private static void menuHolds(FolderAndDocumentListActivity list) {
		list.getListView().getAdapter().getView(0, null, list.getListView()).findViewById(R.id.btnShowMenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(menu.getHeight() + " px", menu.getHeight() <= menu.getResources().getDisplayMetrics().heightPixels * 8 / 10);
		ViewGroup entries = menu.findViewById(R.id.container);
		boolean fits = entries.getHeight() + menu.getPaddingTop() + menu.getPaddingBottom() <= menu.getResources().getDisplayMetrics().heightPixels * 8 / 10;
		for (int i = 0; i < entries.getChildCount(); i++) {
			View entry = entries.getChildAt(i);
			Rect shown = new Rect();
			int seen = entry.getGlobalVisibleRect(shown) ? shown.height() : 0;
			if (entry.isShown() && seen < entry.getHeight()) { // the row the window cuts
				assertTrue(seen + " of " + entry.getHeight() + " px", !fits && seen >= entry.getHeight() / 2);
				break;
			}
		}
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** The row menu shown last shows its icon (the first image in the given place, or the image itself) at its top and scrolls to each of its
	 * shown entries; then it closes. */
	private static void menuScrolls(int icon) {
		shadowOf(Looper.getMainLooper()).idle();
		View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View place = menu.findViewById(icon);
		ImageView image = (ImageView) (place instanceof ImageView ? place : ((ViewGroup) place).getChildAt(0));
		assertTrue(menu.getResources().getResourceEntryName(icon), image != null && image.isShown() && image.getDrawable() != null && place.getTop() == 0);
		ViewGroup entries = menu.findViewById(R.id.container);
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (entries.getChildAt(i).isShown()) {
				scrolledTo(entries.getChildAt(i));
			}
		}
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** The screen scrolls to the view, which then stands whole on it. */
	static void scrolledTo(View view) {
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		assertTrue(view.getResources().getResourceEntryName(view.getId() == View.NO_ID ? ((View) view.getParent()).getId() : view.getId()) + " " + shown,
				view.getHeight() > 0 && view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight());
	}

	/** The visible texts of the dialog shown last. */
	static List<String> dialogTexts() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<>();
		shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
		return texts;
	}

	/** The visible texts of a dialog's views or a menu's row. */
	private static void shown(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			shown(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	/** Each string and view id name that holds a kind word, in words, and each run of three or more of its words that holds one
	 * ("home_page_recent_section_header_title": "home page recent section header"). */
	private static Set<String> namesOfKinds() {
		Set<String> names = new HashSet<>();
		for (Class<?> type : Arrays.asList(R.string.class, R.id.class)) {
			for (Field field : type.getFields()) {
				List<String> parts = Arrays.asList(words(field.getName()).split(" "));
				for (int from = 0; from < parts.size(); from++) {
					for (int to = from + 2; to <= parts.size(); to++) {
						List<String> run = parts.subList(from, to);
						if ((run.size() >= 3 || run.size() == parts.size()) && !Collections.disjoint(run, KINDS)) {
							names.add(String.join(" ", run));
						}
					}
				}
			}
		}
		return names;
	}

	private static String words(String text) {
		return text.replaceAll("([a-z])([A-Z])", "$1 $2").replaceAll("[^A-Za-z0-9]+", " ").trim().toLowerCase();
	}
}
