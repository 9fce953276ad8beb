package com.valnoro.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.valnoro.android.R;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.UserDataJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** File jobs in a workspace's folder list against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileJobsTest {

	private SignedIn s;
	private WorkspaceInfoJson room;

	@Before
	public void setUp() throws Exception {
		s = new SignedIn();
		room = s.room();
	}

	@After
	public void tearDown() {
		s.server.stop();
	}

	/** The workspace's folder list as the workspace list starts it. */
	private FolderAndDocumentListActivity openRoom() throws Exception {
		Intent intent = new Intent(s.app, FolderAndDocumentListActivity.class).putExtra("workspace", room.getId())
				.putExtra("title", room.getName()).putExtra("user_detail", s.client.getUserData()).putExtra("force_refresh", true);
		FolderAndDocumentListActivity list = Robolectric.buildActivity(FolderAndDocumentListActivity.class, intent).setup().get();
		SignedIn.await(() -> list.getListView() != null && list.getListAdapter() != null);
		return list;
	}

	@Test
	public void createsFolderFromPlusMenu() throws Exception {
		FolderAndDocumentListActivity list = openRoom();
		shadowOf(list).clickMenuItem(R.id.action_plus);
		ShadowDialog.getLatestDialog().findViewById(R.id.folder_create_menu_button).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.etNewFolderName)).setText("Reports");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FolderJson folder = SignedIn.await(() -> {
			java.util.List<?> items = s.client.listDocuments(room.getId(), new ListDocumentsVdrJson()).getItems();
			return items.isEmpty() ? null : (FolderJson) items.get(0);
		});
		assertEquals("Reports", folder.getName());
	}
}
