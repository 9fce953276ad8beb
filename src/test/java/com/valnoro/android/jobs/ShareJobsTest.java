package com.valnoro.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.MultiAutoCompleteTextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.R;
import com.valnoro.android.activity.ApprovePermissionRequestActivity;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.DenyPermissionRequestActivity;
import com.valnoro.android.activity.EmbeddedNotificationsListActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.GroupPermissionsDetailsFragment;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.ListPermittedEntitiesActivity;
import com.valnoro.android.activity.ManageSentPermissionsActivity;
import com.valnoro.android.activity.ListPermittedGroupsActivity;
import com.valnoro.android.activity.ManageGroupPermissionsActivity;
import com.valnoro.android.activity.PermissionRequestsListActivity;
import com.valnoro.android.activity.PermittedAddGroupActivity;
import com.valnoro.android.activity.ResolvedPermissionRequestsListActivity;
import com.valnoro.android.activity.ShareWorkspaceActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.model.FolderOrDocument;
import com.valnoro.android.api.ValnoroSingleton;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoWebApiClientImpl;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AddFolderPermissionRequestJson;
import com.valnoro.api.sdk.json.AggregatedPermissionDetailsResponseJson;
import com.valnoro.api.sdk.json.CountingRoomEntityJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.ListOrganizationWorkspaceRolesRequestJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.PathOrFolderIdJson;
import com.valnoro.api.sdk.json.PermissionTemplateResponseJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import server.StoreView;
import server.WorkspaceServer;

