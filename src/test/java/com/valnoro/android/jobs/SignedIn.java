package com.valnoro.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnoro.android.AppHost;
import com.valnoro.android.activity.FolderAndDocumentListActivity;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.sdk.R;
import com.valnoro.android.security.ValnoroSecureDataCrypter;
import com.valnoro.android.upload.UploadService;
import com.valnoro.android.utils.CommonExceptionHandler;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroUtils;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.communication.NetworkHelper;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import server.WorkspaceServer;

/** A server stand-in and the seeded user signed in on it, stored as OAuthActivity stores an account. */
public class SignedIn {

	public final WorkspaceServer server;
	public final Account account;
	public final ValnoRoApiClient client;
	public final Application app = RuntimeEnvironment.getApplication();

	public SignedIn() throws Exception {
		this(null, WorkspaceServer.SEED_EMAIL, WorkspaceServer.SEED_PASSWORD);
	}

	/** The user signed in on the server (a new one, with its seeded user, when null), the app's active account from now on. */
	public SignedIn(WorkspaceServer on, String email, String password) throws Exception {
		// background tasks an earlier test left running end first, or their failures against its stopped server mark this one unreachable
		settle();
		// each test has its own files folder, and a new process would not keep the FileProvider roots of an earlier one
		java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
		server = on != null ? on : WorkspaceServer.start(0);
		APIRunner.setApiAddress(server.getUrl() + "/api");
		AuthenticationParametersJson params = APIRunner.sendAPIRequest(AuthenticationParametersJson.class, APIHttpMethod.GET,
				"/authentication/parameters", null, null, APIRunner.ANNONYMOUS_SSID_FLAG, null, "3.0");
		String redirect = "valnoro://" + server.getAddress() + "/android/oauth/redirect";
		HttpURLConnection post = (HttpURLConnection) new URL(params.getAuthorizationUri()).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("redirect_uri=" + java.net.URLEncoder.encode(redirect, "UTF-8") + "&device=dev1&client_id=com.valnoro.android&email="
					+ java.net.URLEncoder.encode(email, "UTF-8") + "&password=" + password).getBytes(StandardCharsets.UTF_8));
		}
		String location = post.getHeaderField("Location");
		GetOrRefreshAccessTokenResponseJson tokens = APIRunner.sendAPIRequest(GetOrRefreshAccessTokenResponseJson.class, APIHttpMethod.GET,
				params.getAccessTokenUri() + "?redirect_uri=" + java.net.URLEncoder.encode(redirect, "UTF-8") + "&grant_type=authorization_code&code="
						+ location.substring(location.indexOf("code=") + 5) + "&client_secret=s&device=dev1&client_id=com.valnoro.android",
				null, null, APIRunner.ANNONYMOUS_SSID_FLAG, null, "3.0");
		String serverUrl = "https://" + server.getAddress();
		account = ValnoRoAccountManager.getAccountFromUserNameAndServer(app, email, serverUrl);
		AccountManager manager = AccountManager.get(app);
		manager.addAccountExplicitly(account, tokens.getRefresh_token(), null);
		manager.setUserData(account, "authType", "OAUTH");
		manager.setUserData(account, "server_url", serverUrl);
		manager.setUserData(account, "accessTokenUri", params.getAccessTokenUri());
		manager.setUserData(account, "logoutUri", params.getLogoutUri());
		manager.setUserData(account, "authorizationUri", params.getAuthorizationUri());
		manager.setAuthToken(account, "com.valnoro.android.authenticator", tokens.getAccess_token());
		// as OAuthActivity does for a new account; also clears what earlier tests left in the process-wide state
		NetworkHelper.resetState();
		NetworkHelper.setIsAppInit(false);
		NetworkHelper.setServerReachable(app, true);
		CommonExceptionHandler.resetLastWorkOfflineWasChosen();
		com.valnoro.android.api.ValnoroSingleton.abilities = null;
		com.valnoro.android.adapter.NavigationListAdapter.clearSelections();
		ValnoRoAccountManager.setActiveAccount(account, app);
		ValnoroSDKUtils.getSharedPreferences(app).edit().putString("LAST_USED_ACCOUNT_NAME", account.name)
				.putString("last_used_server_url", server.getAddress()).commit();
		AppHost.device();
		if (!ValnoroSecureDataCrypter.getInstance().isInitialized()) {
			ValnoroSecureDataCrypter.getInstance().init(app, ValnoRoAccountManager.getDefaultPasscode(app, account));
		}
		client = ValnoRoComponentManager.getValnoRoApiManager(app, account).getWebOnlyApiClient();
	}

	public WorkspaceInfoJson room() throws Exception {
		return (WorkspaceInfoJson) client.listRooms(false, false, false).getItems().get(0);
	}

	/** A new folder in the workspace's top folder. */
	public FolderJson newFolder(WorkspaceInfoJson room, String name) throws Exception {
		CreateFolderJson json = new CreateFolderJson();
		json.setRoomId(Integer.valueOf(room.getId()));
		json.setPath("/");
		json.setName(name);
		return client.createFoldersInFolder(json);
	}

	/** The intent the workspace list starts the workspace's folder list with, once it has listed (and stored) the workspaces. */
	public Intent roomIntent(WorkspaceInfoJson room) throws Exception {
		ValnoroUtils.updateWorkspacesInSingleton(app, account, true);
		return new Intent(app, FolderAndDocumentListActivity.class).putExtra("workspace", room.getId()).putExtra("title", room.getName())
				.putExtra("user_detail", client.getUserData()).putExtra("force_refresh", true);
	}

	/** Brings up the screen the intent starts. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The shown ones of these views of a screen stand each right under the one before, the first at the top. */
	public static void stacked(View screen, int... ids) {
		View above = null;
		for (int id : ids) {
			View view = screen.findViewById(id);
			if (view.isShown()) {
				assertEquals(screen.getResources().getResourceEntryName(id), above == null ? 0 : above.getBottom(), view.getTop());
				above = view;
			}
		}
	}

	/** Each of these fields of a screen is named, by its hint or by a label right above it, stands below the one before and, scrolled to,
	 * shows whole: a name and a field's id, then the next, in the order a user fills them. */
	public static void named(View screen, Object... namesAndIds) {
		View content = screen.findViewById(android.R.id.content);
		int below = 0;
		for (int i = 0; i < namesAndIds.length; i += 2) {
			TextView field = screen.findViewById((Integer) namesAndIds[i + 1]);
			String name = field.getHint() == null ? null : field.getHint().toString();
			ViewGroup parent = (ViewGroup) field.getParent();
			for (int j = 0; name == null && j < parent.getChildCount(); j++) {
				View label = parent.getChildAt(j);
				if (label instanceof TextView && !(label instanceof EditText || label instanceof Button) && label.isShown() && label.getBottom() == field.getTop()) {
					name = ((TextView) label).getText().toString();
				}
			}
			assertEquals(namesAndIds[i], name);
			int top = 0;
			for (View view = field; view != content; view = (View) view.getParent()) {
				top += view.getTop();
			}
			int high = field.getHeight();
			field.measure(View.MeasureSpec.makeMeasureSpec(field.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			field.requestRectangleOnScreen(new Rect(0, 0, field.getWidth(), high), true);
			int[] at = new int[2], box = new int[2];
			field.getLocationInWindow(at);
			content.getLocationInWindow(box);
			assertTrue(name + " at " + top + ", " + high + " of " + field.getMeasuredHeight() + " px high, shown at " + at[1], field.isShown() && top >= below
					&& high > 0 && high == field.getMeasuredHeight() && at[1] >= box[1] && at[1] + high <= box[1] + content.getHeight());
			below = top + high;
		}
	}

	/** The intent the drawer's Sent items starts the folder list with. */
	public Intent sentIntent() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		FolderAndDocumentListActivity.startActivity(from, ValnoroUtils.SENT_ID, null, null, "Sent items", null, null, client.getUserData(), true);
		return shadowOf(from).getNextStartedActivity();
	}

	/** What uploading a picked file needs of the system: the storage permission, a file picker and the upload service. */
	public void allowUploads() {
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
				.setType("*/*"), new ResolveInfo());
		// the upload service the manager binds to, as the system would start it
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
				Robolectric.buildService(UploadService.class).get().onBind(null));
	}

	/** A file in the device's downloads, as the file picker answers when it is picked. */
	public Intent picked(String name, byte[] content) throws Exception {
		File file = new File(app.getExternalFilesDir(null), "Download/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content);
		return new Intent().setData(FileProvider.getUriForFile(app, "com.valnoro.android.content.provider", file));
	}

	/** Another app on the device, which views content Uris of the MIME type (ACTION_VIEW resolves to it). */
	public void viewerApp(ComponentName viewer, String mimeType) throws Exception {
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("content");
		filter.addDataType(mimeType);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** The browser's part of the sign-in page the screen shows: load it, post its form as the seeded user, hand the redirect to the WebView's client. */
	public static void signInOnPage(WorkspaceServer server, OAuthActivity oauth) throws Exception {
		WebView web = oauth.findViewById(R.id.oAuthWebView);
		String page = await(() -> shadowOf(web).getLastLoadedUrl()); // loaded once the sign-in page's address is known
		assertTrue(page, page.startsWith(server.getUrl() + "/oauth/authorize?"));
		String html = new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8);
		StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(WorkspaceServer.SEED_EMAIL, "UTF-8") + "&password=" + WorkspaceServer.SEED_PASSWORD);
		for (String hidden : new String[] {"redirect_uri", "device", "client_id"}) {
			String value = html.replaceAll("(?s).*name=\"" + hidden + "\" value=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
			form.append('&').append(hidden).append('=').append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + "/oauth/authorize").openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(302, post.getResponseCode());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, post.getHeaderField("Location"));
	}

	/** Holds the server (each call takes its store's lock) until release is counted down (30 s at most); the holding thread. */
	public Thread holdServer(CountDownLatch release) throws Exception {
		CountDownLatch held = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (server.getStore()) {
				held.countDown();
				try {
					release.await(30, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		});
		holder.start();
		held.await();
		return holder;
	}

	/** Waits (5 s at most) until the app's background tasks have ended. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (int i = 0; i < 100 && pool.getActiveCount() > 0; i++) {
			Thread.sleep(50);
		}
	}

	/** The dialog shown last, once the main looper has run. */
	public static AlertDialog shown() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The types of the server's error answers that the app has caught and logged (WDLog logs under the tag "Exception"). */
	public static List<String> loggedServerErrors() {
		List<String> types = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Exception")) {
			if (item.throwable instanceof ValnoroSDKException) {
				types.add(((ValnoroSDKException) item.throwable).getErrorType());
			}
		}
		return types;
	}

	/** Runs the main looper, delayed posts included (background tasks run on their own threads), until the answer is there. */
	public static <T> T await(Callable<T> answer) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			T value = answer.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
