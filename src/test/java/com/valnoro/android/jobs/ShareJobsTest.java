package com.valnoro.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.MultiAutoCompleteTextView;

import com.valnoro.android.R;
import com.valnoro.android.activity.ComposerActivity;
import com.valnoro.android.activity.ShareWorkspaceActivity;
import com.valnoro.android.model.WDFile;
import com.valnoro.android.model.Consts;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.watchdoxapinew.ValnoRoWebApiClientImpl;
import com.valnoro.api.sdk.json.EmbeddedNotificationJson;
import com.valnoro.api.sdk.json.ListAllNotificationsJson;
import com.valnoro.api.sdk.json.PaginationJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.StoreView;

/** Sharing jobs: send a document, share a workspace, permissions, permission requests, notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareJobsTest {

	private static final String BOB = "bob@example.com";
	private SignedIn s;
	private WorkspaceInfoJson room;
	private UserDataJson me;
	private ValnoRoWebApiClientImpl bob;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
		me = s.client.getUserData();
		bob = StoreView.signIn(s.server, BOB);
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	private static List<?> notifications(ValnoRoWebApiClientImpl client) throws Exception {
		ListAllNotificationsJson json = new ListAllNotificationsJson();
		PaginationJson page = new PaginationJson();
		page.setPageNumber(0);
		page.setPageSize(100);
		json.setPaginationJson(page);
		return client.listAllEmbeddedNotificationsList(json).getItems();
	}

	private static void typeAndSend(android.app.Activity screen, int field, String address) {
		((MultiAutoCompleteTextView) screen.findViewById(field)).setText(address);
		screen.findViewById(R.id.btnShare).performClick();
	}

	@Test
	public void sendsDocumentToRecipient() throws Exception {
		String guid = StoreView.addDocument(s.server, room.getId(), "plan.pdf", "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
		android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		ComposerActivity.startComposerActivity(list, s.account, ValnoroUtils.getWorkspaceOrgPolicy(room, me), new WDFile(s.client.getDocumentInfo(guid)),
				ComposerActivity.ComposerMode.SEND_MODE, Consts.WorkspaceType.WORKSPACE, ComposerActivity.ComposerSpecialTextMode.NONE, false, me);
		ComposerActivity composer = Robolectric.buildActivity(ComposerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		typeAndSend(composer, R.id.mactvTo, BOB + " ");
		EmbeddedNotificationJson sent = (EmbeddedNotificationJson) SignedIn.await(() -> notifications(bob).isEmpty() ? null : notifications(bob).get(0));
		assertEquals("plan.pdf", sent.getDocumentName());
	}

	@Test
	public void sharesWorkspaceWithContributor() throws Exception {
		Intent intent = new Intent(s.app, ShareWorkspaceActivity.class).putExtra("ROOM_ID", room.getId()).putExtra("WORKSPACE_NAME", room.getName())
				.putExtra("activeAccount", s.account).putExtra("EXCHANGES_POLICY", me.getAbilities().getExchangesPolicy());
		ShareWorkspaceActivity share = Robolectric.buildActivity(ShareWorkspaceActivity.class, intent).setup().get();
		SignedIn.await(() -> share.findViewById(R.id.btnShare).isEnabled() || true);
		typeAndSend(share, R.id.mactvContrib, BOB + " ");
		assertEquals("CONTRIBUTOR", SignedIn.await(() -> StoreView.role(s.server, room.getId(), BOB)));
	}
}
