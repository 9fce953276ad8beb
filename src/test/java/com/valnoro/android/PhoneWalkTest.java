package com.valnoro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoro.android.activity.FirstTimeMobileTourActivity;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.activity.HomePageActivity;
import com.valnoro.android.activity.WorkspaceListActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.jobs.SignedIn;
import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.WorkspaceServer;

/**
 * The way in by touch on a phone of 360 by 740 dp, from the launcher start through the tour, the sign-in screens, the home page and its
 * drawer to a workspace's folder list and a row's menu. On each screen the controls touched and the texts the app fills there show: not
 * 0 px, inside the screen, below the action bar, and a touch at their centre reaches them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = {AppHost.HostAccountManager.class, AppHost.HostWebViewDatabase.class})
public class PhoneWalkTest {

	@Test
	public void walksInByTouch() throws Exception {
		AppHost.device();
		WorkspaceServer server = WorkspaceServer.start(0);
		try {
			Application app = RuntimeEnvironment.getApplication();
			AppHost.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			FirstTimeMobileTourActivity tour = AppHost.waitFor(FirstTimeMobileTourActivity.class);
			shows(tour, R.id.register);
			tap(tour, R.id.sign_in);

			ValnoRoAuthActivity auth = AppHost.waitFor(ValnoRoAuthActivity.class);
			shows(auth, R.id.dontKnowSite);
			tap(auth, R.id.userEmailEditText);
			((EditText) auth.findViewById(R.id.userEmailEditText)).setText(WorkspaceServer.SEED_EMAIL);
			tap(auth, R.id.siteEditText);
			((EditText) auth.findViewById(R.id.siteEditText)).setText(server.getAddress());
			tap(auth, R.id.authButton);

			OAuthActivity oauth = AppHost.waitFor(OAuthActivity.class);
			shows(oauth, R.id.btnHome);
			SignedIn.signInOnPage(server, oauth);

			HomePageActivity home = AppHost.waitFor(HomePageActivity.class);
			// the home page's sections once loaded, empty for a new user
			SignedIn.await(() -> home.getNavListAdapter() != null && home.findViewById(R.id.hp_recent_no_results) != null
					&& home.findViewById(R.id.hp_recent_no_results).isShown() && home.findViewById(R.id.hp_favorites_no_results).isShown());
			// a folder in the user's own workspace, made as the app makes one, for the folder list to show
			ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager(app, ValnoRoAccountManager.getActiveAccount(app)).getWebOnlyApiClient();
			WorkspaceInfoJson room = (WorkspaceInfoJson) client.listRooms(false, false, false).getItems().get(0);
			CreateFolderJson folder = new CreateFolderJson();
			folder.setRoomId(Integer.valueOf(room.getId()));
			folder.setPath("/");
			folder.setName("Plans");
			client.createFoldersInFolder(folder);
			shows(home, R.id.hp_recent_header_tv, R.id.hp_recent_no_results, R.id.hp_favorites_header_tv, R.id.hp_favorites_no_results);
			// the action bar's drawer button; Robolectric draws no frames, so the drawer slides in as each frame's scroll step moves it
			DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.container).getParent();
			ViewGroup bar = home.findViewById(R.id.action_bar);
			for (int i = 0; i < bar.getChildCount(); i++) {
				if (bar.getChildAt(i) instanceof ImageButton) {
					tap(home.getWindow(), bar.getChildAt(i));
				}
			}
			SignedIn.await(() -> {
				drawer.computeScroll();
				return drawer.isDrawerOpen(GravityCompat.START);
			});
			shows(home, R.id.current_user, R.id.current_server, R.id.account_shower_layout, R.id.drawer_sign_out_btn);
			View workspacesRow = ((ListView) home.findViewById(R.id.navList)).getChildAt(1); // Home, then Workspaces
			shows(workspacesRow, R.id.nav_row_title);
			assertEquals(home.getString(R.string.workspaces), ((TextView) workspacesRow.findViewById(R.id.nav_row_title)).getText().toString());
			tap(home.getWindow(), workspacesRow);

			WorkspaceListActivity workspaces = AppHost.waitFor(WorkspaceListActivity.class);
			SignedIn.await(() -> workspaces.getListAdapter() != null && workspaces.getListAdapter().getCount() > 0);
			shadowOf(Looper.getMainLooper()).idle();
			View row = workspaces.getBaseListView().getChildAt(0);
			shows(row, R.id.name);
			assertEquals(room.getName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
			tap(workspaces.getWindow(), row.findViewById(R.id.name));

			FolderAndDocumentListActivity list = AppHost.waitFor(FolderAndDocumentListActivity.class);
			SignedIn.await(() -> list.getAdapter() != null && !list.getAdapter().isItemsLoading() && list.getAdapter().getCount() > 0);
			shadowOf(Looper.getMainLooper()).idle();
			View folderRow = list.getBaseListView().getChildAt(0);
			shows(folderRow, R.id.name);
			assertEquals("Plans", ((TextView) folderRow.findViewById(R.id.name)).getText().toString());
			tap(list.getWindow(), folderRow.findViewById(R.id.btnShowMenu));

			Dialog menu = ShadowDialog.getLatestDialog();
			assertTrue(menu.isShowing());
			shows(menu.getWindow().getDecorView(), R.id.delete_fod_row_menu_button);
			tap(menu.getWindow(), menu.findViewById(R.id.rename_fod_row_menu_button));

			AlertDialog rename = SignedIn.shown();
			assertTrue(rename != menu && rename.isShowing());
			shows(rename.getWindow().getDecorView(), R.id.etRename, android.R.id.button1, android.R.id.button2);
			assertEquals("Plans", ((EditText) rename.findViewById(R.id.etRename)).getText().toString());
		} finally {
			server.stop();
		}
	}

	/** The screen's (activity's or view's) views of these ids show whole: see the next. */
	private static void shows(Object screen, int... ids) {
		View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
		for (int id : ids) {
			shows(root.getRootView(), root.findViewById(id));
		}
	}

	/** The view shows, with its text if it is a label: not 0 px, inside the 360 x 740 dp screen, not under the action bar, and the deepest
	 * view under its centre (of siblings, the one drawn last) is the view or a part of it that takes no click of its own. */
	private static void shows(View window, View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float density = view.getResources().getDisplayMetrics().density;
		String box = (view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId())) + " at " + at[0] + ","
				+ at[1] + " " + view.getWidth() + "x" + view.getHeight();
		assertTrue(box + " is not shown", view.isShown());
		assertTrue(box + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
		assertTrue(box + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= 360 * density && at[1] + view.getHeight() <= 740 * density);
		assertTrue(box + " has no text", !(view instanceof TextView) || view instanceof EditText || ((TextView) view).getText().toString().trim().length() > 0);
		// the action bar and the screen's content share the decor's content parent; the drawer lies over both
		View bar = window.findViewById(R.id.action_bar);
		if (bar != null && bar.isShown() && isIn(view, window.findViewById(R.id.decor_content_parent)) && !isIn(view, bar)) {
			int[] barAt = new int[2];
			bar.getLocationOnScreen(barAt);
			assertTrue(box + " is under the action bar", at[1] >= barAt[1] + bar.getHeight());
		}
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View hit = window;
		for (int i = ((ViewGroup) hit).getChildCount() - 1; i >= 0; i--) {
			View child = ((ViewGroup) hit).getChildAt(i);
			int[] c = new int[2];
			child.getLocationOnScreen(c);
			if (child.getVisibility() == View.VISIBLE && x >= c[0] && x < c[0] + child.getWidth() && y >= c[1] && y < c[1] + child.getHeight()) {
				hit = child;
				i = hit instanceof ViewGroup ? ((ViewGroup) hit).getChildCount() : 0;
			}
		}
		assertTrue(box + ": a touch at its centre reaches " + hit, isIn(hit, view));
		for (View part = hit; part != view; part = (View) part.getParent()) {
			assertTrue(box + ": a touch at its centre reaches " + part, !part.isClickable());
		}
	}

	private static boolean isIn(View view, View parent) {
		for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v == parent) {
				return true;
			}
		}
		return false;
	}

	private static void tap(Activity screen, int id) {
		tap(screen.getWindow(), screen.findViewById(id));
	}

	/** Checks the control shows, then touches its centre: down and up given to the window's activity or dialog, then the main looper runs. */
	private static void tap(Window window, View control) {
		shows(window.getDecorView(), control);
		int[] at = new int[2];
		control.getLocationInWindow(at);
		float x = at[0] + control.getWidth() / 2f, y = at[1] + control.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
