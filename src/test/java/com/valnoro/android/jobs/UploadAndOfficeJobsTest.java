package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static com.valnoro.android.jobs.SignedIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.OfficeOnlineActivity;
import com.valnoro.android.activity.VideoActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.events.NetworkStateReceiver;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.upload.UploadManager;
import com.valnoro.android.upload.UploadTaskReceiver;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StoreView;

/** Upload pause/resume/stop, new office files, collaboration, video and online office editing through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadAndOfficeJobsTest {

	private SignedIn s;
	private WorkspaceInfoJson room;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
		// as the launch screen does on sign-in: forget the workspaces of an earlier session
		ValnoroSingleton.setAllWorkspaces(null);
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	private FolderAndDocumentListActivity open(Intent intent) throws Exception {
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, intent).setup().get();
		await(() -> list.getListView() != null && list.getAdapter() != null && !list.getAdapter().isItemsLoading());
		return list;
	}

	private FolderAndDocumentListActivity openRoom() throws Exception {
		return open(s.roomIntent(room));
	}

	private List<?> rootItems() throws Exception {
		return s.client.listDocuments(room.getId(), new ListDocumentsVdrJson()).getItems();
	}

	/** Plus menu, upload, the file picked: the list waits in upload mode for the upload button. */
	private void pick(FolderAndDocumentListActivity list, String name) throws Exception {
		pick(list, name, DocumentJobsTest.pdf(name));
	}

	private void pick(FolderAndDocumentListActivity list, String name, byte[] content) throws Exception {
		Intent file = s.picked(name, content);
		shadowOf(list).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_button).performClick();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, file);
		await(() -> list.findViewById(R.id.upload_button).isShown());
	}

	/** The upload notification's action with this title, once shown. */
	private Notification.Action action(int title) throws Exception {
		NotificationManager manager = s.app.getSystemService(NotificationManager.class);
		String text = s.app.getString(title);
		return await(() -> {
			Notification n = shadowOf(manager).getNotification(600);
			for (int i = 0; n != null && n.actions != null && i < n.actions.length; i++) {
				if (text.equals(String.valueOf(n.actions[i].title))) {
					return n.actions[i];
				}
			}
			return null;
		});
	}

	/** The system hands a notification action's broadcast to the app's receiver. */
	private void press(Notification.Action action) {
		new UploadTaskReceiver().onReceive(s.app, shadowOf(action.actionIntent).getSavedIntent());
	}

	@Test
	public void pausesResumesAndStopsUploadsFromTheNotification() throws Exception {
		s.allowUploads();
		FolderAndDocumentListActivity list = openRoom();
		pick(list, "plan.pdf");
		// the server held, so the upload is still running when the user pauses it
		CountDownLatch server = new CountDownLatch(1);
		s.holdServer(server);
		list.findViewById(R.id.upload_button).performClick();
		press(action(R.string.upload_pause));
		server.countDown();
		// the notification now offers resume, and no chunk leaves while paused
		Notification.Action resume = action(R.string.upload_resume);
		Thread.sleep(500);
		assertTrue(rootItems().isEmpty());
		press(resume);
		await(() -> !rootItems().isEmpty());
		assertEquals("plan.pdf", ((DocumentJson) rootItems().get(0)).getName());

		pick(list, "draft.pdf");
		server = new CountDownLatch(1);
		s.holdServer(server);
		list.findViewById(R.id.upload_button).performClick();
		press(action(R.string.upload_cancel));
		assertEquals(null, shadowOf(s.app.getSystemService(NotificationManager.class)).getNotification(600));
		server.countDown();
		Thread.sleep(1000);
		assertEquals(1, rootItems().size());
	}

	/** A file picker that answers OK without a file (no data, no clip data): the list says the file can't be opened, instead of crashing. */
	@Test
	public void saysAPickerAnswerWithoutAFileCannotBeOpened() throws Exception {
		s.allowUploads();
		FolderAndDocumentListActivity list = openRoom();
		shadowOf(list).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.upload_menu_button).performClick();
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		String cannotOpen = s.app.getString(R.string.open_in_error_unable_to_open_message);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& cannotOpen.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertFalse(list.findViewById(R.id.upload_button).isShown());
	}

	/** A file added while the worker that uploaded the batch's last file ends the batch (it holds the upload queue, in the test
	 * until the new upload waits for the queue) is uploaded too. */
	@Test
	public void uploadsAFileAddedWhileTheLastUploadOfABatchEnds() throws Exception {
		s.allowUploads();
		shadowOf(s.app).setUnbindServiceCallsOnServiceDisconnected(false);
		FolderAndDocumentListActivity list = openRoom();
		pick(list, "plan.pdf");
		// the next file, as the list hands it to the upload manager
		File file = new File(s.app.getExternalFilesDir(null), "Download/draft.pdf");
		Files.write(file.toPath(), DocumentJobsTest.pdf("draft.pdf"));
		DocumentJson json = new DocumentJson();
		json.setName(file.getName());
		json.setDocumentName(file.getName());
		json.setFilename(file.getName());
		json.setRoom(room.getId());
		json.setContentType("application/pdf");
		json.setOriginalSize(file.length());
		Thread adding = new Thread(() -> UploadManager.getUploadManager(list).enqueueNewFileUploadTask(new WDFile(json), list, file.getPath(),
				UploadManager.UploadTarget.NEW_WORKSPACE_FILE, false, null, false));
		CountDownLatch ending = new CountDownLatch(1);
		PrintStream log = ShadowLog.stream;
		// the worker logs the end of each upload while it holds the upload queue
		ShadowLog.stream = new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (line.contains("POOL-afterExecute") && ending.getCount() > 0) {
					ending.countDown();
					for (int i = 0; i < 200 && !calls(adding, "addTask"); i++) {
						SystemClock.sleep(50);
					}
				}
			}
		};
		try {
			CountDownLatch server = new CountDownLatch(1);
			s.holdServer(server);
			list.findViewById(R.id.upload_button).performClick();
			await(() -> UploadManager.getUploadManager(list).hasUploadTasks());
			server.countDown();
			ending.await(30, TimeUnit.SECONDS);
			adding.start();
			adding.join(30000);
		} finally {
			ShadowLog.stream = log;
		}
		await(() -> rootItems().size() == 2);
		letServiceGo();
	}

	/** An upload whose name another user took meanwhile ends its batch with a conflict to resolve; the next upload shows its
	 * progress again. */
	@Test
	public void showsUploadProgressAfterABatchWithAConflict() throws Exception {
		s.allowUploads();
		shadowOf(s.app).setUnbindServiceCallsOnServiceDisconnected(false);
		FolderAndDocumentListActivity list = openRoom();
		StoreView.addDocument(s.server, room.getId(), "plan.pdf", DocumentJobsTest.pdf("Plan"));
		pick(list, "plan.pdf");
		list.findViewById(R.id.upload_button).performClick();
		NotificationManager manager = s.app.getSystemService(NotificationManager.class);
		String conflict = s.app.getString(R.string.so_new_version_exists);
		await(() -> shadowOf(manager).getAllNotifications().stream()
				.anyMatch(n -> conflict.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))));

		pick(list, "draft.pdf");
		CountDownLatch server = new CountDownLatch(1);
		s.holdServer(server);
		list.findViewById(R.id.upload_button).performClick();
		action(R.string.upload_pause);
		server.countDown();
		await(() -> rootItems().size() == 2);
		letServiceGo();
	}

	/** Each batch of uploads binds the upload service that keeps the app running, and lets it go when the batch is done (as on a
	 * device, letting it go calls no onServiceDisconnected). */
	@Test
	public void bindsTheUploadServiceAgainForTheNextBatch() throws Exception {
		s.allowUploads();
		shadowOf(s.app).setUnbindServiceCallsOnServiceDisconnected(false);
		FolderAndDocumentListActivity list = openRoom();
		pick(list, "plan.pdf");
		list.findViewById(R.id.upload_button).performClick();
		await(() -> !shadowOf(s.app).getUnboundServiceConnections().isEmpty());

		pick(list, "draft.pdf");
		list.findViewById(R.id.upload_button).performClick();
		await(() -> !shadowOf(s.app).getBoundServiceConnections().isEmpty());
		await(() -> rootItems().size() == 2);
		letServiceGo();
	}

	/** Once the last batch has let the upload service go, the system drops it, and the upload manager with it, so the next job
	 * starts with a new manager. */
	private void letServiceGo() throws Exception {
		await(() -> shadowOf(s.app).getBoundServiceConnections().isEmpty() && !shadowOf(s.app).getUnboundServiceConnections().isEmpty());
		shadowOf(s.app).getUnboundServiceConnections().get(0).onServiceDisconnected(null);
	}

	/** Whether the thread is running the named method. */
	private static boolean calls(Thread thread, String method) {
		for (StackTraceElement e : thread.getStackTrace()) {
			if (method.equals(e.getMethodName())) {
				return true;
			}
		}
		return false;
	}

	/** From the launcher start, the workspace's plus → Document: the dialog opens with no error and no destination choice and keeps OK off
	 * while the name is empty; a "/" typed is refused (dropped); Minutes.docx is made and opens in the online editor; then plus → Spreadsheet
	 * makes Budget.xlsx. */
	@Test
	public void createsNewDocumentFromPlusMenuAndEditsItOnline() throws Exception {
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(s, "[]");
		AlertDialog dialog = newFile(list, R.id.document_create_menu_button);
		assertEquals("[New file, .docx, Cancel, OK]", ScreenTextsJobsTest.dialogTexts().toString());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		EditText name = dialog.findViewById(R.id.etFileName);
		name.setText("Min/utes");
		assertEquals("[New file, Minutes, .docx, Cancel, OK]", ScreenTextsJobsTest.dialogTexts().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OfficeOnlineActivity office = Robolectric.buildActivity(OfficeOnlineActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		DocumentJson created = (DocumentJson) rootItems().get(0);
		assertEquals("Minutes.docx", created.getName());
		assertEditorOpened(office, created);

		dialog = newFile(list, R.id.spreadsheet_create_menu_button);
		((EditText) dialog.findViewById(R.id.etFileName)).setText("Budget");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Robolectric.buildActivity(OfficeOnlineActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup();
		assertEquals("[Budget.xlsx, Minutes.docx]", await(() -> rootItems().size() == 2 ? rootItems().stream()
				.map(d -> ((DocumentJson) d).getName()).sorted().collect(java.util.stream.Collectors.toList()) : null).toString());
	}

	/** The online editor opened on notes.docx and closed with back: it leaves no connectivity receiver behind. */
	@Test
	public void closingTheOnlineEditorUnregistersItsNetworkReceiver() throws Exception {
		StoreView.addDocument(s.server, room.getId(), "notes.docx", "PK".getBytes(StandardCharsets.US_ASCII));
		FolderAndDocumentListActivity list = openRoom();
		rowMenuButton(list, position(list, "notes.docx"), R.id.edit_smartoffice_row_menu_button).performClick();
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		long before = networkReceivers();
		ActivityController<OfficeOnlineActivity> office = Robolectric.buildActivity(OfficeOnlineActivity.class, edit).setup();
		office.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(office.get().isFinishing());
		office.pause().stop().destroy();
		assertEquals(before, networkReceivers());
	}

	private long networkReceivers() {
		return shadowOf(s.app).getRegisteredReceivers().stream().filter(r -> r.getBroadcastReceiver() instanceof NetworkStateReceiver).count();
	}

	/** A new document made from the plus menu: the online editor hands it back to the list as its result. */
	@Test
	public void onlineEditorReturnsTheNewDocumentItMade() throws Exception {
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(s, "[]");
		AlertDialog dialog = newFile(list, R.id.document_create_menu_button);
		((EditText) dialog.findViewById(R.id.etFileName)).setText("Minutes");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OfficeOnlineActivity office = Robolectric.buildActivity(OfficeOnlineActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(office).getResultCode());
		assertEquals(((DocumentJson) rootItems().get(0)).getGuid(),
				((FolderOrDocument) shadowOf(office).getResultIntent().getSerializableExtra("DOC")).getGuid());
	}

	/** The list's plus → the new file type's entry: the dialog that asks for the name. */
	private static AlertDialog newFile(FolderAndDocumentListActivity list, int type) {
		shadowOf(list).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(type).performClick();
		return shown();
	}

	/** The screen stays open and its page posts the token form to the document's online editor. */
	static void assertEditorOpened(OfficeOnlineActivity office, DocumentJson doc) throws Exception {
		assertFalse(office.isFinishing());
		WebView page = (WebView) ((ViewGroup) office.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(shadowOf(page).getLastLoadData().data.contains(
				java.net.URLEncoder.encode(doc.getOnlineEditorUrl(), "utf-8")));
	}

	/** The button of the row's menu, which the menu shows. */
	private static View rowMenuButton(FolderAndDocumentListActivity list, int position, int button) {
		list.getListView().getAdapter().getView(position, null, list.getListView()).findViewById(R.id.btnShowMenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View found = ShadowDialog.getLatestDialog().findViewById(button);
		assertEquals(View.VISIBLE, found.getVisibility());
		return found;
	}

	/** POSTs JSON to the server's API as the signed-in user. */
	static void post(SignedIn s, String path, String json) throws Exception {
		HttpURLConnection post = (HttpURLConnection) new URL(s.server.getUrl() + "/api/3.0" + path).openConnection();
		post.setRequestMethod("POST");
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "application/json");
		post.setRequestProperty("Authorization", "Bearer " + android.accounts.AccountManager.get(s.app).peekAuthToken(s.account, "com.valnoro.android.authenticator"));
		try (OutputStream out = post.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, post.getResponseCode());
	}

	@Test
	public void letsRecipientsUploadVersionsOfASentDocument() throws Exception {
		String guid = StoreView.addDocument(s.server, room.getId(), "plan.pdf", DocumentJobsTest.pdf("Plan"));
		post(s, "/rooms/copy/exchange", "{\"documentGuid\":\"" + guid + "\",\"userRecipients\":[\"bob@example.com\"],\"permission\":{}}");
		FolderAndDocumentListActivity sent = open(s.sentIntent());
		FolderOrDocument sentDoc = await(() -> sent.getAdapter().getCount() > 0 ? (FolderOrDocument) sent.getAdapter().getItem(0) : null);
		assertFalse(s.client.getDocumentInfo(sentDoc.getGuid()).getCollaboration());
		rowMenuButton(sent, 0, R.id.collaboration_fod_row_menu_button).performClick();
		await(() -> s.client.getDocumentInfo(sentDoc.getGuid()).getCollaboration());
		// once the list has refreshed, the row's menu switches it off again
		await(() -> ((FolderOrDocument) sent.getAdapter().getItem(0)).getCollaboration());
		rowMenuButton(sent, 0, R.id.collaboration_fod_row_menu_button).performClick();
		await(() -> !s.client.getDocumentInfo(sentDoc.getGuid()).getCollaboration());
	}

	/** The position of the named item in the list, once it is listed. */
	private static int position(FolderAndDocumentListActivity list, String name) throws Exception {
		return await(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (name.equals(((FolderOrDocument) list.getAdapter().getItem(i)).getName())) {
					return i;
				}
			}
			return null;
		});
	}

	@Test
	public void playsAnUploadedVideoAndEditsAnOfficeDocumentOnline() throws Exception {
		String notes = StoreView.addDocument(s.server, room.getId(), "notes.docx", "PK".getBytes(StandardCharsets.US_ASCII));
		s.allowUploads();
		FolderAndDocumentListActivity upload = openRoom();
		pick(upload, "intro.mp4", new byte[64 * 1024]);
		upload.findViewById(R.id.upload_button).performClick();
		// a video can't be protected: the app asks once, and the server's policy lets it go unprotected
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rootItems().size() == 2);
		ShadowAlertDialog.reset();
		FolderAndDocumentListActivity list = openRoom();
		list.onListItemClick(position(list, "intro.mp4")); // what the row's touch handler calls on a tap
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
		// the organization's policy gives every flag the player reads: it logs no exception
		for (ShadowLog.LogItem logged : ShadowLog.getLogsForTag("Exception")) {
			assertFalse(Log.getStackTraceString(logged.throwable), Log.getStackTraceString(logged.throwable).contains(VideoActivity.class.getName() + ".onCreate"));
		}
		// the player streams the original from the server: ready (progress hidden), no error dialog
		await(() -> video.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		// a video shows no audio file name
		assertFalse(video.findViewById(R.id.wd_audio_text).isShown());

		rowMenuButton(list, position(list, "notes.docx"), R.id.edit_smartoffice_row_menu_button).performClick();
		assertEditorOpened(Robolectric.buildActivity(OfficeOnlineActivity.class, shadowOf(list).getNextStartedActivityForResult().intent)
				.setup().get(), s.client.getDocumentInfo(notes));
	}
}