/** Sharing jobs: send a document, share a workspace, permissions, permission requests, notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareJobsTest {

	private static final String BOB = "bob@example.com";
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	private SignedIn s;
	private WorkspaceInfoJson room;
	private UserDataJson me;
	private ValnoRoWebApiClientImpl bob;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
		// the user's data as the start screen loads it into the cache
		me = ValnoRoComponentManager.getValnoRoApiManager(s.app, s.account).getSyncedCacheApiClient().getUserData();
		bob = StoreView.signIn(s.server, BOB);
		shadowOf(s.app).grantPermissions(Manifest.permission.READ_CONTACTS);
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	static List<?> notifications(ValnoRoApiClient client) throws Exception {
		ListAllNotificationsJson json = new ListAllNotificationsJson();
		PaginationJson page = new PaginationJson();
		page.setPageNumber(0);
		page.setPageSize(100);
		json.setPaginationJson(page);
		return client.listAllEmbeddedNotificationsList(json).getItems();
	}

	/** Types the addresses and a space once the field's suggestions are set up (contacts loaded), then presses Send/Share once it is enabled. */
	static void typeAndSend(android.app.Activity screen, int field, String... addresses) throws Exception {
		MultiAutoCompleteTextView to = SignedIn.await(() -> screen.<MultiAutoCompleteTextView>findViewById(field).getAdapter() == null ? null : screen.findViewById(field));
		to.setText(addresses[0]);
		for (int i = 1; i < addresses.length; i++) {
			to.append(" "); // a space typed makes the address before it a chip
			to.append(addresses[i]);
		}
		to.append(" ");
		SignedIn.await(() -> screen.findViewById(R.id.btnShare).isEnabled());
		screen.findViewById(R.id.btnShare).performClick();
	}

	/**
	 * The composer's permission icon opens Manage permissions, which shows its rows (Send with annotations as asked); Online view and One
	 * week tapped there, then Require read confirmation (switched on) and Watermark (switched off), each scrolled to, shown whole and tapped
	 * there, come back to the composer, whose permission row then names Online view.
	 */
	static void chooseCopyPermissions(ComposerActivity composer, boolean annotations) throws Exception {
		chooseCopyPermissions(composer, annotations, R.id.permission_view_button, "Online view");
	}

	/** As above, with the permission the given choice names. */
	static void chooseCopyPermissions(ComposerActivity composer, boolean annotations, int permission, String name) throws Exception {
		SignedIn.await(() -> composer.findViewById(R.id.permissions_layout).isShown() ? composer.<View>findViewById(R.id.ivPermissionsActions) : null).performClick();
		ShadowActivity.IntentForResult started = shadowOf(composer).getNextStartedActivityForResult();
		ManageSentPermissionsActivity manage = SignedIn.start(ManageSentPermissionsActivity.class, started.intent);
		for (int row : new int[] {R.id.permission_label, R.id.permission_description, R.id.permissions_actions, R.id.table_row_expiration,
				R.id.table_row_read_confirmation, R.id.table_row_watermark, R.id.table_row_comments}) {
			assertTrue(manage.getResources().getResourceEntryName(row), manage.findViewById(row).isShown());
		}
		assertEquals(annotations, manage.findViewById(R.id.table_SendWithAnnotations).isShown());
		for (int[] choice : new int[][] {{R.id.permissions_actions, permission}, {R.id.expiration_action, R.id.expiration_week_button}}) {
			manage.findViewById(choice[0]).performClick();
			View option = ShadowDialog.getLatestDialog().findViewById(choice[1]);
			assertTrue(option.isShown());
			option.performClick();
		}
		for (int id : new int[] {R.id.permission_read_confirmation, R.id.permission_watermark}) {
			CompoundButton toggle = manage.findViewById(id);
			ScreenTextsJobsTest.scrolledTo(toggle);
			boolean on = id == R.id.permission_read_confirmation;
			assertEquals(!on, toggle.isChecked());
			Rect shown = new Rect();
			toggle.getGlobalVisibleRect(shown);
			long now = SystemClock.uptimeMillis();
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap in the middle of the switch where it shows
				manage.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * action, action, shown.exactCenterX(), shown.exactCenterY(), 0));
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(on, toggle.isChecked());
		}
		shadowOf(manage).clickMenuItem(android.R.id.home);
		assertTrue(manage.isFinishing());
		shadowOf(composer).receiveResult(started.intent, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
		assertEquals(name, ((TextView) composer.findViewById(R.id.tvPermissionsDescription)).getText().toString());
	}

	/** The copy gives each recipient what Online view allows (to view), without a watermark, until the end of the day a week from today, and asks them to confirm reading it. */
	static void givesCopyPermissions(WorkspaceServer server, String copy, String... recipients) {
		Calendar week = Calendar.getInstance();
		week.add(Calendar.DATE, 7);
		for (String to : recipients) {
			assertEquals(new HashSet<String>(Arrays.asList("VIEW", "NO_WATERMARK")), StoreView.permissions(server, copy, to));
			assertEquals(DAY.format(week.getTime()), DAY.format(StoreView.documentExpires(server, copy, to)));
			assertTrue(to, StoreView.readConfirmation(server, copy, to));
		}
	}

	@Test
	public void sendsCopyFromRowMenuToRecipient() throws Exception {
		plan();
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, s.roomIntent(room)).setup().get();
		SignedIn.await(() -> list.getListView() != null && list.getListAdapter() != null && list.getListAdapter().getCount() == 1);
		DocumentMenuJobsTest.rowMenu(list, R.id.send_copy_fod_row_menu_button);
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		typeAndSend(composer, R.id.mactvTo, BOB);
		EmbeddedNotificationJson sent = (EmbeddedNotificationJson) SignedIn.await(() -> notifications(bob).isEmpty() ? null : notifications(bob).get(0));
		assertEquals("plan.pdf", sent.getDocumentName());
	}

	/**
	 * From the launcher start, copies of a workspace document sent from its row menu to Bob and Carol with the composer's permission (Controlled
	 * print), with View (Online view) and with View and print (Print) chosen on its permissions screen: the drawer's Sent, each copy's row
	 * menu's Recipients lists both with that permission and Carol's Manage permissions opens with it; revoking Bob there takes his access
	 * away and his row reads so.
	 */
	@Test
	public void listsAndRevokesRecipientsOfASentDocument() throws Exception {
		ValnoRoWebApiClientImpl carol = StoreView.signIn(s.server, "carol@example.com");
		String[] names = {"Controlled print", "Online view", "Print"};
		int[] choices = {0, R.id.permission_view_button, R.id.permission_view_print_button};
		plan();
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(s, "[plan.pdf]");
		for (int i = 0; i < 3; i++) {
			DocumentMenuJobsTest.rowMenu(list, R.id.send_copy_fod_row_menu_button);
			ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
			if (i > 0) {
				chooseCopyPermissions(composer, false, choices[i], names[i]);
			}
			typeAndSend(composer, R.id.mactvTo, BOB, "carol@example.com");
			int copies = i + 1;
			SignedIn.await(() -> notifications(bob).size() == copies && notifications(carol).size() == copies);
		}
		ExternalRepositoryJobsTest.drawer(list, s.app.getString(R.string.sent_items));
		FolderAndDocumentListActivity sent = AppHost.waitFor(FolderAndDocumentListActivity.class);
		SignedIn.await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 3);
		ListPermittedEntitiesActivity recipients = null;
		for (int i = 0; i < 3; i++) {
			java.util.Set<String> bobs = StoreView.permissions(s.server, ((FolderOrDocument) sent.getAdapter().getItem(i)).getGuid(), BOB);
			String name = names[!bobs.contains("NO_WATERMARK") ? 0 : bobs.contains("PRINT") ? 2 : 1]; // the chosen ones are sent without a watermark
			DocumentMenuJobsTest.rowMenu(sent, i, R.id.recipients_fod_row_menu_button);
			recipients = Robolectric.buildActivity(ListPermittedEntitiesActivity.class, shadowOf(sent).getNextStartedActivity()).setup().get();
			// a row reads the template's displayed name, as the composer shows it
			for (String who : new String[] {"bob", "carol"}) {
				assertEquals(who, name, ((TextView) row(recipients, R.id.permitted_entities_list, who).findViewById(R.id.permitted_row_details)).getText().toString());
			}
			// a recipient's row menu opens the permissions screen for that recipient
			row(recipients, R.id.permitted_entities_list, "carol").performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.manage_permissions_recipients_list_button).performClick();
			ManageSentPermissionsActivity manage = Robolectric.buildActivity(ManageSentPermissionsActivity.class,
					shadowOf(recipients).getNextStartedActivityForResult().intent).setup().get();
			assertTrue(AppHost.texts(manage).toString(), AppHost.texts(manage).containsAll(Arrays.asList("carol", name)));
		}
		// no empty-search or not-inherited note shows beside the rows
		List<String> shown = AppHost.texts(recipients);
		assertFalse(shown.toString(), shown.contains("No results") || shown.contains("Change") || shown.contains("Does not inherit permissions"));
		String revoked = ((FolderOrDocument) sent.getAdapter().getItem(2)).getGuid();
		row(recipients, R.id.permitted_entities_list, "bob").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.revoke_access_recipients_list_button).performClick();
		SignedIn.await(() -> StoreView.permissions(s.server, revoked, BOB).isEmpty());
		assertTrue(StoreView.permissions(s.server, revoked, "carol@example.com").contains("VIEW"));
		assertTrue(shows(row(recipients, R.id.permitted_entities_list, "Access revoked"), "bob"));
	}

	/** A change on a recipient's Manage permissions screen that the server, out of reach, does not make: the screen says so. */
	@Test
	public void saysWhenARecipientsPermissionChangeIsNotMade() throws Exception {
		plan();
		FolderAndDocumentListActivity list = ScreenTextsJobsTest.workspace(s, "[plan.pdf]");
		DocumentMenuJobsTest.rowMenu(list, R.id.send_copy_fod_row_menu_button);
		typeAndSend(Robolectric.buildActivity(ComposerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get(), R.id.mactvTo, BOB);
		SignedIn.await(() -> notifications(bob).size() == 1);
		ExternalRepositoryJobsTest.drawer(list, s.app.getString(R.string.sent_items));
		FolderAndDocumentListActivity sent = AppHost.waitFor(FolderAndDocumentListActivity.class);
		SignedIn.await(() -> sent.getAdapter() != null && sent.getAdapter().getCount() == 1);
		DocumentMenuJobsTest.rowMenu(sent, 0, R.id.recipients_fod_row_menu_button);
		ListPermittedEntitiesActivity recipients = Robolectric.buildActivity(ListPermittedEntitiesActivity.class, shadowOf(sent).getNextStartedActivity()).setup().get();
		row(recipients, R.id.permitted_entities_list, "bob").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.manage_permissions_recipients_list_button).performClick();
		ManageSentPermissionsActivity manage = Robolectric.buildActivity(ManageSentPermissionsActivity.class,
				shadowOf(recipients).getNextStartedActivityForResult().intent).setup().get();
		CompoundButton watermark = manage.findViewById(R.id.permission_watermark);
		assertTrue(watermark.isEnabled() && watermark.isClickable());
		s.server.stop();
		watermark.performClick();
		SignedIn.await(() -> s.app.getString(R.string.unknown_error_message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sharesWorkspaceWithContributor() throws Exception {
		Intent intent = new Intent(s.app, ShareWorkspaceActivity.class).putExtra("ROOM_ID", room.getId()).putExtra("WORKSPACE_NAME", room.getName())
				.putExtra("activeAccount", s.account).putExtra("EXCHANGES_POLICY", me.getAbilities().getExchangesPolicy());
		ShareWorkspaceActivity share = Robolectric.buildActivity(ShareWorkspaceActivity.class, intent).setup().get();
		SignedIn.named(share.getWindow().getDecorView(), "Contributors", R.id.mactvContrib, "Visitors", R.id.mactvVisitor, "Message", R.id.etBody);
		typeAndSend(share, R.id.mactvContrib, BOB);
		assertEquals("CONTRIBUTOR", SignedIn.await(() -> StoreView.role(s.server, room.getId(), BOB)));
	}

	/** The workspace list's row menu "Share" (a server that adds users with a role): two addresses as contributors. */
	@Test
	public void sharesWorkspaceWithTwoAddressesFromWorkspaceList() throws Exception {
		ValnoroSingleton.setOrganizationWorkspaceRoles(s.client.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
		WorkspaceListActivity workspaces = Robolectric.buildActivity(WorkspaceListActivity.class, new Intent(s.app, WorkspaceListActivity.class)
				.putExtra("activeAccount", s.account).putExtra("user_detail", me)).setup().get();
		ListView rows = SignedIn.await(() -> workspaces.getListView() != null && workspaces.getListView().getAdapter() != null
				&& workspaces.getListView().getAdapter().getCount() > 0 ? workspaces.getListView() : null);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btnShowMenu).performClick();
		SignedIn.await(ShadowDialog::getLatestDialog).findViewById(R.id.share_workspace_row_menu_button).performClick();
		PermittedAddGroupActivity share = Robolectric.buildActivity(PermittedAddGroupActivity.class,
				SignedIn.await(() -> shadowOf(workspaces).getNextStartedActivityForResult()).intent).setup().get();
		GroupPermissionsDetailsFragment role = (GroupPermissionsDetailsFragment) share.getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment);
		pickContributors(role);
		typeAndSend(share, R.id.mactvTo, BOB, "carol@example.com");
		SignedIn.await(() -> "CONTRIBUTOR".equals(StoreView.role(s.server, room.getId(), BOB)));
		assertEquals("CONTRIBUTOR", StoreView.role(s.server, room.getId(), "carol@example.com"));
	}

	/**
	 * From the launcher start on the default screen, the row menu's Share of an ordinary and of a File share workspace: the addresses and
	 * the message, each named and scrolled to, the message taken by a tap, share the workspace with two addresses and, with Notify recipients
	 * on, mail them the message; Edit → Expiration lists each choice once (Never and Specific date alone on the File share one), and the
	 * expiration tapped (One week, a specific date) is the one the share carries.
	 */
	@Test
	public void sharesOrdinaryAndFileShareWorkspaceWithTwoAddressesAndMessage() throws Exception {
		ValnoroSingleton.setOrganizationWorkspaceRoles(s.client.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
		s.server.getStore().addRepositoryDocument("/Harbour", "Tug contracts.pdf", DocumentJobsTest.pdf("Tugs"), false);
		ExternalRepositoryJobsTest.workspaceOn(s, "Quay Records", "/Harbour");
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.workspaces));
		WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
		for (String name : new String[] {room.getName(), "Quay Records"}) {
			if (name.equals("Quay Records")) {
				ExternalRepositoryJobsTest.drawer(workspaces, s.server.getStore().repository.name);
			}
			WorkspaceInfoJson ws = SignedIn.await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() == 1
					&& name.equals(((WorkspaceInfoJson) workspaces.getListAdapter().getItem(0)).getName()) ? (WorkspaceInfoJson) workspaces.getListAdapter().getItem(0) : null);
			DocumentMenuJobsTest.rowMenu(workspaces, R.id.share_workspace_row_menu_button);
			PermittedAddGroupActivity share = Robolectric.buildActivity(PermittedAddGroupActivity.class, SignedIn.await(() -> {
				Intent next = shadowOf(workspaces).getNextStartedActivity();
				return next == null || next.getComponent().getClassName().equals(PermittedAddGroupActivity.class.getName()) ? next : null;
			})).setup().get();
			SignedIn.named(share.getWindow().getDecorView(), "Enter email addresses", R.id.mactvTo, "Message", R.id.etMessage);
			MultiAutoCompleteTextView to = SignedIn.await(() -> share.<MultiAutoCompleteTextView>findViewById(R.id.mactvTo).getAdapter() == null ? null : share.findViewById(R.id.mactvTo));
			to.setText(BOB);
			to.append(" "); // a space typed makes the address before it a chip
			to.append("carol@example.com");
			to.append(" ");
			EditText message = SignedIn.await(() -> share.findViewById(R.id.etMessage).isEnabled() ? share.findViewById(R.id.etMessage) : null);
			long now = SystemClock.uptimeMillis();
			message.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
			message.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
			assertTrue(message.isFocused());
			message.setText("The berth plans of " + name + " are in.");
			share.findViewById(R.id.cbNotifyRecipients).performClick(); // Notify recipients on, so the message is mailed
			// Edit → Expiration offers each choice once, a File share workspace only the first two; the one tapped is the one shared
			share.findViewById(R.id.edit_permissions_lbl).performClick();
			share.findViewById(R.id.expiration_action).performClick();
			boolean fileShare = name.equals("Quay Records");
			assertEquals(fileShare ? "[Never, Specific date]" : "[Never, Specific date, One week, One month, One year]", ScreenTextsJobsTest.dialogTexts().toString());
			ShadowDialog.getLatestDialog().findViewById(fileShare ? R.id.expiration_specific_button : R.id.expiration_week_button).performClick();
			Calendar until = Calendar.getInstance();
			until.add(Calendar.DATE, fileShare ? 10 : 7);
			if (fileShare) {
				DatePickerDialog picker = (DatePickerDialog) SignedIn.shown();
				picker.updateDate(until.get(Calendar.YEAR), until.get(Calendar.MONTH), until.get(Calendar.DAY_OF_MONTH));
				picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			}
			SignedIn.await(() -> share.findViewById(R.id.btnShare).isEnabled());
			share.findViewById(R.id.btnShare).performClick();
			// Carol's mail is sent once her role and expiry are kept
			SignedIn.await(() -> StoreView.role(s.server, ws.getId(), BOB) != null && StoreView.role(s.server, ws.getId(), "carol@example.com") != null
					&& String.valueOf(StoreView.lastMail(s.server, "carol@example.com")).startsWith("The berth plans of " + name + " are in."));
			assertEquals(DAY.format(until.getTime()), DAY.format(StoreView.expires(s.server, ws.getId(), "carol@example.com")));
		}
	}

	@Test
	public void revokesMemberInWorkspacePermissions() throws Exception {
		String guid = plan();
		bobsMenu(R.id.revoke_access_recipients_list_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> StoreView.permissions(s.server, guid, BOB).isEmpty());
	}

	@Test
	public void watermarksMemberInWorkspacePermissions() throws Exception {
		String guid = plan();
		// the organization's workspace roles, as the start screen loads them
		ValnoroSingleton.setOrganizationWorkspaceRoles(s.client.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
		ListPermittedGroupsActivity perms = bobsMenu(R.id.manage_permissions_recipients_list_button);
		ManageGroupPermissionsActivity manage = Robolectric.buildActivity(ManageGroupPermissionsActivity.class,
				shadowOf(perms).getNextStartedActivityForResult().intent).setup().get();
		SignedIn.await(() -> manage.<View>findViewById(R.id.permission_watermark)).performClick();
		manage.findViewById(R.id.btnApply).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> !StoreView.permissions(s.server, guid, BOB).contains("NO_WATERMARK"));
		assertTrue(StoreView.permissions(s.server, guid, BOB).contains("VIEW"));
	}

	/** The permissions fragment's own start helper, given what Bob's Manage permissions passes, opens the screen that hosts the fragment, which applies a change. */
	@Test
	public void permissionsFragmentStartHelperOpensManagePermissions() throws Exception {
		String guid = plan();
		ValnoroSingleton.setOrganizationWorkspaceRoles(s.client.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
		ListPermittedGroupsActivity perms = bobsMenu(R.id.manage_permissions_recipients_list_button);
		ShadowActivity.IntentForResult menu = shadowOf(perms).getNextStartedActivityForResult();
		Bundle extras = menu.intent.getExtras();
		GroupPermissionsDetailsFragment.startActivityForResult(perms, s.account, (AggregatedPermissionDetailsResponseJson) extras.get("permission_entity"),
				(CountingRoomEntityJson) extras.get("permission_entity_all"), (FolderOrDocument) extras.get("document_details"),
				(ArrayList<PermissionTemplateResponseJson>) extras.get("permission_templates_list"), (ManageSentPermissionsActivity.EnterpriseType) extras.get("enterprise_type"),
				menu.requestCode, (Integer) extras.get("room_id"), extras.getString("title"));
		Intent started = shadowOf(perms).getNextStartedActivityForResult().intent;
		assertEquals(ManageGroupPermissionsActivity.class.getName(), s.app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
		ManageGroupPermissionsActivity manage = Robolectric.buildActivity(ManageGroupPermissionsActivity.class, started).setup().get();
		SignedIn.await(() -> manage.<View>findViewById(R.id.permission_watermark)).performClick();
		manage.findViewById(R.id.btnApply).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SignedIn.await(() -> !StoreView.permissions(s.server, guid, BOB).contains("NO_WATERMARK"));
	}

	/** Workspace permissions → Bob's row menu → Manage permissions → the templates: each option once, only those of an organization without the send flavour (no download-protected ones), his in bold. */
	@Test
	public void offersEachPermissionTemplateOnceWithTheCurrentInBold() throws Exception {
		ValnoroSingleton.setOrganizationWorkspaceRoles(s.client.listOrganizationWorkspaceRoles(new ListOrganizationWorkspaceRolesRequestJson()));
		ListPermittedGroupsActivity perms = bobsMenu(R.id.manage_permissions_recipients_list_button);
		ManageGroupPermissionsActivity manage = Robolectric.buildActivity(ManageGroupPermissionsActivity.class,
				shadowOf(perms).getNextStartedActivityForResult().intent).setup().get();
		SignedIn.await(() -> manage.<View>findViewById(R.id.permissions_actions)).performClick();
		assertEquals("[Full access, No access, View on the web only, View, View and print]", ScreenTextsJobsTest.dialogTexts().toString());
		CharSequence current = ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.permission_view_button_txt).getText();
		assertEquals(1, ((Spanned) current).getSpans(0, current.length(), StyleSpan.class).length);
	}

	@Test
	public void hidesNotification() throws Exception {
		StoreView.notify(s.server, WorkspaceServer.SEED_EMAIL, "Bob sent you plan.pdf");
		EmbeddedNotificationsListActivity list = Robolectric.buildActivity(EmbeddedNotificationsListActivity.class,
				new Intent(s.app, EmbeddedNotificationsListActivity.class).putExtra("activeAccount", s.account)).setup().get();
		View note = row(list, android.R.id.list, "Bob sent you plan.pdf");
		assertEquals(View.GONE, note.findViewById(R.id.notification_more_btn).getVisibility()); // a short message offers no "Show more"
		note.findViewById(R.id.row_main).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		SignedIn.await(() -> notifications(s.client).isEmpty());
	}

	@Test
	public void answersPendingPermissionRequests() throws Exception {
		String plan = requestView(bob, plan());
		requestView(StoreView.signIn(s.server, "carol@example.com"), plan);
		ValnoRoWebApiClientImpl dave = requestFolder(s.newFolder(room, "Gate Seals"));
		// from the launcher start, drawer → Permission requests lists the document (once, with both requests) and the folder
		PermissionRequestsListActivity requests = requestsScreen();
		row(requests, R.id.permitted_entities_list, "Gate Seals");
		assertEquals(2, requests.<ListView>findViewById(R.id.permitted_entities_list).getAdapter().getCount());
		assertFalse(requests.findViewById(R.id.no_results_layout).isShown());

		// the document's row opens its requests and the selection bar; both ticked, its menu approves them
		View planRow = SignedIn.await(() -> shownRow(requests, "plan.pdf"));
		planRow.findViewById(R.id.row_main).performClick();
		View bar = requests.findViewById(R.id.selected_bottom_menu_panel_animated);
		SignedIn.await(() -> bar.isShown() && bar.getHeight() > 0);
		// the row on the screen stays open as the bar shows: one tap on each of its boxes
		ViewGroup each = shownRow(requests, "plan.pdf").findViewById(R.id.requests);
		assertTrue(each.isShown());
		for (int i = 0; i < each.getChildCount(); i++) {
			each.getChildAt(i).findViewById(R.id.request_checkbox).performClick();
		}
		assertEquals("2 selected", requests.<TextView>findViewById(R.id.selected_num_txt).getText().toString());
		requests.findViewById(R.id.selected_action_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.approve_permission_request_row_menu_button).performClick();
		ApprovePermissionRequestActivity approve = Robolectric.buildActivity(ApprovePermissionRequestActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		SignedIn.await(() -> approve.<RadioGroup>findViewById(R.id.approve_type_radio_group).getCheckedRadioButtonId() != View.NO_ID
				&& approve.findViewById(R.id.btn_approve).isEnabled());
		approve.findViewById(R.id.btn_approve).performClick();
		SignedIn.await(() -> StoreView.permissions(s.server, plan, BOB).contains("VIEW") && StoreView.permissions(s.server, plan, "carol@example.com").contains("VIEW"));
		// back on the list (a swipe refreshes it), the approved requests have left it
		requests.onRefresh();
		SignedIn.await(() -> !listed(requests, "plan.pdf"));

		requestMenu(requests, "Gate Seals", R.id.deny_permission_request_row_menu_button);
		DenyPermissionRequestActivity deny = Robolectric.buildActivity(DenyPermissionRequestActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		((EditText) deny.findViewById(R.id.deny_request_message)).setText("Ask your manager first.");
		deny.findViewById(R.id.deny_request_deny).performClick();
		SignedIn.await(deny::isFinishing);
		// the reason reaches Dave: his notification's text
		EmbeddedNotificationJson denied = (EmbeddedNotificationJson) SignedIn.await(() -> notifications(dave).isEmpty() ? null : notifications(dave).get(0));
		assertEquals("Ask your manager first.", denied.getMessage());
		assertEquals("PERMISSION_REQUEST_DENIED", denied.getActionType());
		requests.onRefresh();
		SignedIn.await(() -> requests.findViewById(R.id.no_results).isShown());
		// the list's history opens (the device's connectivity broadcast has told the list it is online) and lists both
		// (the history asks for external repositories' too)
		shadowOf(requests).clickMenuItem(R.id.action_history);
		ResolvedPermissionRequestsListActivity history = Robolectric.buildActivity(ResolvedPermissionRequestsListActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		row(history, R.id.permitted_entities_list, "plan.pdf");
		row(history, R.id.permitted_entities_list, "Gate Seals");
	}

	/**
	 * Two users outside the workspace, each signed in on the device, ask for its folder from the folder's link; the administrator,
	 * from the launcher start, approves Bob's request and denies Carol's on the Permission requests screen. Bob's link then opens
	 * the folder's rows; the reason reaches Carol.
	 */
	@Test
	public void answersFolderRequestsAskedFromItsLink() throws Exception {
		CreateFolderJson sub = new CreateFolderJson();
		sub.setParentId(s.newFolder(room, "Lock 12 Survey").getId());
		sub.setName("Soundings");
		s.client.createFoldersInFolder(sub);
		Uri link = Uri.parse(s.server.getUrl() + "/ngdox/#/workspaces/" + room.getId() + "/Lock%2012%20Survey");
		StoreView.signIn(s.server, "carol@example.com");
		SignedIn asksBob = askFromLink(BOB, link);
		SignedIn asksCarol = askFromLink("carol@example.com", link);

		ValnoRoAccountManager.setActiveAccount(s.account, s.app);
		// as in a new process right after a first sign-in: no workspace roles loaded yet
		ValnoroSingleton.setOrganizationWorkspaceRoles(null);
		PermissionRequestsListActivity requests = requestsScreen();
		View folder = SignedIn.await(() -> shownRow(requests, "Lock 12 Survey"));
		folder.findViewById(R.id.row_main).performClick();
		request(requests, "bob", R.id.approve_permission_request_row_menu_button);
		ApprovePermissionRequestActivity approve = Robolectric.buildActivity(ApprovePermissionRequestActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		SignedIn.await(() -> approve.<RadioGroup>findViewById(R.id.approve_type_radio_group).getCheckedRadioButtonId() != View.NO_ID
				&& approve.findViewById(R.id.btn_approve).isEnabled());
		pickContributors((GroupPermissionsDetailsFragment) approve.getFragmentManager().findFragmentById(R.id.group_permissions_details_fragment));
		approve.findViewById(R.id.btn_approve).performClick();
		assertEquals("CONTRIBUTOR", SignedIn.await(() -> StoreView.role(s.server, room.getId(), BOB)));
		requests.onRefresh();
		// Carol's is the folder's one request left: a tap on its row opens its menu
		View left = SignedIn.await(() -> shownRow(requests, "Lock 12 Survey") != null && !shows(shownRow(requests, "Lock 12 Survey"), "bob")
				? shownRow(requests, "Lock 12 Survey") : null);
		left.findViewById(R.id.row_main).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.deny_permission_request_row_menu_button).performClick();
		DenyPermissionRequestActivity deny = Robolectric.buildActivity(DenyPermissionRequestActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		((EditText) deny.findViewById(R.id.deny_request_message)).setText("Only the survey team.");
		deny.findViewById(R.id.deny_request_deny).performClick();
		SignedIn.await(deny::isFinishing);

		ValnoRoAccountManager.setActiveAccount(asksBob.account, s.app);
		LinkAndNotificationJobsTest.opened(link, "[Soundings]");
		EmbeddedNotificationJson denied = (EmbeddedNotificationJson) SignedIn.await(() -> notifications(asksCarol.client).isEmpty() ? null : notifications(asksCarol.client).get(0));
		assertEquals("Only the survey team.", denied.getMessage());
	}

	/** With none pending and none resolved, the Permission requests screen and its history each say so. */
	@Test
	public void saysWhenNoPermissionRequestsArePendingOrResolved() throws Exception {
		PermissionRequestsListActivity requests = requestsScreen();
		SignedIn.await(() -> AppHost.texts(requests).contains("No pending requests"));
		shadowOf(requests).clickMenuItem(R.id.action_history);
		ResolvedPermissionRequestsListActivity history = Robolectric.buildActivity(ResolvedPermissionRequestsListActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		SignedIn.await(() -> AppHost.texts(history).contains(s.app.getString(R.string.no_permission_requests_history)));
		assertTrue(history.findViewById(R.id.no_results_image).isShown());
	}

	/** With the server out of reach, the history says it could not load, not that no request was resolved. */
	@Test
	public void historySaysWhenItCannotLoad() throws Exception {
		PermissionRequestsListActivity requests = requestsScreen();
		SignedIn.await(() -> AppHost.texts(requests).contains("No pending requests"));
		s.server.stop();
		shadowOf(requests).clickMenuItem(R.id.action_history);
		ResolvedPermissionRequestsListActivity history = Robolectric.buildActivity(ResolvedPermissionRequestsListActivity.class,
				shadowOf(requests).getNextStartedActivity()).setup().get();
		SignedIn.await(() -> AppHost.texts(history).contains(s.app.getString(R.string.unknown_data_population_error)));
		assertFalse(AppHost.texts(history).contains(s.app.getString(R.string.no_permission_requests_history)));
	}

	/** The role row's button, then Contributors in its choice. */
	private void pickContributors(GroupPermissionsDetailsFragment role) throws Exception {
		SignedIn.await(() -> role.getRole() != null);
		role.getView().findViewById(R.id.role_actions).performClick();
		RadioGroup roles = ShadowDialog.getLatestDialog().findViewById(R.id.radGroup1);
		for (int i = 0; i < roles.getChildCount(); i++) {
			if (shows(roles.getChildAt(i), s.app.getString(R.string.contributors))) {
				roles.getChildAt(i).performClick();
			}
		}
	}

	/** From the launcher start: drawer → Permission requests. */
	private PermissionRequestsListActivity requestsScreen() throws Exception {
		AppHost.start(s.app.getPackageManager().getLaunchIntentForPackage(s.app.getPackageName()));
		ExternalRepositoryJobsTest.drawer(AppHost.waitFor(HomePageActivity.class), s.app.getString(R.string.permission_requests));
		return AppHost.waitFor(PermissionRequestsListActivity.class);
	}

	/** The user, signed in on the device, opens the link and, told there is no permission to view the folder, taps Request permission. */
	private SignedIn askFromLink(String email, Uri link) throws Exception {
		SignedIn user = new SignedIn(s.server, email, "pw");
		SignedIn.start(FolderAndDocumentListActivity.class, LinkAndNotificationJobsTest.next(SignedIn.start(WorkspaceListActivity.class,
				LinkAndNotificationJobsTest.next(LinkAndNotificationJobsTest.launch(new Intent(Intent.ACTION_VIEW, link))))));
		AlertDialog ask = SignedIn.await(() -> SignedIn.shown() != null && SignedIn.shown().isShowing() ? SignedIn.shown() : null);
		assertEquals(s.app.getString(R.string.document_no_view_permission_on_device_msg_folder) + s.app.getString(R.string.document_no_view_permission_on_device_msg_2),
				shadowOf(ask).getMessage().toString());
		ShadowToast.reset();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(s.app.getString(R.string.document_no_view_permission_request_sent), SignedIn.await(ShadowToast::getTextOfLatestToast));
		return user;
	}

	/** In the folder's row, expanded on the screen, the request of the named user ticked, then more → the button. */
	private static void request(PermissionRequestsListActivity requests, String name, int button) throws Exception {
		View bar = requests.findViewById(R.id.selected_bottom_menu_panel_animated);
		SignedIn.await(() -> bar.isShown() && bar.getHeight() > 0);
		ViewGroup each = shownRow(requests, "Lock 12 Survey").findViewById(R.id.requests);
		for (int i = 0; i < each.getChildCount(); i++) {
			if (shows(each.getChildAt(i), name)) {
				each.getChildAt(i).findViewById(R.id.request_data_layout).performClick();
			}
		}
		requests.findViewById(R.id.selected_action_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** Dave, a viewer of the workspace, asks to view its folder. */
	private ValnoRoWebApiClientImpl requestFolder(FolderJson folder) throws Exception {
		ValnoRoWebApiClientImpl dave = StoreView.signIn(s.server, "dave@example.com");
		StoreView.addMember(s.server, room.getId(), "dave@example.com", "VIEWER");
		AddFolderPermissionRequestJson request = new AddFolderPermissionRequestJson();
		request.setRoomId(Integer.valueOf(room.getId()));
		PathOrFolderIdJson where = new PathOrFolderIdJson();
		where.setFolderId(folder.getId());
		request.setFolderPathOrId(where);
		request.setRequestType(PermissionRequestTypeExternalInterface.VIEW);
		dave.addFolderPermissionRequest(request, false);
		return dave;
	}

	/** The row of the list on the screen that shows the name, or null. */
	private static View shownRow(PermissionRequestsListActivity requests, String name) {
		ListView list = requests.findViewById(R.id.permitted_entities_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private String plan() {
		return StoreView.addDocument(s.server, room.getId(), "plan.pdf", "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
	}

	/** Bob, a contributor of the workspace, in its permissions list: his row's menu button pressed. */
	private ListPermittedGroupsActivity bobsMenu(int button) throws Exception {
		StoreView.addMember(s.server, room.getId(), BOB, "CONTRIBUTOR");
		ListPermittedGroupsActivity perms = Robolectric.buildActivity(ListPermittedGroupsActivity.class, new Intent(s.app, ListPermittedGroupsActivity.class)
				.putExtra("workspace", Integer.valueOf(room.getId())).putExtra("title", room.getName()).putExtra("account", s.account)).setup().get();
		row(perms, R.id.permitted_entities_list, "bob").performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return perms;
	}

	/** The request's row menu button pressed in the permission requests list. */
	private void requestMenu(PermissionRequestsListActivity requests, String name, int button) throws Exception {
		row(requests, R.id.permitted_entities_list, name).findViewById(R.id.row_main).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The other user asks to view a document of the user's workspace. */
	private String requestView(ValnoRoWebApiClientImpl who, String guid) throws Exception {
		AddDocumentPermissionRequestJson request = new AddDocumentPermissionRequestJson();
		request.setDocUUID(guid);
		request.setRequestType(PermissionRequestTypeExternalInterface.VIEW);
		who.addDocumentPermissionRequest(request, false);
		return guid;
	}

	/** The list row, once loaded, whose text shows the given name. */
	private static View row(android.app.Activity screen, int listId, String name) throws Exception {
		return SignedIn.await(() -> {
			ListView list = screen.findViewById(listId);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (shows(row, name)) {
					return row;
				}
			}
			return null;
		});
	}

	/** Whether a row of the permission requests list shows the name. */
	private static boolean listed(PermissionRequestsListActivity requests, String name) {
		ListView list = requests.findViewById(R.id.permitted_entities_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), name)) {
				return true;
			}
		}
		return false;
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString().contains(text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}
}
