/*
 * Drives the app under Robolectric against the server held by SignedIn, whose store has a
 * repository document in /Harbour and a workspace "Quay Records" made on that folder. setUp seeds
 * the store, makes the workspace, signs Bob in and grants contacts permission. Each test then
 * reaches the folder's listing through quay(), which walks the launcher, the home drawer and the
 * workspace list, and acts on the listing through row menus, the viewer or a multi-selection.
 * Outcomes are checked both on screen and by reading the server's state through StoreView.
 * tearDown stops the annotation sync manager and then the server.
 */
package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static com.valnoro.android.jobs.SignedIn.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.CommentsActivity;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.FileActivitiesActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.SendMessageActivity;
import com.valnoro.android.activity.TextCommentAnnotationActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.pdf.viewer.v2.Annotation.AnnotationSyncManager;
import com.valnoro.android.service.download.BackgroundUpdateManager;
import com.valnoro.android.watchdoxapinew.ValnoRoWebApiClientImpl;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import server.Store;
import server.StoreView;
import server.WorkspaceServer;

/** A document in a workspace made on a file-share sub-folder: its row menu's comments, file activity, send message and send a copy; notes in the viewer; keeping offline. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoryDocumentJobsTest {

	/**
	 * Bob is signed in as a second user in setUp and is a recipient in every share and send below.
	 */
	private static final String BOB = "bob@example.com";
	/**
	 * Carol is a group member and a copy recipient; her client is signed in only where her
	 * notifications are read.
	 */
	private static final String CAROL = "carol@example.com";
	/**
	 * Holds the app, account and server for one test; setUp makes a new one each time.
	 */
	private SignedIn s;
	private Store store;
	/**
	 * The seeded document, kept so the tests can read its annotations and sharing on the server.
	 */
	private Store.Doc tugs;
	/**
	 * Bob's client, used to read the notifications he receives.
	 */
	private ValnoRoWebApiClientImpl bob;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		store = s.server.getStore();
		// The document goes into /Harbour before the workspace is made on that folder, so the
		// workspace's first listing already shows it.
		tugs = store.addRepositoryDocument("/Harbour", "Tug contracts.pdf", DocumentJobsTest.pdf("Tugs"), false);
		// quay() later opens this workspace as row 0 of the workspace list.
		ExternalRepositoryJobsTest.workspaceOn(s, "Quay Records", "/Harbour");
		bob = StoreView.signIn(s.server, BOB);
		// sharesWithGroup grants this again itself, since it is given only the session.
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@After
	public void tearDown() {
		// The shared sync manager is reached with null arguments only to stop it; the server is
		// stopped after it.
		AnnotationSyncManager.getAnnotationSyncManager(null, null).stop();
		s.server.stop();
	}

	/** From the launcher start, the workspace's list once it shows the document. */
	private FolderAndDocumentListActivity quay() throws Exception {
		// The match is on the whole list's text, so with the seeded store alone the list must be
		// exactly "[Tug contracts.pdf]".
		return quay("[Tug contracts.pdf]");
	}

	/** From the launcher start, the workspace's list once it shows the documents. */
	private FolderAndDocumentListActivity quay(String rows) throws Exception {
		// Starts from the package's launch intent, as a tap on the app icon would.
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		// Picks the repository by its name in the home screen's drawer, which leads to the list of
		// workspaces on it.
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), store.repository.name);
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		// Row 0 is clicked only once at least one workspace row exists.
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		workspaces.onListItemClick(0);
		// Builds the listing from the intent that the row click started.
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		// The names are compared in order as text, e.g. "[Pilot rota.pdf, Tug contracts.pdf]", so
		// a different sort makes this wait.
		await(() -> list.getAdapter() != null && DocumentJobsTest.names(list).toString().equals(rows));
		return list;
	}

	@Test
	public void commentsAndListsFileActivity() throws Exception {
		// Uploads must be allowed on the server before the plus menu's upload is used.
		s.allowUploads();
		FolderAndDocumentListActivity upload = quay();
		shadowOf(upload).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_button).performClick();
		// Answers the picker the upload menu started with a file named "Pilotage fees.pdf" holding
		// the text "Fees".
		shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, s.picked("Pilotage fees.pdf", DocumentJobsTest.pdf("Fees")));
		// The upload button is clicked only once it shows for the picked file.
		await(() -> upload.findViewById(R.id.upload_button).isShown());
		upload.findViewById(R.id.upload_button).performClick();
		await(() -> DocumentJobsTest.names(upload).contains("Pilotage fees.pdf"));
		// Opens the listing again from the same intent so it loads afresh from the server.
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class, upload.getIntent());
		// Waits until loading is done, so row 0 is the new upload, which sorts before "Tug
		// contracts.pdf".
		await(() -> list.getAdapter() != null && DocumentJobsTest.names(list).toString().equals("[Pilotage fees.pdf, Tug contracts.pdf]") && !list.getAdapter().isItemsLoading());
		list.onListItemClick(0);
		HandsetViewerActivity viewer = start(HandsetViewerActivity.class, shadowOf(list).getNextStartedActivity());
		// The inner wait returns the viewer fragment once it is attached; the outer one waits on
		// its isDocumentLoaded, and this viewing is the "Viewed" record checked below.
		await(await(() -> (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder))::isDocumentLoaded);
		DocumentMenuJobsTest.rowMenu(list, R.id.comments_row_menu_button);
		CommentsActivity comments = start(CommentsActivity.class, shadowOf(list).getNextStartedActivity());
		// Each comment is posted only after the one before it shows, which fixes their order.
		for (String text : new String[] {"Check the tug rates", "Signed copies follow"}) {
			((EditText) comments.findViewById(R.id.new_comment)).setText(text);
			comments.findViewById(R.id.post_btn).performClick();
			await(() -> comments.findViewById(R.id.no_comments).getVisibility() == View.GONE && DocumentJobsTest.shownComments(comments).contains(text));
		}
		assertEquals("[Check the tug rates, Signed copies follow]", DocumentJobsTest.shownComments(comments).toString());

		DocumentMenuJobsTest.rowMenu(list, R.id.file_activities_fod_row_menu_button);
		FileActivitiesActivity log = start(FileActivitiesActivity.class, shadowOf(list).getNextStartedActivity());
		// The lambda yields the activities list only once its adapter is set, so records is never
		// read empty-handed.
		ListView records = await(() -> log.<ListView>findViewById(R.id.activities_list).getAdapter() != null ? log.findViewById(R.id.activities_list) : null);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < records.getAdapter().getCount(); i++) {
			// Each description is cut at its first " |", so "Viewed | anything" becomes "Viewed".
			shown.add(((TextView) records.getAdapter().getView(i, null, records).findViewById(R.id.action_desc)).getText().toString().replaceAll(" \\|.*", ""));
		}
		// The expected record order is the two comments, then the viewing, then the upload that
		// made the document.
		assertEquals("[Commented, Commented, Viewed, Uploaded]", shown.toString());
	}

	/** A note saved on the document shows again in the viewer opened again and stands on the stand-in; Share annotations with the workspace's group, picked from the composer's suggestions, reaches both its members, each notification naming the workspace; the note deleted is gone from both. */
	@Test
	public void keepsSharesAndDeletesANote() throws Exception {
		FolderAndDocumentListActivity list = quay();
		// Returns a controller rather than the activity, so the test can drive the viewer's
		// lifecycle itself.
		ActivityController<HandsetViewerActivity> viewer = DocumentJobsTest.viewer(list, "Tug contracts.pdf");
		DocumentJobsTest.note(viewer.get(), "Check the tug rates");
		// The note reaches the server only once the viewer has gone through pause, stop and
		// destroy; the wait below checks the seed user's annotations for its text.
		viewer.pause().stop().destroy();
		await(() -> String.valueOf(StoreView.annotations(tugs, WorkspaceServer.SEED_EMAIL)).contains("Check the tug rates"));
		// A new viewer loads the note back, and openNote opens it for reading.
		viewer = DocumentJobsTest.viewer(list, "Tug contracts.pdf");
		TextCommentAnnotationActivity note = DocumentJobsTest.openNote(viewer.get());
		assertEquals("Check the tug rates", ((EditText) note.findViewById(R.id.txtAnnotation_noteTextView)).getText().toString());

		// The room id comes from row 0 of the listing; Carol is signed in here so her
		// notifications can be read.
		sharesWithGroup(s, viewer.get(), ((FolderOrDocument) list.getAdapter().getItem(0)).getRoom(), "Tug contracts.pdf", "Quay Records", bob, StoreView.signIn(s.server, CAROL));
		// The server records the seed user's annotations as shared with both members.
		assertTrue(StoreView.annotationsShared(tugs, WorkspaceServer.SEED_EMAIL, BOB) && StoreView.annotationsShared(tugs, WorkspaceServer.SEED_EMAIL, CAROL));

		// Deletes the open note through its delete menu item.
		DocumentJobsTest.closeNote(viewer.get(), note, R.id.mnu_btn_delete);
		viewer.pause().stop().destroy();
		// After the viewer closes, the seed user has no annotations on the server at all.
		await(() -> StoreView.annotations(tugs, WorkspaceServer.SEED_EMAIL) == null);
		viewer = DocumentJobsTest.viewer(list, "Tug contracts.pdf");
		// Lets the reopened viewer finish loading before checking that page 0 has no cached
		// annotations.
		SignedIn.settle();
		assertNull(DocumentJobsTest.pdfView(viewer.get().getWindow().getDecorView()).getPageAnnotationsCache().getAnnotationsForPage(0));
	}

	/**
	 * Share annotations from the viewer with the workspace's group "Pilots" of Bob and Carol (whose clients are given), picked
	 * from the composer's suggestions, and with Bob's address typed too: each gets the notification naming the document and the
	 * workspace, once.
	 */
	static void sharesWithGroup(SignedIn s, HandsetViewerActivity viewer, String roomId, String document, String workspace, ValnoRoWebApiClientImpl... members) throws Exception {
		// Both addresses go into the group's member list whatever clients are passed in members.
		StoreView.addGroup(s.server, roomId, "Pilots");
		StoreView.groupMembers(s.server, roomId, "Pilots").addAll(Arrays.asList(BOB, CAROL));
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS); // the composer sets its suggestions up once contacts may be read
		ViewerMenuJobsTest.fileMenu(viewer, R.id.share_annotations_menu_item);
		ComposerActivity composer = start(ComposerActivity.class, shadowOf(viewer).getNextStartedActivity());
		// The lambda yields the To field only once its adapter is set and the loading spinner is
		// gone.
		MultiAutoCompleteTextView to = await(() -> composer.<MultiAutoCompleteTextView>findViewById(R.id.mactvTo).getAdapter() != null && composer.findViewById(R.id.pbAutoCompleteLoading).getVisibility() == View.GONE ? composer.findViewById(R.id.mactvTo) : null);
		// "Pil" is typed as a prefix that matches the group's name.
		to.append("Pil");
		await(() -> "Pilots".equals(to.getAdapter().getItem(0))); // the workspace's group is offered
		to.showDropDown();
		to.setListSelection(0);
		to.performCompletion(); // and picked
		// Bob is now named twice, through the group and by address; the size check below requires
		// him to get one notification.
		to.append(BOB);
		to.append(" "); // a space typed makes the address a chip
		// Share is clicked only once it turns enabled.
		await(() -> composer.findViewById(R.id.btnShare).isEnabled());
		composer.findViewById(R.id.btnShare).performClick();
		for (ValnoRoWebApiClientImpl member : members) {
			// The lambda yields a member's first notification as soon as there is any.
			EmbeddedNotificationJson shared = (EmbeddedNotificationJson) await(() -> ShareJobsTest.notifications(member).isEmpty() ? null : ShareJobsTest.notifications(member).get(0));
			assertEquals(document, shared.getDocumentName());
			assertEquals(workspace, shared.getWorkspaceName());
			assertEquals(1, ShareJobsTest.notifications(member).size());
		}
	}

	/** Two documents kept offline from their row menus open with their pages from Saved for offline once the server is stopped. */
	@Test
	public void keptDocumentsOpenWithTheServerStopped() throws Exception {
		// Added before quay() so the listing shows both documents, sorted by name.
		store.addRepositoryDocument("/Harbour", "Pilot rota.pdf", DocumentJobsTest.pdf("Pilot"), false);
		FolderAndDocumentListActivity list = quay("[Pilot rota.pdf, Tug contracts.pdf]");
		List<String> kept = new ArrayList<String>();
		// Each row's guid is read after its keep-offline action, in listing order.
		for (int i = 0; i < 2; i++) {
			ContainerJobsTest.keepOfflineFromRowMenu(list, DocumentJobsTest.names(list).get(i));
			kept.add(((FolderOrDocument) list.getAdapter().getItem(i)).getGuid());
		}
		// Reached with a null third argument only to ask whether caching is still running.
		BackgroundUpdateManager caching = BackgroundUpdateManager.getBackgroundUpdateManager(s.app, s.account, null);
		// The server is stopped only after both documents are stored and caching has ended, so
		// Saved for offline must serve pages already on the device.
		await(() -> ContainerJobsTest.stored(kept.get(0)) && ContainerJobsTest.stored(kept.get(1)) && !caching.isCachingProcessActive());
		SignedIn.settle();

		s.server.stop();
		ExternalRepositoryJobsTest.drawer(list, s.app.getString(R.string.drawer_saved_for_offline));
		FolderAndDocumentListActivity saved = ContainerJobsTest.loaded(AppHost.waitFor(FolderAndDocumentListActivity.class));
		// Each document's first words are the text it was made with: "Pilot" and "Tugs".
		assertEquals("Pilot", ContainerJobsTest.firstWords(ContainerJobsTest.view(saved, "Pilot rota.pdf")).trim());
		assertEquals("Tugs", ContainerJobsTest.firstWords(ContainerJobsTest.view(saved, "Tug contracts.pdf")).trim());
	}

	@Test
	public void sendsMessageAndCopy() throws Exception {
		FolderAndDocumentListActivity list = quay();
		DocumentMenuJobsTest.rowMenu(list, R.id.send_message_row_menu_button);
		SendMessageActivity message = start(SendMessageActivity.class, shadowOf(list).getNextStartedActivity());
		// Recipients are typed only once the To field's adapter is set.
		await(() -> message.<MultiAutoCompleteTextView>findViewById(R.id.mactvTo).getAdapter() != null);
		((MultiAutoCompleteTextView) message.findViewById(R.id.mactvTo)).setText(BOB);
		((EditText) message.findViewById(R.id.etSubject)).setText("Tug rates");
		((EditText) message.findViewById(R.id.etBody)).setText("Please sign by Friday.");
		message.findViewById(R.id.btnSend).performClick();
		// The screen finishing marks the send as done; the toast and Bob's last mail are checked
		// after it.
		await(message::isFinishing);
		assertEquals(s.app.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(StoreView.lastMail(s.server, BOB).startsWith("Please sign by Friday."));

		DocumentMenuJobsTest.rowMenu(list, R.id.send_copy_fod_row_menu_button);
		ShareJobsTest.typeAndSend(start(ComposerActivity.class, shadowOf(list).getNextStartedActivity()), R.id.mactvTo, BOB, "carol@example.com");
		// The Sent listing should hold exactly one row, the copy, which is a different document
		// from tugs.
		FolderAndDocumentListActivity sent = start(FolderAndDocumentListActivity.class, s.sentIntent());
		await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 1);
		String guid = ((FolderOrDocument) sent.getAdapter().getItem(0)).getGuid();
		assertEquals("Tug contracts.pdf", ((FolderOrDocument) sent.getAdapter().getItem(0)).getName());
		// The copy's guid, not the original's, carries VIEW for both recipients.
		assertTrue(StoreView.permissions(s.server, guid, BOB).contains("VIEW"));
		assertTrue(StoreView.permissions(s.server, guid, "carol@example.com").contains("VIEW"));
	}

	/**
	 * From the launcher start, in the workspace on /Harbour: Select or a long press, then taps, select two documents; from
	 * the selection both are kept offline (the list marks them), a copy of both goes to two addresses, two others are
	 * deleted and two moved into a sub-folder, as the repository shows.
	 */
	@Test
	public void actsOnTwoSelectedDocuments() throws Exception {
		// Ledger.pdf in the sub-folder gives the listing its "Archive" row and is the folder's
		// only document until the move.
		store.addRepositoryDocument("/Harbour/Archive", "Ledger.pdf", DocumentJobsTest.pdf("Ledger"), false);
		for (String name : new String[] {"Berth plan.pdf", "Crane log.pdf", "Dredging.pdf"}) {
			store.addRepositoryDocument("/Harbour", name, DocumentJobsTest.pdf(name), false);
		}
		// The folder sorts first, then the documents by name.
		FolderAndDocumentListActivity list = quay("[Archive, Berth plan.pdf, Crane log.pdf, Dredging.pdf, Tug contracts.pdf]");

		// the list being looked at marks both kept offline once they are stored
		DocumentMenuJobsTest.select(list, false, "Berth plan.pdf", "Crane log.pdf").findViewById(R.id.save_offline_fod_row_menu_button).performClick();
		// The cache-only client reads what is stored on the device, not the server.
		ValnoRoApiClient cache = ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account).getCacheOnlyApiClient();
		for (String name : new String[] {"Berth plan.pdf", "Crane log.pdf"}) {
			// Each guid is found by the name's index in the listing's current order.
			String guid = ((FolderOrDocument) list.getAdapter().getItem(DocumentJobsTest.names(list).indexOf(name))).getGuid();
			await(() -> cache.getDocumentLastUpdate(guid, true) != null); // the repository's copy, stored on the device
		}
		await(() -> DocumentMenuJobsTest.savedMark(DocumentMenuJobsTest.row(list, "Berth plan.pdf")) && DocumentMenuJobsTest.savedMark(DocumentMenuJobsTest.row(list, "Crane log.pdf")));

		DocumentMenuJobsTest.select(list, true, "Berth plan.pdf", "Crane log.pdf").findViewById(R.id.send_copy_fod_row_menu_button).performClick();
		ShareJobsTest.typeAndSend(start(ComposerActivity.class, shadowOf(list).getNextStartedActivity()), R.id.mactvTo, BOB, CAROL);
		FolderAndDocumentListActivity sent = start(FolderAndDocumentListActivity.class, s.sentIntent());
		// The two copies may list in any order, so their names are sorted through a TreeSet before
		// comparing.
		await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 2);
		assertEquals("[Berth plan.pdf, Crane log.pdf]", new TreeSet<String>(DocumentJobsTest.names(sent)).toString());
		for (int i = 0; i < 2; i++) {
			String copy = ((FolderOrDocument) sent.getAdapter().getItem(i)).getGuid();
			assertTrue(StoreView.permissions(s.server, copy, BOB).contains("VIEW") && StoreView.permissions(s.server, copy, CAROL).contains("VIEW"));
		}
		// back from Sent, the workspace opened again
		FolderAndDocumentListActivity again = start(FolderAndDocumentListActivity.class, list.getIntent());
		// Selection starts only once all five rows are loaded again.
		await(() -> again.getAdapter() != null && !again.getAdapter().isItemsLoading() && DocumentJobsTest.names(again).size() == 5);

		DocumentMenuJobsTest.select(again, true, "Dredging.pdf", "Tug contracts.pdf").findViewById(R.id.delete_fod_row_menu_button).performClick();
		// The delete asks for confirmation; the positive button confirms it.
		SignedIn.shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The server's /Harbour holds exactly the folder and the two kept documents, and the
		// listing then shows the same.
		await(() -> StoreView.repository(s.server, "/Harbour").equals(Arrays.asList("Archive", "Berth plan.pdf", "Crane log.pdf")));
		await(() -> DocumentJobsTest.names(again).equals(Arrays.asList("Archive", "Berth plan.pdf", "Crane log.pdf")));

		DocumentMenuJobsTest.select(again, false, "Berth plan.pdf", "Crane log.pdf").findViewById(R.id.move_fod_row_menu_button).performClick();
		// Tapping Archive while moving opens it as the destination.
		again.getListView().performItemClick(DocumentMenuJobsTest.row(again, "Archive"), 0, 0);
		// The lambda yields the started activity once there is one, and the Archive listing is
		// built from it.
		FolderAndDocumentListActivity archive = start(FolderAndDocumentListActivity.class, await(() -> shadowOf(again).getNextStartedActivity()));
		await(() -> archive.getListView() != null && archive.findViewById(R.id.move_button).isShown());
		archive.findViewById(R.id.move_button).performClick();
		// Only Archive is left in /Harbour; its three documents are compared sorted.
		await(() -> StoreView.repository(s.server, "/Harbour").equals(Arrays.asList("Archive")));
		assertEquals("[Berth plan.pdf, Crane log.pdf, Ledger.pdf]", new TreeSet<String>(StoreView.repository(s.server, "/Harbour/Archive")).toString());
		await(() -> new TreeSet<String>(DocumentJobsTest.names(archive)).toString().equals("[Berth plan.pdf, Crane log.pdf, Ledger.pdf]"));
	}
}
