/*
 * Runs each test against a WorkspaceServer started in setUp and stopped in tearDown, and uses
 * await to pump the main looper until work posted from background tasks has produced a value. One
 * test drives the sign-in screens through to the OAuth screen, then uses the resulting account's
 * web client to create a folder, upload a one-chunk document, submit it and list it back. The
 * other tests open the OAuth screen in other ways: with a user name and password, with tokens of
 * an account already signed in, with a code the server refuses, and through the link the server
 * mails.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;

import com.valnoro.android.authenticator.ValnoRoAccountManager;
import com.valnoro.android.authenticator.ValnoRoAuthActivity;
import com.valnoro.android.authenticator.email.EmailAuthHelper;
import com.valnoro.android.authenticator.oauth.OAuthActivity;
import com.valnoro.android.common.ResultCode;
import com.valnoro.android.jobs.SignedIn;
import com.valnoro.android.sdk.R;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.android.utils.ValnoroSDKUtils;
import com.valnoro.android.watchdoxapi.impl.APIRequestFactory;
import com.valnoro.android.watchdoxapinew.ValnoRoApiClient;
import com.valnoro.android.watchdoxapinew.ValnoRoWebApiClientImpl;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Signs in through the app's sign-in screens against the server stand-in, doing the WebView's part
 * as a browser would, then works in the workspace with the signed-in account; and signs in with
 * the link the server mails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignInScreensTest {

	private WorkspaceServer server;

	@Before
	public void setUp() throws Exception {
		server = WorkspaceServer.start(0);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Runs the main looper until the answer is there (background tasks post their results to it). */
	private static <T> T await(Callable<T> answer) throws Exception {
		// Allows up to 400 rounds with a 50 ms sleep each, about 20 seconds, before timing out.
		// Each round first runs the tasks already posted to the main looper, and a null answer
		// means "not yet".
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = answer.call();
			if (value != null) {
				return value;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void signsInThroughScreensCreatesFolderUploadsAndListsBack() throws Exception {
		// setup() takes the activity through create, start and resume so that its views exist.
		ValnoRoAuthActivity auth = Robolectric.buildActivity(ValnoRoAuthActivity.class).setup().get();
		((EditText) auth.findViewById(R.id.siteEditText)).setText(server.getAddress());
		((EditText) auth.findViewById(R.id.userEmailEditText)).setText(WorkspaceServer.SEED_EMAIL);
		// The work started by the click finishes in the background, so the next started activity
		// only appears after the looper runs, which is why await is needed.
		auth.findViewById(R.id.authButton).performClick();
		Intent oauthIntent = await(() -> shadowOf(auth).getNextStartedActivity());
		assertEquals(OAuthActivity.class.getName(), oauthIntent.getComponent().getClassName());

		// The OAuth screen is built from the exact intent the sign-in screen started.
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, oauthIntent).setup().get();
		SignedIn.signInOnPage(server, oauth);

		Application app = RuntimeEnvironment.getApplication();
		// The account exists only once the token exchange has finished and posted its result.
		Account account = await(() -> ValnoRoAccountManager.getActiveAccount(app));
		// The session behind the stored token must belong to the seeded user.
		assertEquals(WorkspaceServer.SEED_EMAIL, ValnoRoAccountManager.getUserIdFromSession(ValnoRoAccountManager.getAuthToken(app, account)));

		ValnoRoApiClient client = ValnoRoComponentManager.getValnoRoApiManager(app, account).getWebOnlyApiClient();
		WorkspaceInfoJson room = (WorkspaceInfoJson) client.listRooms(false, false, false).getItems().get(0);
		CreateFolderJson newFolder = new CreateFolderJson();
		// The room id is a string parsed as an Integer, so a non-numeric id would throw
		// NumberFormatException.
		newFolder.setRoomId(Integer.valueOf(room.getId()));
		newFolder.setPath("/");
		newFolder.setName("Reports");
		FolderJson folder = client.createFoldersInFolder(newFolder);

		// One generated guid ties together the upload chunk, the completion call and the submit
		// below.
		String guid = client.generateGuid(room.getId()).getGuid();
		MultipartEntityBuilder chunk = MultipartEntityBuilder.create();
		// Browser-compatible mode; the names are sent as binary parts, start 0 marks the first and
		// only chunk, and the data part is octet-stream named plan.pdf.
		chunk.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		chunk.addBinaryBody("documentName", "plan.pdf".getBytes(StandardCharsets.UTF_8));
		chunk.addBinaryBody("fileName", "plan.pdf".getBytes(StandardCharsets.UTF_8));
		chunk.addTextBody("deviceType", "ANDROID_APP");
		chunk.addTextBody("start", "0");
		chunk.addBinaryBody("data", new ByteArrayInputStream("%PDF-1.4".getBytes(StandardCharsets.US_ASCII)), ContentType.APPLICATION_OCTET_STREAM, "plan.pdf");
		// execute runs the request and returns its result; the upload must report SUCCESS before
		// the upload is marked complete.
		assertEquals(ResultCode.SUCCESS, APIRequestFactory.uploadFileToWorkspace(account, guid, room.getId(), chunk, null).execute(app).getResultCode());
		assertTrue(client.documentUploadComplete(guid, room.getId()).isFullSuccess());
		SubmitDocumentVdrJson submit = new SubmitDocumentVdrJson();
		// Submits the uploaded guid into the folder just created.
		submit.setFolderId(folder.getId());
		submit.setDocumentGuid(guid);
		submit.setDocumentName("plan.pdf");
		assertNotNull(client.submitDocumentIfNew(room.getId(), submit).getDocument());

		ListDocumentsVdrJson list = new ListDocumentsVdrJson();
		// Default criteria list the top folder, where the new folder comes first; setting the
		// folder id then lists the inside of that folder.
		assertEquals("Reports", ((FolderJson) client.listDocuments(room.getId(), list).getItems().get(0)).getName());
		list.setFolderId(folder.getId());
		PagingItemListJson inFolder = client.listDocuments(room.getId(), list);
		assertEquals("plan.pdf", ((DocumentJson) inFolder.getItems().get(0)).getName());
	}

	/** With a user name and password (no SAML), the sign-in page is loaded with their Basic Authorization header, a single line. */
	@Test
	public void passwordSignInSendsABasicAuthorizationHeader() throws Exception {
		AuthenticationParametersJson params = new AuthenticationParametersJson();
		params.setAuthorizationUri(server.getUrl() + "/oauth/authorize");
		// Passes the seeded email as user name together with the password, which makes the screen
		// use password sign-in.
		Intent intent = OAuthActivity.getIntentForAddOAuthAccount(RuntimeEnvironment.getApplication(), WorkspaceServer.SEED_EMAIL, params, server.getUrl(),
				null, null, null, WorkspaceServer.SEED_EMAIL, WorkspaceServer.SEED_PASSWORD, false, false, false, false);
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		// Reads the activity's WebView from its declared field by reflection, so that its shadow
		// can be queried.
		java.lang.reflect.Field field = OAuthActivity.class.getDeclaredField("mWebView");
		field.setAccessible(true);
		WebView web = (WebView) field.get(oauth);
		// Waits until the WebView has been told to load a page with extra headers.
		Map<String, String> headers = await(() -> shadowOf(web).getLastAdditionalHttpHeaders());
		// The expected value is "Basic " followed by the Base64 of "email:password" in UTF-8. The
		// basic Base64 encoder inserts no line breaks, so the value is a single line.
		assertEquals("Basic " + Base64.getEncoder().encodeToString((WorkspaceServer.SEED_EMAIL + ":" + WorkspaceServer.SEED_PASSWORD).getBytes(StandardCharsets.UTF_8)),
				headers.get("Authorization"));
	}

	/** Signing in again by email for the account already signed in renews its tokens, and the screen (which shows no page) closes. */
	@Test
	public void emailSignInForTheSignedInAccountCloses() throws Exception {
		SignedIn s = new SignedIn(server, WorkspaceServer.SEED_EMAIL, WorkspaceServer.SEED_PASSWORD);
		android.accounts.AccountManager manager = android.accounts.AccountManager.get(s.app);
		// The intent carries the account's current token, its password used as refresh token, and
		// the server address, with emailOverOauth set to "true".
		Intent intent = new Intent(s.app, OAuthActivity.class).putExtra("emailOverOauth", "true")
				.putExtra("token", manager.peekAuthToken(s.account, "com.valnoro.android.authenticator")).putExtra("refreshToken", manager.getPassword(s.account))
				.putExtra("server_url", server.getUrl());
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, intent).setup().get();
		// The result is set during setup, so it can be checked without running the looper.
		assertEquals(OAuthActivity.OAUTH_ACTIVITY_RESULT_AUTHENTICATION_SUCCESS, shadowOf(oauth).getResultCode());
		assertTrue(oauth.isFinishing());
	}

	/** A code the server refuses gets an answer with no tokens, and the sign-in ends with the server error shown. */
	@Test
	public void aRefusedCodeEndsTheSignInWithTheServerError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Points the code exchange at the server's token endpoint. commit writes synchronously, so
		// the values are there before the activity starts.
		ValnoroSDKUtils.getSharedPreferences(app).edit().putString("lastTokenUri", server.getUrl() + "/api/3.0/oauth/token")
				.putString("lastServerUri", server.getUrl()).commit();
		// The intent carries only the code "c0".
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, new Intent(app, OAuthActivity.class).putExtra("code", "c0")).setup().get();
		// Returns the activity once it is finishing; while it is not, null keeps the loop waiting.
		await(() -> oauth.isFinishing() ? oauth : null);
		assertEquals(app.getString(R.string.authentication_server_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signsInWithTheEmailedLink() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(ResultCode.SUCCESS, EmailAuthHelper.requestDeviceAuthorizationUsingLink(app, WorkspaceServer.SEED_EMAIL, server.getUrl(), null, null));
		String mail = server.getStore().mails.get(server.getStore().mails.size() - 1).s("body");
		HttpURLConnection link = (HttpURLConnection) new URL(mail.substring(mail.indexOf("https://"))).openConnection();
		// Redirects are not followed, so that the 302 Location, the link meant for the app, can be
		// passed to handleValidationLink.
		link.setInstanceFollowRedirects(false);
		assertEquals(302, link.getResponseCode());
		Account account = EmailAuthHelper.handleValidationLink(app, Uri.parse(link.getHeaderField("Location")));
		assertNotNull(account);
		// The account's password serves as the refresh token for making a new session id, which
		// then becomes the client's token.
		String ssid = EmailAuthHelper.generateSession(app, WorkspaceServer.SEED_EMAIL, app.getSystemService(android.accounts.AccountManager.class).getPassword(account), server.getUrl());
		// The client is built directly from the session id rather than taken from the component
		// manager.
		ValnoRoApiClient client = new ValnoRoWebApiClientImpl(ssid, server.getUrl() + "/api", "test", false);
		assertEquals(WorkspaceServer.SEED_NAME, ((WorkspaceInfoJson) client.listRooms(false, false, false).getItems().get(0)).getName());
	}
}
