package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.FileActivitiesActivity;
import com.valnoro.android.activity.FileOneActivityActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.UploadNewVersionActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.activity.base.AbstractBaseListActivity;
import com.valnoro.android.dialog.VersionHistoryDialog;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

import server.StoreView;
import server.WorkspaceServer;

/** A document's row menu: previous versions and activity log, open with, upload new version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentMenuJobsTest {

	private static final String BOB = "bob@example.com";
	private static final String CAROL = "carol@example.com";
	private SignedIn s;
	private WorkspaceInfoJson room;
	private String guid;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
		guid = StoreView.addDocument(s.server, room.getId(), "notes.txt", "first draft".getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	private FolderAndDocumentListActivity openRoom() throws Exception {
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.roomIntent(room)).setup().get();
		await(() -> list.getListView() != null && list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		return list;
	}

	/** Presses the row menu's item of the list's first row (a folder list's or the workspace list's). */
	static void rowMenu(AbstractBaseListActivity list, int item) {
		rowMenu(list, 0, item);
	}

	/** Presses the row menu's item of the list's row at the position. */
	static void rowMenu(AbstractBaseListActivity list, int position, int item) {
		ListView view = list.getBaseListView();
		view.getAdapter().getView(position, null, view).findViewById(R.id.btnShowMenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	private String content() throws Exception {
		return IOUtils.toString(s.client.downloadOriginalFile(guid), StandardCharsets.UTF_8);
	}

	/** Sent items, once loaded. */
	private FolderAndDocumentListActivity openSent() throws Exception {
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.sentIntent()).setup().get();
		await(() -> list.getListView() != null && list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		return list;
	}

	@Test
	public void setsPreviousVersionCurrentAndReadsActivityLogOfASentDocument() throws Exception {
		UploadAndOfficeJobsTest.post(s, "/rooms/copy/exchange", "{\"documentGuid\":\"" + guid + "\",\"userRecipients\":[\"bob@example.com\"],\"permission\":{}}");
		guid = ((FolderOrDocument) openSent().getListAdapter().getItem(0)).getGuid();
		StoreView.addVersion(s.server, guid, "second draft".getBytes(StandardCharsets.UTF_8));
		FolderAndDocumentListActivity list = openSent();
		// Sent items asks for its own workspace's info: the server answers as for any workspace that is not there
		await(() -> SignedIn.loggedServerErrors().contains("ROOM_NOT_FOUND"));
		assertFalse(SignedIn.loggedServerErrors().contains("UNEXPECTED_ERROR"));
		AlertDialog versions = versions(list);
		ListView rows = versions.findViewById(R.id.version_history_list);
		assertEquals(Arrays.asList("Version 2 - current", "Version 1"), versionRows(rows, 0));
		rows.getAdapter().getView(1, null, rows).performClick(); // the first version
		versions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> s.client.getDocumentVersionInfo(guid).getItems().size() == 3);
		assertEquals("first draft", content());
		// the server keeps it as a new version on top, the only one checked
		versions.dismiss();
		ListView three = versions(list).findViewById(R.id.version_history_list);
		assertEquals(Arrays.asList("Version 3 - current", "Version 2", "Version 1"), versionRows(three, 0));

		rowMenu(list, R.id.file_activities_fod_row_menu_button);
		// offered to the workspace's administrator, whose role tracks all documents
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.file_activities_fod_row_menu_button).getVisibility());
		FileActivitiesActivity log = Robolectric.buildActivity(FileActivitiesActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView records = log.findViewById(R.id.activities_list);
		await(() -> records.getAdapter() != null);
		assertTrue(records.getAdapter().getCount() >= 2); // sent, then downloaded
		// the oldest row reads as the server's phrase where the app has no text of its own
		assertTrue(text(records.getAdapter().getView(records.getAdapter().getCount() - 1, null, records), R.id.action_desc).startsWith("has sent | "));
		records.getAdapter().getView(0, null, records).performClick();
		FileOneActivityActivity record = Robolectric.buildActivity(FileOneActivityActivity.class, shadowOf(log).getNextStartedActivity()).setup().get();
		View shown = record.getWindow().getDecorView();
		assertEquals(WorkspaceServer.SEED_EMAIL, text(shown, R.id.activity_email));
		assertEquals("notes.txt", text(shown, R.id.file_name));
		assertEquals("Downloaded", text(shown, R.id.activity_activity));
		assertEquals(ValnoroSDKUtils.getUserAgent(s.app), text(shown, R.id.activity_activity_device_id));
	}

	/** The activity log of the workspace's document, its first row the user's acknowledgement of the current version. */
	private FileActivitiesActivity acknowledgedLog() throws Exception {
		s.client.addDocumentReadConfirmation(guid, s.client.getDocumentInfo(guid).getDocumentCurrentVersion().getCurrentVersionUuid());
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list, R.id.file_activities_fod_row_menu_button);
		FileActivitiesActivity log = Robolectric.buildActivity(FileActivitiesActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		await(() -> log.<ListView>findViewById(R.id.activities_list).getAdapter() != null);
		return log;
	}

	/** The acknowledgement's row of the activity log binds at once, while the server is slow, and then reads its wording. */
	@Test
	public void listsAnAcknowledgementWhileTheServerIsSlow() throws Exception {
		ListView records = acknowledgedLog().findViewById(R.id.activities_list);
		Thread.sleep(2500); // a while later the user scrolls back to the row, which binds it again
		CountDownLatch answer = new CountDownLatch(1);
		Thread busy = s.holdServer(answer);
		View row = records.getAdapter().getView(0, null, records);
		assertTrue(busy.isAlive()); // bound before the server answered
		answer.countDown();
		await(() -> text(row, R.id.action_desc).startsWith("Confirmed reading | "));
	}

	/** The acknowledgement's record opens at once, while the server is slow, and then reads whether the current version was acknowledged. */
	@Test
	public void opensAnAcknowledgementWhileTheServerIsSlow() throws Exception {
		FileActivitiesActivity log = acknowledgedLog();
		ListView records = log.findViewById(R.id.activities_list);
		View row = records.getAdapter().getView(0, null, records);
		Thread.sleep(2500); // the user reads the log a while before opening the record
		row.performClick();
		Intent open = shadowOf(log).getNextStartedActivity();
		CountDownLatch answer = new CountDownLatch(1);
		Thread busy = s.holdServer(answer);
		FileOneActivityActivity record = Robolectric.buildActivity(FileOneActivityActivity.class, open).setup().get();
		assertTrue(busy.isAlive()); // shown before the server answered
		answer.countDown();
		await(() -> "Confirmed reading".equals(text(record.getWindow().getDecorView(), R.id.activity_activity)));
		assertEquals(View.GONE, record.findViewById(R.id.activity_details_row).getVisibility());
	}

	/** Turning the device while the activity log loads from a slow server closes the spinner of the screen it replaces. */
	@Test
	public void turningWhileTheActivityLogLoadsClosesItsSpinner() throws Exception {
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list, R.id.file_activities_fod_row_menu_button);
		CountDownLatch answer = new CountDownLatch(1);
		s.holdServer(answer);
		ActivityController<FileActivitiesActivity> log = Robolectric.buildActivity(FileActivitiesActivity.class, shadowOf(list).getNextStartedActivity()).setup();
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		log.recreate();
		assertFalse(spinner.isShowing());
		answer.countDown();
		await(() -> log.get().findViewById(R.id.lay_empty).getVisibility() == View.VISIBLE); // the turned screen's log, of no record yet
	}

	/** The versions dialog of the list's only row, once loaded. */
	private static AlertDialog versions(FolderAndDocumentListActivity list) throws Exception {
		rowMenu(list, R.id.previous_versions_fod_row_menu_button);
		return await(() -> ShadowDialog.getLatestDialog() instanceof VersionHistoryDialog
				&& ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
	}

	/** The rows' version texts, top first; the checked row must be the one given. */
	private static List<String> versionRows(ListView rows, int checked) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			RadioButton radio = row.findViewById(R.id.radio_version);
			assertEquals(i == checked, radio.isChecked());
			assertEquals("", radio.getText().toString()); // the row names its version once, beside its radio
			texts.add(text(row, R.id.version_number));
		}
		return texts;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void opensDocumentWithAnotherApp() throws Exception {
		shadowOf(s.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		s.viewerApp(new ComponentName("org.example.viewer", "org.example.viewer.View"), "text/plain");
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list, R.id.open_with_row_menu_button);
		Intent view = await(() -> shadowOf(list).getNextStartedActivity());
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// the other app reads what it is handed through the app's provider, as a content Uri
		assertEquals("content", view.getData().getScheme());
		try (InputStream in = s.app.getContentResolver().openInputStream(view.getData())) {
			assertEquals("first draft", IOUtils.toString(in, StandardCharsets.UTF_8));
		}
	}

	@Test
	public void uploadsNewVersionFromRowMenu() throws Exception {
		Intent file = s.picked("notes.txt", "final text".getBytes(StandardCharsets.UTF_8));
		s.allowUploads();
		FolderAndDocumentListActivity list = openRoom();
		rowMenu(list, R.id.upload_new_version_fod_row_menu_button);
		Intent picker = shadowOf(list).getNextStartedActivity();
		shadowOf(list).receiveResult(picker, Activity.RESULT_OK, file);
		Intent started = await(() -> shadowOf(list).getNextStartedActivity());
		UploadNewVersionActivity upload = Robolectric.buildActivity(UploadNewVersionActivity.class, started).setup().get();
		// the email's subject and message show, named, only while Send email is on
		assertFalse(upload.findViewById(R.id.emailSubject).isShown() || upload.findViewById(R.id.emailBody).isShown());
		((CompoundButton) upload.findViewById(R.id.cbSendEmail)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		SignedIn.named(upload.getWindow().getDecorView(), "Subject", R.id.emailSubject, "Message", R.id.emailBody);
		((CompoundButton) upload.findViewById(R.id.cbSendEmail)).setChecked(false);
		upload.findViewById(R.id.btnUpload).performClick();
		await(() -> s.client.getDocumentVersionInfo(guid).getItems().size() == 2);
		assertEquals("final text", content());
	}

	/** From the launcher start, Sent items: Upload new version of a document sent to two, Notify recipients on, a message: it reaches both. */
	@Test
	public void uploadsNewVersionOfASentDocumentAndMailsItsRecipients() throws Exception {
		UploadAndOfficeJobsTest.post(s, "/rooms/copy/exchange", "{\"documentGuid\":\"" + guid + "\",\"userRecipients\":[\"" + BOB + "\",\"" + CAROL + "\"],\"permission\":{}}");
		s.allowUploads();
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.sent_items));
		FolderAndDocumentListActivity sent = AppHost.waitFor(FolderAndDocumentListActivity.class);
		await(() -> sent.getAdapter() != null && !sent.getAdapter().isItemsLoading() && DocumentJobsTest.names(sent).equals(Arrays.asList("notes.txt")));
		rowMenu(sent, R.id.upload_new_version_fod_row_menu_button);
		shadowOf(sent).receiveResult(shadowOf(sent).getNextStartedActivity(), Activity.RESULT_OK, s.picked("notes.txt", "final text".getBytes(StandardCharsets.UTF_8)));
		Activity upload = AppHost.start(await(() -> shadowOf(sent).getNextStartedActivity()));
		assertTrue(((CompoundButton) upload.findViewById(R.id.cbSendEmail)).isChecked()); // on for a sent document
		((TextView) upload.findViewById(R.id.emailBody)).setText("The figures are final.");
		upload.findViewById(R.id.btnUpload).performClick();
		await(() -> String.valueOf(StoreView.lastMail(s.server, BOB)).startsWith("The figures are final.")
				&& String.valueOf(StoreView.lastMail(s.server, CAROL)).startsWith("The figures are final."));
	}

	/** The row's view of the list's item with the name. */
	static View row(FolderAndDocumentListActivity list, String name) {
		ListView rows = list.getListView();
		return rows.getAdapter().getView(DocumentJobsTest.names(list).indexOf(name), null, rows);
	}

	/** The row shows its document kept offline. */
	static boolean savedMark(View row) {
		ImageView status = row.findViewById(R.id.imgDownloadStatus);
		return status.getVisibility() == View.VISIBLE && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.indication_saved;
	}

	/**
	 * Selects the list's rows with the names, the first by a long press or, without one, by a tap after the options menu's
	 * Select, the others by a tap; the selection bar then shows their count. Returns the selection's Actions menu.
	 */
	static Dialog select(FolderAndDocumentListActivity list, boolean longPress, String... names) {
		ListView rows = list.getListView();
		if (!longPress) {
			shadowOf(list).clickMenuItem(R.id.select);
		}
		for (String name : names) {
			int at = DocumentJobsTest.names(list).indexOf(name);
			if (longPress && name.equals(names[0])) {
				rows.getOnItemLongClickListener().onItemLongClick(rows, row(list, name), at, at);
			} else {
				rows.performItemClick(row(list, name), at, at);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.findViewById(R.id.selected_bottom_menu_panel_animated).isShown());
		assertEquals(names.length + " items", ((TextView) list.findViewById(R.id.selected_num_txt)).getText().toString());
		list.findViewById(R.id.selected_action_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * From the launcher start, in a workspace: Select or a long press, then taps, select two documents; from the selection
	 * both are kept offline (the list marks them), a copy of both goes to two addresses with the permission, expiration, read
	 * confirmation and watermark chosen from the composer, two others are deleted and two moved into a sub-folder.
	 */
	@Test
	public void actsOnTwoSelectedDocuments() throws Exception {
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
		FolderJson archive = s.newFolder(room, "Archive");
		for (String name : new String[] {"Berth plan.pdf", "Crane log.pdf", "Dredging.pdf", "Tide tables.pdf"}) {
			StoreView.addDocument(s.server, room.getId(), name, DocumentJobsTest.pdf(name));
		}
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		workspaces.onListItemClick(0);
		FolderAndDocumentListActivity list = SignedIn.start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		await(() -> list.getAdapter() != null && !list.getAdapter().isItemsLoading() && DocumentJobsTest.names(list).size() == 6);

		// the list being looked at marks both kept offline once they are downloaded
		select(list, false, "Berth plan.pdf", "Crane log.pdf").findViewById(R.id.save_offline_fod_row_menu_button).performClick();
		for (String name : new String[] {"Berth plan.pdf", "Crane log.pdf"}) {
			String guid = ((FolderOrDocument) list.getAdapter().getItem(DocumentJobsTest.names(list).indexOf(name))).getGuid();
			await(() -> StoreView.views(s.server, guid, WorkspaceServer.SEED_EMAIL) == 1);
		}
		await(() -> savedMark(row(list, "Berth plan.pdf")) && savedMark(row(list, "Crane log.pdf")));

		select(list, true, "Berth plan.pdf", "Crane log.pdf").findViewById(R.id.send_copy_fod_row_menu_button).performClick();
		ComposerActivity composer = SignedIn.start(ComposerActivity.class, shadowOf(list).getNextStartedActivity());
		ShareJobsTest.chooseCopyPermissions(composer, false);
		ShareJobsTest.typeAndSend(composer, R.id.mactvTo, BOB, CAROL);
		await(composer::isFinishing); // once sent
		FolderAndDocumentListActivity sent = SignedIn.start(FolderAndDocumentListActivity.class, s.sentIntent());
		await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 2);
		assertEquals("[Berth plan.pdf, Crane log.pdf]", new TreeSet<String>(DocumentJobsTest.names(sent)).toString());
		for (int i = 0; i < 2; i++) {
			ShareJobsTest.givesCopyPermissions(s.server, ((FolderOrDocument) sent.getAdapter().getItem(i)).getGuid(), BOB, CAROL);
		}
		// back from Sent, the workspace opened again
		FolderAndDocumentListActivity again = SignedIn.start(FolderAndDocumentListActivity.class, list.getIntent());
		await(() -> again.getAdapter() != null && !again.getAdapter().isItemsLoading() && DocumentJobsTest.names(again).size() == 6);

		select(again, true, "Dredging.pdf", "Tide tables.pdf").findViewById(R.id.delete_fod_row_menu_button).performClick();
		SignedIn.shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> s.client.listDocuments(room.getId(), new ListDocumentsVdrJson()).getItems().size() == 4);
		await(() -> DocumentJobsTest.names(again).equals(Arrays.asList("Archive", "Berth plan.pdf", "Crane log.pdf", "notes.txt")));

		select(again, false, "Berth plan.pdf", "Crane log.pdf").findViewById(R.id.move_fod_row_menu_button).performClick();
		again.getListView().performItemClick(row(again, "Archive"), 0, 0);
		FolderAndDocumentListActivity target = SignedIn.start(FolderAndDocumentListActivity.class, await(() -> shadowOf(again).getNextStartedActivity()));
		await(() -> target.getListView() != null && target.findViewById(R.id.move_button).isShown());
		target.findViewById(R.id.move_button).performClick();
		ListDocumentsVdrJson inArchive = new ListDocumentsVdrJson();
		inArchive.setFolderId(archive.getId());
		await(() -> s.client.listDocuments(room.getId(), inArchive).getItems().size() == 2);
		await(() -> DocumentJobsTest.names(target).equals(Arrays.asList("Berth plan.pdf", "Crane log.pdf")));
	}

}
