/*
 * Runs the app's sign-in and workspace calls end to end against a WorkspaceServer that is started
 * anew for each test, with port argument 0. setUp points APIRunner at the server's /api path and
 * builds the redirect URI used by signInPage and open. signIn trades the code from that redirect
 * for tokens and keeps the access token in the token field. uploadChunk sends that field as its
 * bearer header, so signIn must run before any upload. The tests cover folder creation, chunked
 * upload and download, refusal of a wrong password or unknown token, and the licence, unsealing
 * and permission-request flows.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.valnoro.android.model.UserLicense;
import com.valnoro.android.sealer.LicenseParser;
import com.valnoro.android.sealer.Unsealer;
import com.valnoro.android.watchdoxapinew.ValnoRoWebApiClientImpl;
import com.valnoro.api.sdk.APIHttpMethod;
import com.valnoro.api.sdk.APIRunner;
import com.valnoro.api.sdk.Util;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.ValnoroSDKTokenExpiredException;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.api.sdk.json.AddDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.AuthenticationParametersJson;
import com.valnoro.api.sdk.json.CreateFolderJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.GetOrRefreshAccessTokenResponseJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.ResolveActionForDocumentPermissionRequestJson;
import com.valnoro.api.sdk.json.SubmitDocumentVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Drives the server stand-in over HTTPS the way the app does: the sign-in page and code exchange,
 * then the workspace calls through the app's web client and APIRunner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WorkspaceServerTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test works against its own server
	 * instance.
	 */
	private WorkspaceServer server;
	/**
	 * The sign-in GET, the form post, the code exchange and the assertion in signIn must all name
	 * this same redirect URI; it is built from the server's address in setUp.
	 */
	private String redirect;
	/**
	 * Access token plus a device_code suffix, set by signIn and read by uploadChunk; it stays null
	 * until signIn runs.
	 */
	private String token;

	@Before
	public void setUp() throws Exception {
		server = WorkspaceServer.start(0);
		// The API address is set through a static call, so it is pointed at this test's server
		// before any request is sent.
		APIRunner.setApiAddress(server.getUrl() + "/api");
		APIRunner.setUserAgent("test");
		redirect = "valnoro://" + server.getAddress() + "/android/oauth/redirect";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Posts the sign-in form as a browser would and returns the redirect it answers with. */
	private String signInPage(AuthenticationParametersJson params, String password) throws Exception {
		String query = "?response_type=code&client_id=com.valnoro.android&redirect_uri=" + WorkspaceServer.encode(redirect) + "&device=dev1";
		String page = new String(open(params.getAuthorizationUri() + query, null).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Checks that the GET served the sign-in form before the form is posted.
		assertTrue(page.contains("name=\"redirect_uri\""));
		HttpURLConnection post = open(params.getAuthorizationUri(), "redirect_uri=" + WorkspaceServer.encode(redirect)
				+ "&device=dev1&client_id=com.valnoro.android&email=" + WorkspaceServer.encode(WorkspaceServer.SEED_EMAIL) + "&password=" + password);
		// Redirects are not followed (see open), so a good sign-in shows as a 302 whose Location
		// carries the code. Any other status, as with a wrong password, gives null.
		return post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
	}

	private HttpURLConnection open(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Turned off so the 302 from the sign-in post can be read instead of being followed to the
		// app's custom-scheme redirect.
		c.setInstanceFollowRedirects(false);
		// A null form makes a plain GET. Otherwise setDoOutput turns the request into a POST, and
		// writing the URL-encoded body opens the connection.
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		return c;
	}

	private String signIn() throws Exception {
		// Asked anonymously, since no token exists yet; the answer supplies the authorization and
		// access-token URIs used below.
		AuthenticationParametersJson params = APIRunner.sendAPIRequest(AuthenticationParametersJson.class, APIHttpMethod.GET,
				"/authentication/parameters", null, null, APIRunner.ANNONYMOUS_SSID_FLAG, null, "3.0");
		assertTrue(params.isIsOauth());
		String location = signInPage(params, WorkspaceServer.SEED_PASSWORD);
		assertTrue(location, location.startsWith(redirect + "?code="));
		// Takes everything after the first "code="; for example, a Location of redirect?code=abc
		// gives abc.
		String code = location.substring(location.indexOf("code=") + 5);
		GetOrRefreshAccessTokenResponseJson tokens = APIRunner.sendAPIRequest(GetOrRefreshAccessTokenResponseJson.class, APIHttpMethod.GET,
				params.getAccessTokenUri() + "?redirect_uri=" + WorkspaceServer.encode(redirect) + "&grant_type=authorization_code&code=" + code
						+ "&client_secret=s&device=dev1&client_id=com.valnoro.android", null, null, APIRunner.ANNONYMOUS_SSID_FLAG, null, "3.0");
		assertNotNull(tokens.getRefresh_token());
		// The device_code suffix is appended before the token is handed to the web client and used
		// as the upload bearer.
		token = tokens.getAccess_token() + ",device_code=ABC";
		return token;
	}

	@Test
	public void signsInCreatesFolderUploadsAndListsThemBack() throws Exception {
		ValnoRoWebApiClientImpl client = new ValnoRoWebApiClientImpl(signIn(), server.getUrl() + "/api", "test", false);
		// The first listed room is taken to be the seeded workspace.
		WorkspaceInfoJson room = (WorkspaceInfoJson) client.listRooms(false, false, false).getItems().get(0);
		assertEquals(WorkspaceServer.SEED_NAME, room.getName());

		CreateFolderJson newFolder = new CreateFolderJson();
		newFolder.setRoomId(Integer.valueOf(room.getId()));
		newFolder.setPath("/");
		newFolder.setName("Reports");
		FolderJson folder = client.createFoldersInFolder(newFolder);
		assertEquals("/Reports", folder.getFullPath());

		// The 300 KiB body goes up as two chunks: 204800 bytes with start 0, then the remaining
		// 102400 bytes with start 204800.
		byte[] content = new byte[300 * 1024];
		Arrays.fill(content, (byte) 'x');
		String guid = client.generateGuid(room.getId()).getGuid();
		String uploadUrl = server.getUrl() + "/api/3.0/rooms/" + room.getId() + "/documents/" + guid + "/upload";
		assertTrue(uploadChunk(uploadUrl, "plan.pdf", Arrays.copyOfRange(content, 0, 200 * 1024), 0).startsWith("success"));
		// Between the two chunks, the chunk status must report the first chunk's 204800 bytes.
		assertEquals(200 * 1024, (long) client.getDocumentChunksStatus(guid).getChunks().get(0).getSize());
		uploadChunk(uploadUrl, "plan.pdf", Arrays.copyOfRange(content, 200 * 1024, content.length), 200 * 1024);
		// Completion is marked only after both chunks are sent; submitting then files the upload
		// under the Reports folder.
		assertTrue(client.documentUploadComplete(guid, room.getId()).isFullSuccess());
		SubmitDocumentVdrJson submit = new SubmitDocumentVdrJson();
		submit.setFolderId(folder.getId());
		submit.setDocumentGuid(guid);
		submit.setDocumentName("plan.pdf");
		assertEquals(guid, client.submitDocumentIfNew(room.getId(), submit).getDocument().getGuid());

		ListDocumentsVdrJson list = new ListDocumentsVdrJson();
		PagingItemListJson root = client.listDocuments(room.getId(), list);
		// The root listing starts with the new folder, and listing again with that folder's id
		// returns the document.
		assertEquals("Reports", ((FolderJson) root.getItems().get(0)).getName());
		list.setFolderId(folder.getId());
		DocumentJson doc = (DocumentJson) client.listDocuments(room.getId(), list).getItems().get(0);
		assertEquals("plan.pdf", doc.getName());
		InputStream original = client.downloadOriginalFile(guid);
		ByteArrayOutputStream back = new ByteArrayOutputStream();
		// The downloaded original must equal all 307200 bytes, which shows the two chunks were
		// joined in order.
		original.transferTo(back);
		assertTrue(Arrays.equals(content, back.toByteArray()));
	}

	/**
	 * Posts one chunk as a multipart form, where start is the chunk's byte offset in the whole
	 * file, and returns the response body as text (the first chunk's reply starts with "success").
	 */
	private String uploadChunk(String url, String name, byte[] data, long start) throws Exception {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		builder.addBinaryBody("documentName", name.getBytes("UTF-8"));
		builder.addBinaryBody("fileName", name.getBytes("UTF-8"));
		builder.addTextBody("deviceType", "ANDROID_APP");
		builder.addTextBody("start", String.valueOf(start));
		builder.addBinaryBody("data", new ByteArrayInputStream(data), ContentType.APPLICATION_OCTET_STREAM, name);
		HttpPost post = new HttpPost(url);
		post.setEntity(builder.build());
		post.setHeader("Authorization", "Bearer " + token);
		HttpResponse response = Util.initHttpClient(false, false).execute(post);
		return EntityUtils.toString(response.getEntity());
	}

	@Test
	public void refusesWrongPasswordAndUnknownToken() throws Exception {
		AuthenticationParametersJson params = APIRunner.sendAPIRequest(AuthenticationParametersJson.class, APIHttpMethod.GET,
				"/authentication/parameters", null, null, APIRunner.ANNONYMOUS_SSID_FLAG, null, "3.0");
		// A wrong password brings no 302, so signInPage returns null.
		assertEquals(null, signInPage(params, "wrong"));
		try {
			// An unknown token must make listRooms throw ValnoroSDKTokenExpiredException; fail is
			// reached only if nothing is thrown.
			new ValnoRoWebApiClientImpl("nope", server.getUrl() + "/api", "test", false).listRooms(false, false, false);
			fail();
		} catch (ValnoroSDKTokenExpiredException expected) {
		}
	}

	@Test
	public void opensSealedPdfWithLicenceAndGrantsItOnlyThroughARequest() throws Exception {
		ValnoRoWebApiClientImpl owner = new ValnoRoWebApiClientImpl(signIn(), server.getUrl() + "/api", "test", false);
		String roomId = ((WorkspaceInfoJson) owner.listRooms(false, false, false).getItems().get(0)).getId();
		String guid = owner.generateGuid(roomId).getGuid();
		// A single chunk at offset 0 holding the 8-byte PDF header.
		uploadChunk(server.getUrl() + "/api/3.0/rooms/" + roomId + "/documents/" + guid + "/upload", "a.pdf", "%PDF-1.4".getBytes(), 0);
		owner.documentUploadComplete(guid, roomId);
		SubmitDocumentVdrJson submit = new SubmitDocumentVdrJson();
		submit.setDocumentGuid(guid);
		submit.setDocumentName("a.pdf");
		owner.submitDocumentIfNew(roomId, submit);
		// The user's private key arrives as Base64-encoded PKCS#8 and is needed to parse the
		// licence.
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
				Base64.getDecoder().decode(owner.getUserKeys(null, "example.com", "user").getUserKeys().getPrivateKey())));
		// The licence must mark the caller as owner, and its content key decrypts the sealed
		// download below.
		UserLicense license = new LicenseParser().parseLicense(owner.acquireLicense(guid, 0).getLicense(), key);
		assertTrue(license.isOwner());
		File sealed = File.createTempFile("sealed", ".pdf");
		try (InputStream in = owner.downloadProtectedPdfForAndroid(guid)) {
			Files.copy(in, sealed.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (RandomAccessFile file = new RandomAccessFile(sealed, "r")) {
			Unsealer unsealer = new Unsealer();
			// The block cipher mode is read from the sealed file's own document info before
			// unsealing from offset 0; the plaintext must match the uploaded bytes.
			InputStream plain = unsealer.getInputStream(file, license.getContentKey(), 0, unsealer.extractDocumentInfo(file).getBlockCipherMode());
			assertEquals("%PDF-1.4", new String(plain.readAllBytes(), StandardCharsets.US_ASCII));
		}

		server.getStore().addUser("other@example.com", "Other", "pw");
		// The second user is added straight into the store, and server.api.issue gives them a
		// token without going through the sign-in flow.
		ValnoRoWebApiClientImpl other = new ValnoRoWebApiClientImpl(server.api.issue("other@example.com", "dev2"), server.getUrl() + "/api", "test", false);
		try {
			// With no permission yet, the second user's licence request must fail with error code
			// 271.
			other.acquireLicense(guid, 0);
			fail();
		} catch (ValnoroSDKException e) {
			assertEquals(271, (int) e.getErrorCode());
		}

		// a permission request, once the owner approves it, opens the document to the requester
		AddDocumentPermissionRequestJson request = new AddDocumentPermissionRequestJson();
		request.setDocUUID(guid);
		request.setRequestType(PermissionRequestTypeExternalInterface.VIEW);
		other.addDocumentPermissionRequest(request, false);
		// The request is filed as the second user, so the owner must see exactly one pending
		// request.
		assertEquals(1, owner.listDocumentsPermissionRequests(null, false, false).getItems().size());
		ResolveActionForDocumentPermissionRequestJson resolve = new ResolveActionForDocumentPermissionRequestJson();
		resolve.setDocUUID(guid);
		resolve.setAction(PermissionRequestAdminAction.APPROVE);
		owner.resolveActionForDocumentPermissionRequest(resolve);
		// After approval, the second user's licence must list exactly these permissions, in this
		// order.
		assertTrue(other.acquireLicense(guid, 0).getLicense().contains("<permissions>NO_WATERMARK,PRINT,VIEW</permissions>"));
		try {
			// Resolving the same request a second time must fail with error code 288.
			owner.resolveActionForDocumentPermissionRequest(resolve);
			fail();
		} catch (ValnoroSDKException e) {
			assertEquals(288, (int) e.getErrorCode());
		}
	}
}
