package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.await;
import static com.valnoro.android.jobs.SignedIn.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HandsetViewerActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.SendSupportActivity;
import com.valnoro.android.activity.ValnoroPreferencesActivity;
import com.valnoro.android.activity.ViewerFragment;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.pdf.FoxitDoc;
import com.valnoro.android.service.fcm.NotificationDismissedReceiver;
import com.valnoro.android.service.fcm.ValnoroMessagingService;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.RoomJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import server.Store;
import server.StoreView;
import server.WorkspaceServer;

/** Opening a shared link, uploading a file shared into the app, switching to the link's account, push notifications and support mail, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkAndNotificationJobsTest {

	private SignedIn s;
	private SignedIn other;
	private String guid;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		// the push manager is one per process and keeps the application it was made with; each test has a new one
		Field single = ValnoroNotificationManager.class.getDeclaredField("mValnoroNotificationManager");
		single.setAccessible(true);
		single.set(null, null);
	}

	@After
	public void tearDown() {
		s.server.stop();
		if (other != null) {
			other.server.stop();
		}
	}

	/** A PDF in the user's first workspace; returns its web link as the server gives it for sharing. */
	private Uri document(SignedIn user, String name) throws Exception {
		WorkspaceInfoJson room = user.room();
		guid = StoreView.addDocument(user.server, room.getId(), name, DocumentJobsTest.pdf(name));
		return Uri.parse(user.client.getDocumentInfo(guid).getUrl());
	}

	static LaunchActivity launch(Intent intent) {
		return start(LaunchActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class));
	}

	static Intent next(Activity screen) throws Exception {
		return await(() -> shadowOf(screen).getNextStartedActivity());
	}

	private static String linkedGuid(Intent list) {
		assertEquals(WorkspaceListActivity.class.getName(), list.getComponent().getClassName());
		return ((FolderOrDocument) list.getSerializableExtra("document_detail")).getGuid();
	}

	@Test
	public void opensSharedDocumentLink() throws Exception {
		Uri link = document(s, "Plan.pdf");
		Intent list = next(launch(new Intent(Intent.ACTION_VIEW, link)));
		FolderAndDocumentListActivity files = start(FolderAndDocumentListActivity.class, next(start(WorkspaceListActivity.class, list)));
		Intent viewer = next(files);
		assertEquals(HandsetViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(linkedGuid(list), viewer.getStringExtra("guid"));
		assertEquals("Plan.pdf", viewer.getStringExtra("document-name"));
	}

	/** The link the row menu's "Share link" of the list's named row hands to the chooser. */
	private static Uri shareLink(FolderAndDocumentListActivity list, String name) throws Exception {
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (name.equals(((FolderOrDocument) rows.getAdapter().getItem(i)).getName())) {
				rows.getAdapter().getView(i, null, rows).findViewById(R.id.btnShowMenu).performClick();
			}
		}
		await(ShadowDialog::getLatestDialog).findViewById(R.id.share_link_fod_row_menu_button).performClick();
		Intent chooser = shadowOf(list).getNextStartedActivity();
		return Uri.parse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	/** A new folder in the workspace's folder with the given id. */
	private FolderJson folderIn(int parent, String name) throws Exception {
		CreateFolderJson json = new CreateFolderJson();
		json.setParentId(parent);
		json.setName(name);
		return s.client.createFoldersInFolder(json);
	}

	/** The folder list a link opens (through the workspace list, as the launch screen starts it), once it lists these rows. */
	static FolderAndDocumentListActivity opened(Uri link, String rows) throws Exception {
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class,
				next(start(WorkspaceListActivity.class, next(launch(new Intent(Intent.ACTION_VIEW, link))))));
		await(() -> list.getAdapter() != null && !list.getAdapter().isItemsLoading() && rows.equals(DocumentJobsTest.names(list).toString()));
		return list;
	}

	@Test
	public void theAppsOwnShareLinksOpenTheirDocumentAndFolders() throws Exception {
		WorkspaceInfoJson room = s.room();
		folderIn(folderIn(s.newFolder(room, "Reports").getId(), "Q3").getId(), "Drafts");
		guid = StoreView.addDocument(s.server, room.getId(), "Plan.pdf", DocumentJobsTest.pdf("Plan"));
		FolderAndDocumentListActivity top = start(FolderAndDocumentListActivity.class, s.roomIntent(room));
		await(() -> top.getAdapter() != null && top.getAdapter().getCount() == 2);

		Intent viewer = next(start(FolderAndDocumentListActivity.class,
				next(start(WorkspaceListActivity.class, next(launch(new Intent(Intent.ACTION_VIEW, shareLink(top, "Plan.pdf"))))))));
		assertEquals(HandsetViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(guid, viewer.getStringExtra("guid"));
		// a top-level folder's link opens its list, and there a sub-folder's link opens that one's
		opened(shareLink(opened(shareLink(top, "Reports"), "[Q3]"), "Q3"), "[Drafts]");
	}

	/** The document a link opens, shown in the viewer (which the folder list the launch screen starts opens), the name its text; Back lists these rows. */
	private static void viewed(Uri link, String name, String rows) throws Exception {
		FolderAndDocumentListActivity list = start(FolderAndDocumentListActivity.class,
				next(start(WorkspaceListActivity.class, next(launch(new Intent(Intent.ACTION_VIEW, link))))));
		HandsetViewerActivity viewer = start(HandsetViewerActivity.class, next(list));
		await(await(() -> (ViewerFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.layout_pdfview_holder))::isDocumentLoaded);
		FoxitDoc pdf = DocumentJobsTest.pdfView(viewer.getWindow().getDecorView()).getPdfDocument();
		assertEquals(name, pdf.getText(0, 0, pdf.getCharCount(0)).trim());
		viewer.onBackPressed();
		await(() -> viewer.isFinishing() && !list.getAdapter().isItemsLoading() && rows.equals(DocumentJobsTest.names(list).toString()));
	}

	/**
	 * From the launcher start, in File share workspaces on a repository sub-folder, the user's own and another's shared with
	 * the user: Share link of a document at the top and in a sub-folder opens it in the viewer, Back listing its folder; of a
	 * sub-folder and a folder in it, their rows.
	 */
	@Test
	public void fileShareLinksOpenTheirDocumentsAndFolders() throws Exception {
		Store store = s.server.getStore();
		for (String path : new String[] {"/Signals/Block instruments.pdf", "/Signals/Lamp test.pdf", "/Signals/Gantry/Gantry bolts.pdf", "/Signals/Gantry/Wiring/Relay list.pdf"}) {
			String name = path.substring(path.lastIndexOf('/') + 1);
			store.addRepositoryDocument(path.substring(0, path.lastIndexOf('/')), name, DocumentJobsTest.pdf(name), false);
		}
		ExternalRepositoryJobsTest.workspaceOn(s, "Signal Works", "/Signals");
		RoomJson shared = ExternalRepositoryJobsTest.workspaceOn(StoreView.signIn(s.server, "bob@example.com"), store, "Signal Desk", "/Signals");
		StoreView.addMember(s.server, shared.getId(), WorkspaceServer.SEED_EMAIL, "CONTRIBUTOR");
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), store.repository.name);
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == 2);
		for (int n = 0; n < 2; n++) {
			workspaces.onListItemClick(n);
			FolderAndDocumentListActivity top = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
			await(() -> top.getAdapter() != null && !top.getAdapter().isItemsLoading() && DocumentJobsTest.names(top).size() == 3);
			viewed(shareLink(top, "Block instruments.pdf"), "Block instruments.pdf", "[Gantry, Block instruments.pdf, Lamp test.pdf]");
			FolderAndDocumentListActivity gantry = opened(shareLink(top, "Gantry"), "[Wiring, Gantry bolts.pdf]");
			viewed(shareLink(gantry, "Gantry bolts.pdf"), "Gantry bolts.pdf", "[Wiring, Gantry bolts.pdf]");
			opened(shareLink(gantry, "Wiring"), "[Relay list.pdf]");
			// a folder's link in the form the app builds for a File share folder not on a CMIS or SharePoint repository: its path below
			// the workspace, in one segment
			opened(Uri.parse(s.server.getUrl() + "/ngdox/transient/workspace/" + ((WorkspaceInfoJson) workspaces.getListAdapter().getItem(n)).getId() + "/Gantry%2FWiring"),
					"[Relay list.pdf]");
		}
	}

	/**
	 * From the launcher start, Share link of a folder and a sub-folder in a File share workspace on the repository's top, and of a
	 * folder named like the folder of a workspace on a sub-folder, directly inside it, and of its sub-folder: the link lists that
	 * folder's rows; the link of a document in the first folder opens it.
	 */
	@Test
	public void fileShareFolderLinksOfWorkspacesOnTheTopOrNamedLikeTheirFolderOpenThem() throws Exception {
		Store store = s.server.getStore();
		store.addRepositoryDocument("/Tunnels/Vents", "Fan.pdf", DocumentJobsTest.pdf("Fan"), false);
		store.addRepositoryDocument("/Tunnels", "Plan.pdf", DocumentJobsTest.pdf("Plan.pdf"), false);
		store.addRepositoryDocument("/Tunnels/Tunnels", "Lining.pdf", DocumentJobsTest.pdf("Lining.pdf"), false);
		store.addRepositoryDocument("/Tunnels/Tunnels/Shafts", "Bore.pdf", DocumentJobsTest.pdf("Bore"), false);
		ExternalRepositoryJobsTest.workspaceOn(s, "Whole Estate", "/");
		ExternalRepositoryJobsTest.workspaceOn(s, "Tunnel Files", "/Tunnels");
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), store.repository.name);
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == 2);
		String[][] ways = {{"Whole Estate", "Tunnels", "[Tunnels, Vents, Plan.pdf]", "Plan.pdf", "Vents", "[Fan.pdf]"},
				{"Tunnel Files", "Tunnels", "[Shafts, Lining.pdf]", "Lining.pdf", "Shafts", "[Bore.pdf]"}};
		for (String[] way : ways) {
			workspaces.onListItemClick(((WorkspaceInfoJson) workspaces.getListAdapter().getItem(0)).getName().equals(way[0]) ? 0 : 1);
			FolderAndDocumentListActivity top = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
			await(() -> top.getAdapter() != null && !top.getAdapter().isItemsLoading() && DocumentJobsTest.names(top).contains(way[1]));
			FolderAndDocumentListActivity folder = opened(shareLink(top, way[1]), way[2]);
			viewed(shareLink(folder, way[3]), way[3], way[2]);
			opened(shareLink(folder, way[4]), way[5]);
		}
	}

	@Test
	public void fileSharedFromAnotherAppIsUploadedToThePickedWorkspace() throws Exception {
		Uri shared = s.picked("notes.txt", "shared text".getBytes(StandardCharsets.UTF_8)).getData();
		s.allowUploads();
		shadowOf(s.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent list = next(launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, shared)));
		// the workspace list asks where to upload it; the user taps the workspace, then Upload
		WorkspaceListActivity workspaces = start(WorkspaceListActivity.class, list);
		await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		DocumentJobsTest.tap(workspaces.getBaseListView(), 0);
		FolderAndDocumentListActivity files = start(FolderAndDocumentListActivity.class, shadowOf(workspaces).getNextStartedActivity());
		await(() -> files.getListView() != null && files.findViewById(R.id.upload_button).isShown());
		files.findViewById(R.id.upload_button).performClick();
		String room = s.room().getId();
		DocumentJson uploaded = (DocumentJson) await(() -> {
			List<?> items = s.client.listDocuments(room, new ListDocumentsVdrJson()).getItems();
			return items.isEmpty() ? null : items.get(0);
		});
		assertEquals("notes.txt", uploaded.getName());
		assertEquals("shared text", IOUtils.toString(s.client.downloadOriginalFile(uploaded.getGuid()), StandardCharsets.UTF_8));
	}

	/** A file another app shares as the share's data, with no stream extra: the workspace list is started to upload it. */
	@Test
	public void fileSharedAsTheShareDataIsOfferedForUpload() throws Exception {
		Uri shared = s.picked("notes.txt", "shared text".getBytes(StandardCharsets.UTF_8)).getData();
		shadowOf(s.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Intent list = next(launch(new Intent(Intent.ACTION_SEND).setDataAndType(shared, "text/plain")));
		assertEquals(WorkspaceListActivity.class.getName(), list.getComponent().getClassName());
		List<String> files = list.getStringArrayListExtra("upload_file_path");
		assertEquals(1, files.size());
		assertTrue(files.get(0), files.get(0).endsWith("/notes.txt"));
	}

	@Test
	public void linkOfAnotherAccountSwitchesToIt() throws Exception {
		other = new SignedIn();
		Uri link = document(other, "Budget.pdf");
		// the app as it runs for the first user
		ValnoRoAccountManager.setActiveAccount(s.account, s.app);
		ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account);
		LaunchActivity launch = launch(new Intent(Intent.ACTION_VIEW, link));
		AlertDialog ask = await(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(s.app.getString(R.string.switch_server), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent list = next(launch);
		assertEquals(other.account, ValnoRoAccountManager.getActiveAccount(s.app));
		assertEquals(other.account, list.getParcelableExtra("activeAccount"));
		assertEquals(guid, linkedGuid(list));
	}

	@Test
	public void pushMessageIsShownAndItsTapOpensTheDocument() throws Exception {
		Uri link = document(s, "Minutes.pdf");
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("pushNotificationsType", "SHARED_FILE")
				.putExtra("siteUrl", s.server.getUrl()).putExtra("sender", "Dana").putExtra("fileUuid", guid)
				.putExtra("documentNotificationDataJsonList", "[{\"fileName\":\"Minutes.pdf\",\"url\":\"" + link + "\"}]");
		Robolectric.buildService(ValnoroMessagingService.class, push).create().startCommand(0, 1);
		NotificationManager manager = s.app.getSystemService(NotificationManager.class);
		Notification shown = await(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if ("Minutes.pdf".equals(n.extras.getString(Notification.EXTRA_TITLE))) {
					return n;
				}
			}
			return null;
		});
		assertEquals(s.app.getString(R.string.notification_received_file_text, "Dana"), shown.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(guid, linkedGuid(next(launch(tap))));
	}

	/** The shown push message with the given title, once there is one. */
	private Notification shownPush(final String title) throws Exception {
		final NotificationManager manager = s.app.getSystemService(NotificationManager.class);
		return await(() -> {
			for (Notification n : shadowOf(manager).getAllNotifications()) {
				if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
					return n;
				}
			}
			return null;
		});
	}

	@Test
	public void pushSummaryCountsTheShownMessages() throws Exception {
		for (String name : new String[]{"Minutes.pdf", "Agenda.pdf"}) {
			Uri link = document(s, name);
			Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("pushNotificationsType", "SHARED_FILE")
					.putExtra("siteUrl", s.server.getUrl()).putExtra("sender", "Dana").putExtra("fileUuid", guid)
					.putExtra("documentNotificationDataJsonList", "[{\"fileName\":\"" + name + "\",\"url\":\"" + link + "\"}]");
			Robolectric.buildService(ValnoroMessagingService.class, push).create().startCommand(0, 1);
			shownPush(name);
		}
		NotificationManager manager = s.app.getSystemService(NotificationManager.class);
		assertEquals(s.app.getString(R.string.notification_number_of_messages, "2"),
				String.valueOf(shadowOf(manager).getNotification(100).extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)));
		// the user swipes one of them away
		new NotificationDismissedReceiver().onReceive(s.app, shadowOf(shownPush("Minutes.pdf").deleteIntent).getSavedIntent());
		assertEquals(s.app.getString(R.string.notification_number_of_messages, "1"),
				String.valueOf(shadowOf(manager).getNotification(100).extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)));
	}

	@Test
	public void sendsSupportMessageFromSettings() throws Exception {
		ValnoroPreferencesActivity settings = start(ValnoroPreferencesActivity.class,
				new Intent(s.app, ValnoroPreferencesActivity.class).putExtra("activeAccount", s.account));
		settings.findViewById(R.id.drawer_support_btn).performClick();
		SendSupportActivity support = start(SendSupportActivity.class, shadowOf(settings).getNextStartedActivity());
		assertFalse(support.findViewById(R.id.btnSend).isEnabled()); // nothing typed yet
		((EditText) support.findViewById(R.id.etBody)).setText("The upload stops at 50%.");
		support.findViewById(R.id.btnSend).performClick();
		await(support::isFinishing);
		assertEquals(s.app.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());
		assertTrue(StoreView.lastMail(s.server, "support@" + s.server.getAddress()).contains("The upload stops at 50%."));
	}
}
