/*
 * Robolectric tests that drive the viewer's file menu against a local WorkspaceServer and check
 * the result on the server, in the offline cache or on the page. setUp stores a three-page
 * bookmarked PDF in the signed-in user's workspace and opens it from the folder list. It keeps the
 * viewer intent so view() can build a fresh HandsetViewerActivity from it whenever a test needs
 * the document reloaded. Each test taps an item through fileMenu; an item that opens another
 * activity is built from the viewer's next started intent, and its result is handed back with
 * receiveResult before the viewer is checked.
 */
package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.AnnotationSettingActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.PdfBookMarksActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.pdf.viewer.v2.ValnoRoPDFView;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.view.BottomSheetMenuDialog;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.List;

import server.StoreView;
import server.WorkspaceServer;

/** The PDF viewer's file menu: keep offline, lock and unlock, go to page, bookmarks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewerMenuJobsTest {

	/**
	 * Second account that annotates the document and shares its annotations with the signed-in
	 * user in listsAndHidesAnotherUsersAnnotations.
	 */
	private static final String BOB = "bob@example.com";
	private SignedIn s;
	private WorkspaceInfoJson room;
	private String guid;
	/**
	 * The intent the folder list started for plan.pdf, kept so view() can open the same document
	 * again.
	 */
	private Intent viewing;
	/**
	 * Replaced on each call of view(), so fragment() and page() always read the latest viewer.
	 */
	private HandsetViewerActivity viewer;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
		// Three titles make three pages with one bookmark each; the returned guid is what the lock
		// and offline checks look up.
		guid = StoreView.addDocument(s.server, room.getId(), "plan.pdf", pdf("Intro", "Costs", "Summary"));
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.roomIntent(room)).setup().get();
		// The list fills in asynchronously, so the click waits until exactly one row, the added
		// document, is shown.
		await(() -> list.getListView() != null && list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		list.getListView().performItemClick(null, 0, 0);
		// Robolectric records a started activity instead of running it; view() builds the viewer
		// from this captured intent.
		viewing = shadowOf(list).getNextStartedActivity();
		view();
	}

	/**
	 * Builds and sets up a new viewer and blocks until its ViewerFragment reports the document
	 * loaded, which every test needs before it touches the page or the menu.
	 */
	private void view() throws Exception {
		viewer = Robolectric.buildActivity(HandsetViewerActivity.class, viewing).setup().get();
		await(() -> fragment() != null && fragment().isDocumentLoaded());
	}

	@After
	public void tearDown() {
		AnnotationSyncManager.getAnnotationSyncManager(null, null).stop();
		s.server.stop();
	}

	/** A PDF of one page per title, each page with a bookmark of its title. */
	private static byte[] pdf(String... titles) throws Exception {
		try (PDDocument pd = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDDocumentOutline outline = new PDDocumentOutline();
			for (String title : titles) {
				PDPage page = new PDPage();
				pd.addPage(page);
				// A fit destination on the page just added ties bookmark n to page n, so "Summary"
				// in a three-title call points to page 3, as jumpsToABookmark expects.
				PDPageFitDestination to = new PDPageFitDestination();
				to.setPage(page);
				PDOutlineItem item = new PDOutlineItem();
				item.setTitle(title);
				item.setDestination(to);
				outline.addLast(item);
			}
			// The outline is attached after the loop, once it holds every bookmark, and the
			// document is then saved to the in-memory stream whose bytes are returned.
			pd.getDocumentCatalog().setDocumentOutline(outline);
			pd.save(out);
			return out.toByteArray();
		}
	}

	private ViewerFragment fragment() {
		// Null until the viewer has attached its fragment to the PDF holder layout, which is why
		// view() checks for null before asking whether the document is loaded.
		return (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder);
	}

	private ValnoRoPDFView page() {
		return DocumentJobsTest.pdfView(viewer.getWindow().getDecorView());
	}

	private void fileMenu(int item) {
		fileMenu(viewer, item);
	}

	/** Opens the viewer's file menu (the plus button) and taps the item's row. */
	static void fileMenu(HandsetViewerActivity viewer, int item) {
		// The plus button opens a BottomSheetMenuDialog; the newest dialog is taken as the one
		// just opened, and its rows are searched by menu item id.
		shadowOf(viewer).clickMenuItem(R.id.plus);
		ListView rows = ((BottomSheetMenuDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.bottom_sheet_menu_list_view);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (((MenuItem) rows.getAdapter().getItem(i)).getItemId() == item) {
				// Position and id are both the row index; the search stops at the first match.
				rows.performItemClick(null, i, i);
				return;
			}
		}
		// The message names the id's resource entry, so a failing test shows which item the menu
		// lacked.
		throw new AssertionError("not in the file menu: " + viewer.getResources().getResourceEntryName(item));
	}

	@Test
	public void keepsTheViewedDocumentOffline() throws Exception {
		// Offline access is checked through the cache-only API client: once it has a last-update
		// entry for the guid, the document has been stored for offline use.
		fileMenu(R.id.toggle_offline_access_menu_item);
		await(() -> ValnoRoComponentManager.getValnoRoApiManager().getCacheOnlyApiClient().getDocumentLastUpdate(guid, true) != null);
		// the menu's toggle now reads on, and Saved for offline lists the document
		shadowOf(viewer).clickMenuItem(R.id.plus);
		assertTrue(((BottomSheetMenuDialog) ShadowDialog.getLatestDialog()).getMenu().findItem(R.id.toggle_offline_access_menu_item).isChecked());
		// This call only starts an activity; the offline list is then built from the viewer's next
		// started intent and should hold one row, the document stored here.
		FolderAndDocumentListActivity.startActivity(viewer, ValnoroUtils.OFFLINE_ID, null, null, "Saved for offline", null, null, s.client.getUserData(), true);
		FolderAndDocumentListActivity saved = Robolectric.buildActivity(FolderAndDocumentListActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		await(() -> saved.getListView() != null && saved.getListAdapter() != null && saved.getListAdapter().getCount() == 1);
		assertEquals("plan.pdf", ((FolderOrDocument) saved.getListAdapter().getItem(0)).getName());
		// it asks for its own workspace's info: the server answers as for any workspace that is not there
		await(() -> SignedIn.loggedServerErrors().contains("ROOM_NOT_FOUND"));
		// The not-found answer is accepted, but no UNEXPECTED_ERROR may appear among the logged
		// server errors.
		assertFalse(SignedIn.loggedServerErrors().contains("UNEXPECTED_ERROR"));
	}

	/** How many annotations the viewer's first page shows. */
	private int shown() {
		// Page index 0 is the first page; a null cache entry counts as 0 annotations.
		List<?> shown = page().getPageAnnotationsCache().getAnnotationsForPage(0);
		return shown == null ? 0 : shown.size();
	}

	@Test
	public void listsAndHidesAnotherUsersAnnotations() throws Exception {
		// the user draws on the page; Bob draws alike and shares his annotations with the user
		DocumentJobsTest.draw(viewer);
		// The server signs in the BOB account so it can annotate; await retries annotateAndShare
		// until it returns true.
		StoreView.signIn(s.server, BOB);
		await(() -> StoreView.annotateAndShare(s.server, guid, WorkspaceServer.SEED_EMAIL, BOB));
		// A new viewer loads the document with both users' annotations, so the first page shows 2:
		// the user's drawing and BOB's.
		view();
		await(() -> shown() == 2);
		fileMenu(R.id.annotation_bookmarks_menu_item);
		// Kept so the settings activity's result can be delivered back to the viewer at the end.
		Intent opened = shadowOf(viewer).getNextStartedActivity();
		AnnotationSettingActivity marks = Robolectric.buildActivity(AnnotationSettingActivity.class, opened).setup().get();
		ListView rows = marks.findViewById(android.R.id.list);
		// all annotations, the user's own, Bob's; Bob's icon lists his annotations by page
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		// Row 2 is the third row, BOB's, after the all-annotations row and the user's own.
		View bob = rows.getAdapter().getView(2, null, rows);
		assertTrue(((TextView) bob.findViewById(R.id.tv_anno_setting_title)).getText().toString().contains(BOB));
		((View) bob.findViewById(R.id.img_my_annote).getParent()).performClick();
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1
				&& marks.getString(R.string.annotation_free_drawing).equals(((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_annote_type)).getText().toString()));
		// back on the users, hiding Bob's hides them in the viewer
		marks.onBackPressed();
		// Back returns to the list of users; the wait also needs row 2's item in place before its
		// checkbox is tapped.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3 && rows.getAdapter().getItem(2) != null);
		// Unchecking BOB's row hides his annotations; settle lets that change finish before the
		// activity is left.
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.chk_anno_setting).performClick();
		SignedIn.settle();
		marks.onBackPressed();
		// The finished activity's result code and intent reach the viewer as the system would
		// deliver them, after which the first page should show only the user's own annotation.
		shadowOf(viewer).receiveResult(opened, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		await(() -> shown() == 1);
	}

	@Test
	public void locksAndUnlocksTheViewedDocument() throws Exception {
		// The same item locks and then unlocks: the first tap sets the locking user to the
		// signed-in seed account, the second clears it to null, each read back from the server.
		fileMenu(R.id.toggle_lock_file_menu_item);
		await(() -> WorkspaceServer.SEED_EMAIL.equals(s.client.getDocumentInfo(guid).getLockingUserAddress()));
		fileMenu(R.id.toggle_lock_file_menu_item);
		await(() -> s.client.getDocumentInfo(guid).getLockingUserAddress() == null);
	}

	@Test
	public void goesToATypedPage() throws Exception {
		// The go-to-page box takes a one-based number; jumping to 3 and then to 2 and comparing
		// scroll offsets checks both jumps.
		fileMenu(R.id.goto_page_menu_item);
		((EditText) viewer.findViewById(R.id.gotopagebox)).setText("3");
		viewer.findViewById(R.id.gotopagebtngo).performClick();
		int third = page().getScrollY();
		((EditText) viewer.findViewById(R.id.gotopagebox)).setText("2");
		viewer.findViewById(R.id.gotopagebtngo).performClick();
		// With pages laid top to bottom, page 2 starts below page 1's top and above page 3, so its
		// offset lies strictly between 0 and the page-3 offset.
		assertTrue(third > page().getScrollY() && page().getScrollY() > 0);
	}

	@Test
	public void jumpsToABookmark() throws Exception {
		fileMenu(R.id.bookmarks_menu_item);
		Intent started = shadowOf(viewer).getNextStartedActivity();
		PdfBookMarksActivity marks = Robolectric.buildActivity(PdfBookMarksActivity.class, started).setup().get();
		ListView rows = marks.findViewById(R.id.bookmarks_list);
		// Row 2 is the third outline item; its page column reads 3 because pages are shown
		// one-based.
		View summary = rows.getAdapter().getView(2, null, rows);
		assertEquals("Summary", ((TextView) summary.findViewById(R.id.bookmark_row_title)).getText().toString());
		assertEquals("3", ((TextView) summary.findViewById(R.id.bookmark_row_page)).getText().toString());
		// Tapping a bookmark finishes the list with a result; the viewer only scrolls once that
		// result is handed back, so a positive offset means it left the first page.
		summary.performClick();
		assertTrue(marks.isFinishing());
		shadowOf(viewer).receiveResult(started, shadowOf(marks).getResultCode(), shadowOf(marks).getResultIntent());
		assertTrue(page().getScrollY() > 0);
	}
}
