package com.valnoro.android.jobs;

import static com.valnoro.android.jobs.SignedIn.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.GroupPermissionsDetailsFragment;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.LaunchActivity;
import com.valnoro.android.activity.ListPermittedGroupMembersActivity;
import com.valnoro.android.activity.ListPermittedGroupsActivity;
import com.valnoro.android.activity.PermittedAddGroupActivity;
import com.valnoro.android.activity.PermittedGroupAddMemberActivity;
import com.valnoro.android.activity.SendMessageActivity;
import com.valnoro.android.activity.ShareWorkspaceAdvancedSettingsActivity;
import com.valnoro.android.activity.ShowMessageActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.model.ValnoroNotificationManager;
import com.valnoro.android.service.fcm.ValnoroMessagingService;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.json.DeleteRoomJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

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
import java.util.Arrays;

import server.StoreView;
import server.WorkspaceServer;

/** Sending a message, sharing a link and a workspace's groups, from the screens that start them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageAndGroupJobsTest {

	private static final String BOB = "bob@example.com";
	private static final String CAROL = "carol@example.com";
	private SignedIn s;
	private WorkspaceInfoJson room;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
		StoreView.signIn(s.server, BOB);
		// the user's data as the start screen loads it into the cache
		ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account).getSyncedCacheApiClient().getUserData();
		ValnoroSingleton.setOrganizationWorkspaceRoles(s.client.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	/** The workspace's folder list with a folder "Reports", its row menu's item pressed. */
	private FolderAndDocumentListActivity reportsMenu(int item) throws Exception {
		s.newFolder(room, "Reports");
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.roomIntent(room)).setup().get();
		ListView rows = SignedIn.await(() -> list.getListView() != null && list.getListAdapter() != null && list.getListAdapter().getCount() > 0 ? list.getListView() : null);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnShowMenu).performClick();
		SignedIn.await(() -> ShadowDialog.getLatestDialog()).findViewById(item).performClick();
		return list;
	}

	/** The address field of a screen's address fragment (or the screen), once its suggestions are set up. */
	private static MultiAutoCompleteTextView to(View screen) throws Exception {
		return SignedIn.await(() -> screen.<MultiAutoCompleteTextView>findViewById(R.id.mactvTo).getAdapter() == null ? null : screen.findViewById(R.id.mactvTo));
	}

	/** The user messages himself about a folder, so the message's push reaches this device; its tap shows the message. */
	@Test
	public void sendsMessageFromRowMenuAndItsPushShowsIt() throws Exception {
		FolderAndDocumentListActivity list = reportsMenu(R.id.send_message_row_menu_button);
		SendMessageActivity message = start(SendMessageActivity.class, shadowOf(list).getNextStartedActivity());
		assertFalse(message.findViewById(R.id.tvRecipientName).isShown()); // opened for a folder, not for a recipient
		assertTrue(iconShown(message.findViewById(R.id.icon_ph))); // the folder's icon beside its name
		// To, subject and message, each under its name; Send stays off until all three are filled
		SignedIn.named(message.getWindow().getDecorView(), "To", R.id.mactvTo, "Subject", R.id.etSubject, "Message", R.id.etBody);
		assertFalse(message.findViewById(R.id.btnSend).isEnabled());
		to(message.getWindow().getDecorView()).setText(WorkspaceServer.SEED_EMAIL);
		((EditText) message.findViewById(R.id.etSubject)).setText("Q3 reports");
		((EditText) message.findViewById(R.id.etBody)).setText("Please read them by Friday.");
		assertTrue(message.findViewById(R.id.btnSend).isEnabled());
		message.findViewById(R.id.btnSend).performClick();
		SignedIn.await(message::isFinishing);
		assertEquals(s.app.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());

		Field single = ValnoroNotificationManager.class.getDeclaredField("mValnoroNotificationManager");
		single.setAccessible(true);
		single.set(null, null); // one per process, keeping the application it was made with
		Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("pushNotificationsType", "SEND_FOLDER_MESSAGE")
				.putExtra("siteUrl", s.server.getUrl()).putExtra("sender", "Example User").putExtra("name", "Reports").putExtra("messageTitle", "Q3 reports")
				.putExtra("url", s.server.getUrl() + "/ngdox/workspaces/" + room.getId() + "/?message=" + StoreView.lastMessageId(s.server, WorkspaceServer.SEED_EMAIL));
		Robolectric.buildService(ValnoroMessagingService.class, push).create().startCommand(0, 1);
		NotificationManager manager = s.app.getSystemService(NotificationManager.class);
		Notification shown = SignedIn.await(() -> shadowOf(manager).getAllNotifications().stream()
				.filter(n -> "Reports".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().orElse(null));
		LaunchActivity launch = start(LaunchActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
		Intent next = SignedIn.await(() -> shadowOf(launch).getNextStartedActivity());
		assertEquals(ShowMessageActivity.class.getName(), next.getComponent().getClassName());
		ShowMessageActivity show = start(ShowMessageActivity.class, next);
		assertEquals("Q3 reports", ((TextView) show.findViewById(R.id.tvSubject)).getText().toString());
		assertEquals("Please read them by Friday.", ((TextView) show.findViewById(R.id.tvBody)).getText().toString());
	}

	@Test
	public void sharesFolderLinkFromRowMenu() throws Exception {
		FolderAndDocumentListActivity list = reportsMenu(R.id.share_link_fod_row_menu_button);
		Intent chooser = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String link = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(link, link.startsWith("https://" + s.server.getAddress() + "/ngdox/workspaces/" + room.getId() + "/") && link.endsWith("Reports/"));
	}

	@Test
	public void createsGroupAddsMemberAndMessagesItInWorkspacePermissions() throws Exception {
		ListPermittedGroupsActivity perms = start(ListPermittedGroupsActivity.class, new Intent(s.app, ListPermittedGroupsActivity.class)
				.putExtra("workspace", Integer.valueOf(room.getId())).putExtra("title", room.getName()).putExtra("account", s.account));
		assertTrue(iconShown(perms.findViewById(R.id.icon_ph))); // the workspace's icon in place of a file's
		// the add item does nothing until the screen has loaded the permission templates
		Intent add = SignedIn.await(() -> {
			shadowOf(perms).clickMenuItem(R.id.action_add);
			return shadowOf(perms).getNextStartedActivityForResult();
		}).intent;
		PermittedAddGroupActivity group = start(PermittedAddGroupActivity.class, add);
		GroupPermissionsDetailsFragment permissions = (GroupPermissionsDetailsFragment) group.getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
		SignedIn.await(() -> permissions.getRole() != null && permissions.isRoleSelected()); // the workspace's defaults shown
		Spinner types = group.findViewById(R.id.group_type_spinner);
		types.setSelection(((ArrayAdapter<String>) types.getAdapter()).getPosition(group.getString(R.string.add_permitted_group_type_valnoro)));
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) group.findViewById(R.id.group_name)).setText("Auditors");
		assertTrue(group.findViewById(R.id.btnShare).isEnabled());
		group.findViewById(R.id.btnShare).performClick();
		SignedIn.await(() -> StoreView.groupMembers(s.server, room.getId(), "Auditors") != null && group.isFinishing());
		shadowOf(perms).receiveResult(add, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());

		// the group's row in the refreshed list, its menu's "add member"
		View row = groupRow(perms, "Auditors");
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permissions_group_add_member).performClick();
		PermittedGroupAddMemberActivity member = start(PermittedGroupAddMemberActivity.class, shadowOf(perms).getNextStartedActivity());
		to(member.getFragmentManager().findFragmentById(R.id.enter_mail_fragment).getView()).setText(BOB);
		member.findViewById(R.id.btnShare).performClick();
		SignedIn.await(() -> StoreView.groupMembers(s.server, room.getId(), "Auditors").contains(BOB));
		// the group's Message writes to the group: no To field
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permissions_group_message).performClick();
		SendMessageActivity message = start(SendMessageActivity.class, shadowOf(perms).getNextStartedActivity());
		assertTrue(message.findViewById(R.id.tvRecipientName).isShown());
		assertEquals("Auditors", ((TextView) message.findViewById(R.id.tvRecipientName)).getText().toString());
		assertFalse(message.findViewById(R.id.mactvTo).isShown() || message.findViewById(R.id.tvToLabel).isShown());
	}

	/** From the launcher start, the workspace's Permissions, a group of two, Send message: the message and its mail reach both members. */
	@Test
	public void messagesAGroupOfTwoFromWorkspacePermissions() throws Exception {
		StoreView.signIn(s.server, CAROL);
		StoreView.addGroup(s.server, room.getId(), "Auditors");
		StoreView.groupMembers(s.server, room.getId(), "Auditors").addAll(Arrays.asList(BOB, CAROL));
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		SignedIn.await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		DocumentMenuJobsTest.rowMenu(workspaces, R.id.permissions_workspace_row_menu_button);
		ListPermittedGroupsActivity perms = start(ListPermittedGroupsActivity.class, shadowOf(workspaces).getNextStartedActivity());
		groupRow(perms, "Auditors").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permissions_group_message).performClick();
		SendMessageActivity message = start(SendMessageActivity.class, shadowOf(perms).getNextStartedActivity());
		((EditText) message.findViewById(R.id.etSubject)).setText("Audit");
		((EditText) message.findViewById(R.id.etBody)).setText("The audit starts on Monday.");
		message.findViewById(R.id.btnSend).performClick();
		SignedIn.await(message::isFinishing);
		assertEquals(s.app.getString(R.string.message_sent_successfully), ShadowToast.getTextOfLatestToast());
		for (String member : new String[] {BOB, CAROL}) {
			assertTrue(String.valueOf(StoreView.lastMail(s.server, member)).startsWith("The audit starts on Monday."));
			assertTrue(StoreView.lastMessageId(s.server, member) != null);
		}
	}

	/** The workspace is deleted from the web while its permissions show; the group's Message then closes, as its workspace is gone. */
	@Test
	public void messageOfAGroupOfADeletedWorkspaceCloses() throws Exception {
		StoreView.addGroup(s.server, room.getId(), "Auditors");
		ListPermittedGroupsActivity perms = start(ListPermittedGroupsActivity.class, new Intent(s.app, ListPermittedGroupsActivity.class)
				.putExtra("workspace", Integer.valueOf(room.getId())).putExtra("title", room.getName()).putExtra("account", s.account));
		View row = groupRow(perms, "Auditors");
		DeleteRoomJson delete = new DeleteRoomJson();
		delete.setRoomId(Integer.valueOf(room.getId()));
		s.client.deleteRoom(delete);
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permissions_group_message).performClick();
		SendMessageActivity message = start(SendMessageActivity.class, shadowOf(perms).getNextStartedActivity());
		assertTrue(message.isFinishing());
	}

	/** The row of the named group (or member) in the permissions (or group members) screen's list, once it is there. */
	private static View groupRow(Activity perms, String name) throws Exception {
		return SignedIn.await(() -> {
			ListView groups = perms.findViewById(R.id.permitted_entities_list);
			for (int i = 0; groups.getAdapter() != null && i < groups.getAdapter().getCount(); i++) {
				View view = groups.getAdapter().getView(i, null, groups);
				if (name.equals(((TextView) view.findViewById(R.id.permitted_row_name)).getText().toString())) {
					return view;
				}
			}
			return null;
		});
	}

	/**
	 * From the launcher start on the default screen: a workspace's Permissions, add: a group with a name, the Group type and two members,
	 * each field named and scrolled to, and a manager; the group's View members lists the manager as manager, a member not; the
	 * workspace's Share with New group: its name and the Advanced settings row, which opens them.
	 */
	@Test
	public void addsGroupWithTwoMembersAndAManagerAndOpensNewGroupAdvancedSettings() throws Exception {
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		SignedIn.await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
		DocumentMenuJobsTest.rowMenu(workspaces, R.id.permissions_workspace_row_menu_button);
		ListPermittedGroupsActivity perms = start(ListPermittedGroupsActivity.class, SignedIn.await(() -> shadowOf(workspaces).getNextStartedActivity()));
		// the add screen takes the user's data from the cache, which the start screen fills in the background
		Intent add = SignedIn.await(() -> {
			shadowOf(perms).clickMenuItem(R.id.action_add);
			ShadowActivity.IntentForResult next = shadowOf(perms).getNextStartedActivityForResult();
			return next != null && next.intent.getExtras().get("user_details") != null ? next.intent : null;
		});
		PermittedAddGroupActivity group = start(PermittedAddGroupActivity.class, add);
		type(group, group.getString(R.string.add_permitted_group_type_valnoro));
		SignedIn.named(group.getWindow().getDecorView(), "Start typing a group name", R.id.group_name, "Enter email addresses of people to add", R.id.mactvTo);
		((EditText) group.findViewById(R.id.group_name)).setText("Auditors");
		MultiAutoCompleteTextView members = to(group.getWindow().getDecorView());
		SignedIn.await(members::isEnabled);
		members.setText(BOB);
		members.append(" "); // a space typed makes the address before it a chip
		members.append(WorkspaceServer.SEED_EMAIL);
		members.append(" ");
		MultiAutoCompleteTextView managers = to(group.getFragmentManager().findFragmentById(R.id.enter_managers_mail_fragment).getView());
		managers.setText(CAROL);
		managers.append(" ");
		SignedIn.await(() -> group.findViewById(R.id.btnShare).isEnabled());
		group.findViewById(R.id.btnShare).performClick();
		SignedIn.await(() -> StoreView.groupMembers(s.server, room.getId(), "Auditors") != null
				&& StoreView.groupMembers(s.server, room.getId(), "Auditors").containsAll(Arrays.asList(BOB, WorkspaceServer.SEED_EMAIL)) && group.isFinishing());
		shadowOf(perms).receiveResult(add, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
		groupRow(perms, "Auditors").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.permissions_group_view_members).performClick();
		ListPermittedGroupMembersActivity listed = start(ListPermittedGroupMembersActivity.class, shadowOf(perms).getNextStartedActivity());
		for (String member : new String[] {CAROL, BOB}) { // a row's menu shows the Group manager switch, on for a manager
			groupRow(listed, member).performClick();
			View manager = ShadowDialog.getLatestDialog().findViewById(R.id.permissions_manager_group_switch);
			assertEquals(member, Arrays.asList(true, member.equals(CAROL)), Arrays.asList(manager.isShown(), ((CompoundButton) manager).isChecked()));
			ShadowDialog.getLatestDialog().dismiss();
		}

		DocumentMenuJobsTest.rowMenu(workspaces, R.id.share_workspace_row_menu_button);
		// started once the share menu's templates are loaded; the add screen's intent above is still among the started ones
		PermittedAddGroupActivity share = start(PermittedAddGroupActivity.class, SignedIn.await(() -> {
			Intent next = shadowOf(workspaces).getNextStartedActivity();
			return next == null || next.hasExtra("share_workspace_single_user") ? next : null;
		}));
		type(share, share.getString(R.string.new_group));
		SignedIn.named(share.getWindow().getDecorView(), "Start typing a group name", R.id.group_name);
		// the row that leads to the advanced settings reads so and, scrolled to, shows whole
		ViewGroup settings = share.findViewById(R.id.share_new_group_settings);
		assertEquals(share.getString(R.string.new_group_advanced_settings), ((TextView) settings.getChildAt(0)).getText().toString());
		settings.requestRectangleOnScreen(new Rect(0, 0, settings.getWidth(), settings.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		Rect shown = new Rect();
		assertTrue(settings.isShown() && settings.getHeight() > 0 && settings.getGlobalVisibleRect(shown) && shown.height() == settings.getHeight());
		settings.performClick();
		assertEquals(ShareWorkspaceAdvancedSettingsActivity.class.getName(), shadowOf(share).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/** Picks the type in the group screen's spinner once the screen shows the workspace's default permissions. */
	private static void type(PermittedAddGroupActivity group, String type) throws Exception {
		GroupPermissionsDetailsFragment permissions = (GroupPermissionsDetailsFragment) group.getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
		SignedIn.await(() -> permissions.getRole() != null && permissions.isRoleSelected());
		Spinner types = group.findViewById(R.id.group_type_spinner);
		types.setSelection(((ArrayAdapter<String>) types.getAdapter()).getPosition(type));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The icon place holder shows its first image, which ValnoroUtils sets for a folder or workspace. */
	private static boolean iconShown(View placeHolder) {
		return placeHolder.isShown() && ((ImageView) ((ViewGroup) placeHolder).getChildAt(0)).getDrawable() != null;
	}
}
