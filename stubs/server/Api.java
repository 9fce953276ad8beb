// Stands in for the workspace server's request handling: the sign-in pages and every /api/3.0 call
// the app makes, each doing its work on the Store (part of WorkspaceServer).
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.*;
import com.valnoro.connectors.common.BaseJson;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import server.Store.Doc;
import server.Store.Folder;
import server.Store.Item;
import server.Store.Room;
import server.Store.Upload;
import server.Store.User;
import server.Store.Version;

class Api {

	/** An error answer: the app's "messages" envelope with the given code. */
	static class Fail extends RuntimeException {
		final int status;
		final String action;
		final int code;

		Fail(int status, String action, String text, int code) {
			super(text);
			this.status = status;
			this.action = action;
			this.code = code;
		}
	}

	/** A 302 answer. */
	static class Redirect {
		final String location;

		Redirect(String location) {
			this.location = location;
		}
	}

	/** One request: method, path segments after /api/3.0, query, body and the signed-in user. */
	static class Call {
		String method;
		String[] seg;
		Map<String, String> q;
		byte[] body;
		String contentType;
		User user;
		String token;
		String device;

		String s(int i) {
			return i < seg.length ? seg[i] : "";
		}

		JsonNode in(Class<?> type) {
			return WorkspaceServer.tree(body, type);
		}

		String me() {
			return user.email;
		}
	}

	private static final long TOKEN_SECONDS = 3600;
	/** The organization's permission templates and what each allows. */
	private static final Map<String, String> TEMPLATES = new LinkedHashMap<String, String>();
	static {
		TEMPLATES.put("FULL_ACCESS", "canCopy canDownloadOriginal canDownloadProtected canEdit canPrint programmaticAccess");
		TEMPLATES.put("CONTROLLED_FULL", "canCopy canDownloadProtected canEdit canPrint");
		TEMPLATES.put("CONTROLLED_PRINT_EDIT", "canDownloadProtected canEdit canPrint");
		TEMPLATES.put("CONTROLLED_EDIT", "canDownloadProtected canEdit");
		TEMPLATES.put("CONTROLLED_PRINT", "canDownloadProtected canPrint");
		TEMPLATES.put("CONTROLLED", "canDownloadProtected");
		TEMPLATES.put("PRINT", "canPrint");
		TEMPLATES.put("ONLINE_VIEW", "");
		TEMPLATES.put("SPOTLIGHT_VIEW", "spotlight");
	}
	/** What the activity log reads after the user's address for each action it records. */
	private static final Map<String, String> ACTIVITIES = new LinkedHashMap<String, String>();
	static {
		ACTIVITIES.put("VIEW", "has viewed");
		ACTIVITIES.put("DOWNLOAD", "has downloaded");
		ACTIVITIES.put("UPLOAD", "has uploaded");
		ACTIVITIES.put("NEW_VERSION", "has uploaded a new version");
		ACTIVITIES.put("SEND", "has sent");
		ACTIVITIES.put("COMMENT", "has commented");
		ACTIVITIES.put("RENAME", "has renamed");
		ACTIVITIES.put("DELETE", "has deleted");
		ACTIVITIES.put("READ_CONFIRMATION", "has read and acknowledged");
		ACTIVITIES.put("OPENED_ON_EXTENAL_APP", "has opened in another app");
		ACTIVITIES.put("CREATED_ANNOTATED_VERSION", "has created an annotated version");
		ACTIVITIES.put("UPDATED_ANNOTATED_VERSION", "has updated an annotated version");
	}
	private static final Set<String> ANONYMOUS = new HashSet<String>(Arrays.asList("systemProperties", "authentication",
			"devices", "sessions", "oauth", "users/accountCreationStatus", "urls"));
	private final WorkspaceServer server;
	private final Store store;
	private final Map<String, String> creations = new LinkedHashMap<String, String>();
	/** The uuids of the copy/exchange/async transactions, each done when it is answered. */
	private final Set<String> transactions = ConcurrentHashMap.newKeySet();

	Api(WorkspaceServer server) {
		this.server = server;
		this.store = server.store;
	}

	void handle(HttpExchange ex) {
		Object answer;
		int status = 200;
		try {
			Call c = new Call();
			c.method = ex.getRequestMethod();
			c.q = WorkspaceServer.query(ex.getRequestURI().getRawQuery());
			c.body = WorkspaceServer.read(ex);
			c.contentType = ex.getRequestHeaders().getFirst("Content-Type");
			c.device = ex.getRequestHeaders().getFirst("User-Agent");
			String path = ex.getRequestURI().getRawPath();
			if (c.contentType != null && c.contentType.startsWith("application/x-www-form-urlencoded")) {
				c.q.putAll(WorkspaceServer.query(new String(c.body, StandardCharsets.UTF_8)));
			}
			if (path.startsWith("/api/3.0/")) {
				List<String> seg = new ArrayList<String>();
				for (String s : path.substring(9).split("/")) {
					seg.add(WorkspaceServer.decode(s));
				}
				c.seg = seg.toArray(new String[0]);
				if (!ANONYMOUS.contains(c.s(0)) && !ANONYMOUS.contains(c.s(0) + "/" + c.s(1))) {
					authenticate(c, ex.getRequestHeaders().getFirst("Authorization"));
				}
				synchronized (store) {
					answer = api(c);
				}
			} else {
				synchronized (store) {
					answer = page(c, path);
				}
			}
		} catch (Fail f) {
			status = f.status;
			Map<String, Object> body = new LinkedHashMap<String, Object>();
			body.put("messages", Collections.singletonList(new Item("action", f.action, "text", f.getMessage(), "code", f.code)));
			body.put("severity", "ERROR");
			if (f.status == 401) {
				body.put("error", "invalid_token");
			} else if ("INVALID_GRANT".equals(f.action)) {
				body.put("error", "invalid_grant");
			}
			answer = body;
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = new Item("messages", Collections.singletonList(new Item("action", "UNEXPECTED_ERROR", "text", String.valueOf(e), "code", 125)),
					"severity", "ERROR");
		}
		try {
			byte[] out;
			String type = "application/json;charset=UTF-8";
			if (answer instanceof Redirect) {
				ex.getResponseHeaders().set("Location", ((Redirect) answer).location);
				status = 302;
				out = new byte[0];
			} else if (answer instanceof byte[]) {
				type = "application/octet-stream";
				out = (byte[]) answer;
			} else if (answer instanceof String) {
				String text = (String) answer;
				type = text.startsWith("<!DOCTYPE html>") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8";
				out = text.getBytes(StandardCharsets.UTF_8);
			} else {
				out = WorkspaceServer.json(answer).getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private void authenticate(Call c, String header) {
		String token = header == null ? null : header.replaceFirst("^(?i)(Bearer|oauth2) ", "");
		if (token != null && token.contains(",device_code=")) {
			token = token.substring(0, token.indexOf(",device_code="));
		}
		Store.Token t = token == null ? null : store.tokens.get(token);
		if (t == null || t.expires < System.currentTimeMillis() / 1000) {
			throw new Fail(401, "INVALID_TOKEN", "Token validation failed", 104);
		}
		c.user = store.user(t.email);
		c.token = token;
	}

	String issue(String email, String device) {
		long expires = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
		String token = "at" + Store.hex(16) + "&user=" + email + "&expires=" + expires + "&session=" + Store.hex(4);
		store.tokens.put(token, new Store.Token(email, device, expires));
		return token;
	}

	/** A new access token for the grant; a code grant also gets a refresh token, which stays valid until logout. */
	private Map<String, Object> tokenAnswer(Store.Token grant, String refresh) {
		if (refresh == null) {
			refresh = "rt" + Store.hex(24);
			store.refreshTokens.put(refresh, grant);
		}
		return new Item("access_token", issue(grant.email, grant.device), "refresh_token", refresh, "expires_in", TOKEN_SECONDS);
	}

	/* ---------------- the pages a browser sees ---------------- */

	private Object page(Call c, String path) {
		String base = server.getUrl();
		switch (path) {
			case "/oauth/authorize":
			case "/oauth/createAccount": {
				boolean create = path.endsWith("createAccount");
				if (c.method.equals("POST")) {
					String email = c.q.getOrDefault("email", "").trim().toLowerCase();
					User user = store.user(email);
					if (create && user == null && !email.isEmpty() && !c.q.getOrDefault("password", "").isEmpty()) {
						user = store.addUser(email, c.q.getOrDefault("name", email), c.q.get("password"));
					}
					if (user != null && user.password.equals(c.q.get("password"))) {
						String code = "c" + Store.hex(12);
						store.codes.put(code, new Store.Token(user.email, c.q.get("device"), 0));
						return new Redirect(c.q.get("redirect_uri") + "?code=" + code);
					}
					return form(c, path, create, "Wrong email address or password.");
				}
				return form(c, path, create, null);
			}
			case "/oauth/logout":
				for (Iterator<Store.Token> it = store.tokens.values().iterator(); it.hasNext(); ) {
					if (String.valueOf(it.next().device).equals(c.q.get("device"))) {
						it.remove();
					}
				}
				store.refreshTokens.values().removeIf(t -> String.valueOf(t.device).equals(c.q.get("device")));
				return "OK";
			case "/ngdox/auth/android": {
				Store.Device device = store.devices.get(c.q.getOrDefault("device", ""));
				if (device == null) {
					throw new Fail(404, "DEVICE_NOT_FOUND", "Unknown sign-in link", 300);
				}
				device.authorized = true;
				return new Redirect("valnoro://" + server.getAddress() + "/androidauth/" + device.id);
			}
			case "/mail": {
				StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><body><h1>Mail</h1>");
				for (Item mail : store.mails) {
					if (c.q.get("email") == null || c.q.get("email").equalsIgnoreCase(mail.s("to"))) {
						sb.append("<div><b>").append(html(mail.s("to"))).append(": ").append(html(mail.s("subject"))).append("</b><p>")
								.append(html(mail.s("body")).replaceAll("(https://\\S+)", "<a href=\"$1\">$1</a>")).append("</p></div>");
					}
				}
				return sb.append("</body></html>").toString();
			}
			default:
				throw new Fail(404, "NOT_FOUND", "No page " + path + " (base " + base + ")", 125);
		}
	}

	private String form(Call c, String path, boolean create, String error) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><body><h1>").append(create ? "Create account" : "Sign in").append("</h1>");
		if (error != null) {
			sb.append("<p class=\"error\">").append(error).append("</p>");
		}
		sb.append("<form method=\"post\" action=\"").append(path).append("\">");
		for (String hidden : new String[] {"redirect_uri", "device", "client_id"}) {
			if (c.q.get(hidden) != null) {
				sb.append("<input type=\"hidden\" name=\"").append(hidden).append("\" value=\"").append(html(c.q.get(hidden))).append("\">");
			}
		}
		if (create) {
			sb.append("<input type=\"text\" name=\"name\" placeholder=\"Full name\">");
		}
		sb.append("<input type=\"email\" name=\"email\" value=\"").append(html(c.q.getOrDefault("email", ""))).append("\">")
				.append("<input type=\"password\" name=\"password\">")
				.append("<input type=\"submit\" value=\"").append(create ? "Create" : "Sign in").append("\"></form></body></html>");
		return sb.toString();
	}

	private static String html(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private void mail(String to, String subject, String body) {
		store.mails.add(new Item("to", to, "subject", subject, "body", body, "date", new Date()));
	}

	/**
	 * Mails an invitation with a link to a place on this server and keeps it as a message for
	 * getInviteMessages; an address without an account gets an account creation id ("cag") on the
	 * link, which accountCreationStatus answers for.
	 */
	private void mail(String to, String subject, String body, String place) {
		String cag = "";
		if (store.user(to) == null) {
			cag = "?cag=" + UUID.randomUUID();
			creations.put(cag.substring(5), to.toLowerCase());
		}
		String link = server.getUrl() + "/ngdox/" + cag + place;
		mail(to, subject, body + "\n" + link);
		store.messages.add(new Item("uuid", UUID.randomUUID().toString(), "to", to.toLowerCase(), "subject", subject, "message", body,
				"link", link, "objectType", place.startsWith("#/workspaces") ? "WORKSPACE" : "DOCUMENT",
				"workspaceUuid", place.startsWith("#/workspaces/") ? store.rooms.get(place.substring(13)).uuid : null));
	}

	/* ---------------- /api/3.0 ---------------- */

	private Object api(Call c) throws Exception {
		String area = c.s(0);
		String last = c.seg[c.seg.length - 1];
		if ((area.equals("transient") || area.equals("imanage")) && (last.equals("listLastResolved") || last.equals("list") && c.s(c.seg.length - 2).equals("requests"))) {
			return list(new ArrayList<BaseJson>()); // requests (add) name only this server's documents and folders: none pending or resolved in external repositories
		}
		Object onRepository = area.equals("transient") ? repositoryCall(c) : null;
		if (onRepository != null) {
			return onRepository;
		}
		switch (area) {
			case "systemProperties":
				return WorkspaceServer.bean(SystemPropertiesJson.class, "serverVersion", "8.0.0", "serverRevision", 1, "isAppliance", false);
			case "authentication":
				return authentication(c);
			case "oauth":
				return oauthToken(c);
			case "devices": {
				JsonNode in = c.in(DeviceOperationAuthJson.class);
				String email = text(in, "email");
				if (email == null || store.user(email) == null) {
					throw new Fail(404, "USER_IS_NOT_PROVISIONED", "Unknown user " + email, 128);
				}
				Store.Device device = new Store.Device(email.toLowerCase());
				store.devices.put(device.id, device);
				if ("ANDROID_EMAIL_AUTH".equals(text(in, "deviceOperation"))) {
					mail(device.email, "Your sign-in code", "Enter this code in the app: " + device.pin);
				} else {
					mail(device.email, "Sign in to your workspaces", "Open this link on your device: " + server.getUrl() + "/ngdox/auth/android?device=" + device.id);
				}
				return WorkspaceServer.bean(NewDeviceJson.class, "device", device.id, "webappSyncUrl", server.getUrl());
			}
			case "sessions": {
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				Store.Device device = store.devices.get(in.path("device").asText(""));
				if (device == null || !device.authorized) {
					throw new Fail(403, "DEVICE_NOT_AUTHORIZED", "The device is not authorized", 104);
				}
				return new Item("ssid", issue(device.email, device.id));
			}
			case "urls":
				return WorkspaceServer.bean(UrlJson.class, "url", text(c.in(UrlJson.class), "url"));
			case "users":
				return users(c, last);
			case "rooms":
			case "folders":
				return rooms(c, last);
			case "documents":
			case "folder":
				return documents(c, last);
			case "comments":
				return comments(c, last, null);
			case "notifications":
				return notifications(c, last);
			case "organizations":
				return organizations(c, last);
			case "search":
				return search(c, c.in(c.s(1).equals("searchAdvanced") ? SearchRequestJson.class : AutocompleteRequestJson.class));
			case "transactions":
				if (!transactions.contains(c.s(1))) {
					throw new Fail(404, "NOT_FOUND", "No transaction " + c.s(1), 125);
				}
				return WorkspaceServer.bean(TransactionStatusJson.class, "transactionUUID", c.s(1), "status", "SUCCESS");
			case "connectors":
				if (last.startsWith("listExternal")) {
					return list(repositories(c, last));
				}
				if (last.endsWith("SharedWithMe")) {
					return sharedWithMe(c, last);
				}
				throw new Fail(400, "TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED", "No external repositories on this server", 10601);
			case "transient":
			case "imanage":
				throw new Fail(400, "TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED", "No external repositories on this server", 10601);
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call " + String.join("/", c.seg), 125);
		}
	}

	private Object authentication(Call c) {
		String base = server.getUrl();
		switch (c.s(1)) {
			case "parameters":
				return WorkspaceServer.bean(AuthenticationParametersJson.class, "authorizationUri", base + "/oauth/authorize",
						"accessTokenUri", base + "/api/3.0/oauth/token", "createAccountUri", base + "/oauth/createAccount",
						"logoutUri", base + "/oauth/logout", "authenticationMethod", "USER_PASSWORD", "isOauth", true, "supportsAdSso", false);
			case "email": {
				JsonNode in = c.in(EmailAuthenticationValidateLoginJson.class);
				Store.Device device = store.devices.get(in.path("deviceId").asText(""));
				if (device == null || !device.email.equalsIgnoreCase(text(in, "email")) || !device.pin.equals(text(in, "pinCode"))) {
					throw new Fail(400, "USER_DEVICE_PIN_CODE_INVALID", "Wrong code", 216);
				}
				device.authorized = true;
				String code = "c" + Store.hex(12);
				store.codes.put(code, new Store.Token(device.email, device.id, 0));
				return WorkspaceServer.bean(EmailAuthenticationValidateLoginResponseJson.class, "code", code);
			}
			case "goodToken": {
				String[] parts = text(c.in(CreateValnoroTokenFromGoodTokenRequestJson.class), "goodToken").split(":");
				if (parts.length != 3 || !parts[0].equals("gdtoken") || !parts[2].matches("[0-9a-f]{32}") || store.user(parts[1]) == null) {
					throw new Fail(401, "INVALID_TOKEN", "Container token validation failed", 104);
				}
				return WorkspaceServer.bean(CreateValnoroTokenFromGoodTokenResponseJson.class, "token", issue(parts[1].toLowerCase(), "container"));
			}
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	/** The code and refresh-token exchange, from query parameters or a GetOrRefreshAccessTokenJson body. */
	private Object oauthToken(Call c) {
		Map<String, String> p = new LinkedHashMap<String, String>(c.q);
		if (c.body.length > 0 && c.body[0] == '{') {
			JsonNode in = c.in(GetOrRefreshAccessTokenJson.class);
			p.put("grant_type", text(in, "grantType"));
			p.put("code", text(in, "code"));
			p.put("refresh_token", text(in, "refreshToken"));
		}
		boolean refresh = "refresh_token".equals(p.get("grant_type"));
		Store.Token grant = refresh ? store.refreshTokens.get(String.valueOf(p.get("refresh_token"))) : store.codes.remove(String.valueOf(p.get("code")));
		if (grant == null) {
			throw new Fail(400, "INVALID_GRANT", "invalid_grant", 104);
		}
		return WorkspaceServer.bean(GetOrRefreshAccessTokenResponseJson.class, tokenAnswer(grant, refresh ? p.get("refresh_token") : null));
	}

	private Object users(Call c, String last) throws Exception {
		if (c.s(1).equals("accountCreationStatus")) {
			String guid = text(c.in(AccountCreationStatusRequestJson.class), "usernamePasswordAccountCreationGuid");
			return WorkspaceServer.bean(AccountCreationStatusResponseJson.class, "userPasswordRegisteredAccount", store.user(creations.get(guid)) != null);
		}
		switch (last) {
			case "getUserData": {
				// the organization's settings; the query flags pick the parts (all when none is given)
				Item data = new Item("email", c.me(), "fullName", c.user.name, "orgCapabilities",
						Arrays.asList("CREATE_ROOM_VDR", "POST_DOC_SDS", "MOBILE_EDITING", "EDIT_APP_MAY_USE_MS_OFFICE"));
				if (!"false".equals(c.q.get("abilities"))) {
					data.put("abilities", new Item("enableComments", true, "enableReadConfirmation", true, "sendFlavor", true, "pinRequired", false,
							"exchangesPolicy", new Item("enableReadConfirmation", true, "enableSimpleSharing", true, "useAutoComplete", true),
							"workspacesPolicy", new Item("enableReadConfirmation", true, "useAutoComplete", true, "allowPrintingToPdf", true,
									"allowEditDescription", true, "logAccessActionsToFiles", true, "allowNonControllableFileTypes", store.allowNonControllableFileTypes)));
				}
				if (!"false".equals(c.q.get("exchangePolicy"))) {
					data.put("defaultExchangePermissions", organizations(c, "list"));
				}
				if (!"false".equals(c.q.get("organizationPolicy"))) {
					data.put("organizationPolicyJson", new Item("allowDownloadOriginal", true, "allowDownloadProtected", true, "enableComments", true,
							"commentsDefaultValue", true, "allowLockingDocuments", true, "allowMobileAndroid", true, "useAutoComplete", true,
							"autoCompleteAllowToAll", true, "forcePinWorkspaces", false, "licenseHoursValid", 24, "allowOpenOriginalsInOtherApps", true,
							"allowOpenUnsupportedInOtherApps", true,
							"isAllowedToShareDocumentsWithUsersManually", true, "isAllowedToShareDocumentsWithWorkspaceAdmins", true,
							"isAllowedToShareDocumentsWithSelectedGroups", true, "isAllowedToShareDocumentsWithAllWorkspaceGroups", true,
							"isAllowedToShareAnnotationsWithUsersManually", true, "isAllowedToShareAnnotationsWithWorkspaceAdmins", true,
							"isAllowedToShareAnnotationsWithSelectedGroups", true, "isAllowedToShareAnnotationsWithAllWorkspaceGroups", true));
				}
				if (!"false".equals(c.q.get("subdomainCustomization"))) {
					data.put("organizationSubdomainCustomization", new Item("showContactSupportLink", false, "showHelpLink", false,
							"showQuickStartGuideLink", false, "showSupportLink", false));
				}
				return WorkspaceServer.bean(UserDataJson.class, data);
			}
			case "keys":
				if (!(c.s(2) + "@" + c.s(1)).equalsIgnoreCase(c.me())) {
					throw new Fail(403, "PERMISSION_DENIED", "Keys are given to their owner only", 102);
				}
				return WorkspaceServer.bean(UserKeysJson.class, "userKeys",
						new Item("privateKey", Base64.getEncoder().encodeToString(c.user.keys().getPrivate().getEncoded())));
			case "logOut":
				store.tokens.remove(c.token);
				return "OK";
			case "registerFcm":
				c.user.deviceSettings.put("push", Boolean.valueOf(c.q.getOrDefault("register", "true")));
				return ok();
			case "sendSupportEmail":
				mail("support@" + server.getAddress(), "Support request from " + c.me(), text(c.in(SendSupportEmailJson.class), "emailBody"));
				return "success"; // what SendSupportActivity takes for sent
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	/* ---------------- workspaces and folders ---------------- */

	private Object rooms(Call c, String last) throws Exception {
		// the app addresses a workspace by its id or, e.g. for getDocumentInfoEvenIfDeleted, by its uuid; room 0 is the user's exchange, no workspace
		Room room = c.seg.length > 2 && c.s(1).matches("\\d+|[0-9a-f-]{36}") && !c.s(1).equals("0") ? room(c, c.s(1)) : null;
		if (c.seg.length == 4 && c.s(2).equals("folders")) {
			return WorkspaceServer.bean(FolderJson.class, folderItem(folder(c, room, Integer.valueOf(c.s(3)), null, null), c.me(), false));
		}
		switch (last) {
			case "listRooms":
			case "listRoomsByType": {
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Room r : store.rooms.values()) {
					if (store.role(r, c.me()) != null && listed(c, r, last)) {
						items.add(WorkspaceServer.bean(WorkspaceInfoJson.class, roomItem(r, c.me())));
					}
				}
				return list(items);
			}
			case "info":
				return WorkspaceServer.bean(WorkspaceInfoJson.class, roomItem(room(c, c.s(1)), c.me()));
			case "createRoom": {
				JsonNode in = c.in(CreateRoomJson.class);
				String name = name(text(in, "name"));
				for (Room r : store.rooms.values()) {
					if (r.name.equalsIgnoreCase(name) && store.role(r, c.me()) != null) {
						throw new Fail(400, "ROOM_NAME_ALREADY_EXISTS", "A workspace named " + name + " exists", 364);
					}
				}
				Room made = store.createRoom(name, c.me(), in.path("personalWorkspace").asBoolean(false));
				made.description = text(in, "description");
				made.forcePin = in.path("forcePin").asBoolean(false);
				for (JsonNode admin : in.path("administrators")) {
					made.members.put(admin.asText().toLowerCase(), "ADMIN");
				}
				return WorkspaceServer.bean(RoomJson.class, roomItem(made, c.me()));
			}
			case "editRoom": {
				admin(c, room);
				JsonNode in = c.in(EditRoomJson.class);
				if (text(in, "name") != null) {
					room.name = name(text(in, "name"));
					room.root.name = room.name;
				}
				return WorkspaceServer.bean(RoomJson.class, roomItem(room, c.me()));
			}
			case "deleteRoom": {
				Room r = room(c, c.in(DeleteRoomJson.class).path("roomId").asText());
				admin(c, r);
				store.rooms.remove(String.valueOf(r.id));
				store.folders.values().removeIf(f -> f.room == r);
				store.docs.values().removeIf(d -> d.room == r);
				return ok();
			}
			case "getTotalNumberOfDocumentsInWorkspace":
				return String.valueOf(docsIn(room, null, c.me()).size());
			case "listDocuments":
				return listDocuments(c, room, c.in(ListDocumentsVdrJson.class));
			case "listFoldersAndDocuments":
				return WorkspaceServer.bean(FoldersDocumentsJson.class, "folderTree", folderItem(room.root, c.me(), true),
						"documents", list(docBeans(docsIn(room, null, c.me()), c.me())));
			case "listUsersWorkspacesUpdatedFolders": {
				List<Item> data = new ArrayList<Item>();
				for (Folder f : store.folders.values()) {
					if (f.room == room) {
						data.add(new Item("folderData", folderItem(f, c.me(), false)));
					}
				}
				return WorkspaceServer.bean(UpdatedWorkspaceFoldersJson.class, "updatedWorkspacesData", data);
			}
			case "listRoomsUpdates": {
				JsonNode in = c.in(ListUserRoomsUpdatedDocumentsJson.class);
				long from = in.path("fromDate").asLong(0);
				List<Item> updates = new ArrayList<Item>();
				for (JsonNode id : in.path("roomIds")) {
					List<Doc> changed = new ArrayList<Doc>();
					Set<String> deleted = new HashSet<String>();
					for (Doc d : store.docs.values()) {
						if (d.room == room(c, id.asText()) && d.deleted) {
							deleted.add(d.guid);
						} else if (d.room == room(c, id.asText()) && d.current().date.getTime() >= from) {
							changed.add(d);
						}
					}
					updates.add(new Item("modifiedDocuments", docBeans(changed, c.me()), "deletedDocumentGuids", deleted, "reset", false));
				}
				return WorkspaceServer.bean(ListUserRoomsUpdatedDocumentsResultJson.class, "userRoomSyncUpdate", updates);
			}
			case "search":
				return search(c, c.in(SearchDocumentsVdrJson.class));
			case "entityPagedList": {
				Room r = room(c, c.in(ListRoomEntitiesJson.class).path("roomId").asText());
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Map.Entry<String, String> m : r.members.entrySet()) {
					items.add(WorkspaceServer.bean(PermittedEntityJson.class, "address", m.getKey(), "identifier", m.getKey(), "entityType", "USER",
							"name", store.user(m.getKey()) == null ? m.getKey() : store.user(m.getKey()).name));
				}
				for (String g : r.groups.keySet()) {
					items.add(WorkspaceServer.bean(PermittedEntityJson.class, "address", g, "identifier", g, "entityType", "GROUP", "name", g));
				}
				return new PagingItemListJson(0, items.size(), items);
			}
			case "addEntity": {
				admin(c, room);
				JsonNode in = c.in(AddEntityVdrJson.class);
				String address = text(in.path("permittedEntity"), "address");
				if ("GROUP".equals(text(in.path("permittedEntity"), "entityType"))) {
					if (room.groups.containsKey(address)) {
						throw new Fail(400, "GROUP_NAME_EXISTS", "A group named " + address + " exists", 363);
					}
					Store.Group group = new Store.Group(name(address));
					for (JsonNode m : in.path("groupMembers").path("membersList")) {
						group.members.add(m.path("entity").path("address").asText().toLowerCase());
					}
					room.groups.put(group.name, group);
				} else {
					room.members.put(address.toLowerCase(), level(in.path("role").asText("VIEWER")));
					notify(address, "ROOM_SHARED", c.me(), "You were added to " + room.name, room, null);
				}
				return ok();
			}
			case "deleteEntities": {
				admin(c, room);
				for (JsonNode e : c.in(DeleteRoomEntitiesJson.class).path("entities")) {
					room.members.remove(e.path("address").asText().toLowerCase());
					room.groups.remove(e.path("address").asText());
				}
				return "OK";
			}
			case "getGroupInfo": {
				JsonNode in = c.in(GetGroupInfoJson.class);
				Store.Group g = group(room(c, in.path("roomId").asText()), text(in, "groupName"));
				return WorkspaceServer.bean(RoomEntityJson.class, "members", new Item("userMembers", g.members), "managers", new Item("userMembers", g.managers));
			}
			case "addMembersToGroup":
			case "removeMembersFromGroup":
			case "editManagersToGroup": {
				JsonNode in = c.in(last.equals("addMembersToGroup") ? AddMembersToGroupWithGroupJson.class
						: last.equals("removeMembersFromGroup") ? RemoveMembersFromGroupJson.class : EditManagersOnGroupJson.class);
				Room r = room(c, in.path("roomId").asText());
				admin(c, r);
				Store.Group g = group(r, text(in, "groupName"));
				for (JsonNode m : in.path("membersList")) {
					String a = m.path("entity").path("address").asText().toLowerCase();
					if (last.equals("removeMembersFromGroup")) {
						g.members.remove(a);
					} else {
						g.members.add(a);
					}
				}
				for (JsonNode m : in.path("managersList")) {
					g.managers.add(m.path("entity").path("address").asText().toLowerCase());
				}
				return ok();
			}
			case "invite":
				return invite(c, room);
			case "getInviteMessages": {
				Set<String> wanted = new HashSet<String>();
				for (JsonNode u : c.in(InvitationMessagesJson.class).path("messagesUuids")) {
					wanted.add(u.asText());
				}
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Item m : store.messages) {
					if (c.me().equals(m.s("to")) && (wanted.isEmpty() || wanted.contains(m.s("uuid")))) {
						items.add(WorkspaceServer.bean(InvitationMessagesInfoJson.class, m));
					}
				}
				return list(items);
			}
			case "addPermissions":
			case "revokePermissions": {
				admin(c, room);
				JsonNode in = c.in(last.equals("addPermissions") ? VdrAddPermissionsJson.class : VdrRevokePermissionJson.class);
				for (JsonNode g : in.path("documentGuids")) {
					Doc d = doc(c, g.asText());
					for (JsonNode e : in.path("permittedEntities")) {
						String a = e.path("address").asText().toLowerCase();
						if (last.equals("addPermissions")) {
							d.permissions.put(a, permissionSet(in.path("permissionSet")));
						} else {
							d.permissions.put(a, new HashSet<String>());
						}
					}
				}
				return ok();
			}
			case "changeDefaultPermissions": {
				admin(c, room);
				JsonNode in = c.in(ChangeEntityVdrJson.class);
				Store.Group g = group(room, text(in.path("permittedEntity"), "address"));
				room.groups.remove(g.name);
				room.groups.put(name(text(in, "newGroupName")), g);
				return "OK";
			}
			case "changeDefaultPermissionsBulk": {
				JsonNode in = c.in(ChangeEntitiesVdrJson.class);
				Room r = room(c, in.path("roomId").asText());
				admin(c, r);
				for (JsonNode where : in.path("folderPathsOrIds")) {
					Folder f = folder(c, r, where.has("folderId") ? where.path("folderId").asInt() : null, text(where, "folderGuid"), text(where, "path"));
					for (JsonNode e : in.path("permittedEntitiesWithPermissions")) {
						String a = e.path("permittedEntity").path("address").asText().toLowerCase();
						if (e.path("revokePermissions").asBoolean()) {
							f.defaults.put(a, new HashSet<String>());
						} else {
							f.defaults.put(a, permissionSet(e.path("permissions")));
						}
						if (text(e, "role") != null && r.members.containsKey(a)) {
							r.members.put(a, level(text(e, "role")));
						}
					}
				}
				return ok();
			}
			case "listPermissionDetails":
			case "listFolderPermissionsBulk": {
				JsonNode in = c.in(last.equals("listPermissionDetails") ? ListPermissionDetailsJson.class : ListBulkFolderPermissionsJson.class);
				Room r = room(c, in.has("roomId") ? in.path("roomId").asText() : text(in, "roomGuid"));
				Folder f = r.root;
				for (JsonNode where : in.path("folderPathsOrIds")) {
					f = folder(c, r, where.has("folderId") ? where.path("folderId").asInt() : null, text(where, "folderGuid"), text(where, "path"));
				}
				for (JsonNode g : in.path("folderGuids")) {
					f = folder(c, r, null, g.asText(), null);
				}
				List<Item> details = new ArrayList<Item>();
				Map<String, Set<String>> all = folderPermissions(r, f);
				for (String g : r.groups.keySet()) {
					Set<String> p = folderDefaults(f, g);
					all.put(g, p != null ? p : new HashSet<String>());
				}
				for (Map.Entry<String, Set<String>> e : all.entrySet()) {
					Set<String> p = e.getValue();
					details.add(new Item("roomRole", store.role(r, e.getKey()), "isComment", String.valueOf(p.contains("VIEW")),
							"isWaterMark", String.valueOf(!p.contains("NO_WATERMARK")), "permittedEntityInRoom", new Item("entityDisplayedAddress", e.getKey(),
							"entityName", store.user(e.getKey()) == null ? e.getKey() : store.user(e.getKey()).name,
							"entityType", r.groups.containsKey(e.getKey()) ? "GROUP" : "USER", "roomRole", store.role(r, e.getKey())),
							"aggregatedPermissions", new Item("canEdit", String.valueOf(p.contains("EDIT")), "canPrint", String.valueOf(p.contains("PRINT")),
							"canCopy", String.valueOf(p.contains("EXTRACT_TEXT")), "canDownloadOriginal", String.valueOf(p.contains("EDIT")),
							"canDownloadProtected", String.valueOf(p.contains("VIEW")))));
				}
				return WorkspaceServer.bean(PermissionDetailsJson.class, "aggregatedPermissionDetailsList", details);
			}
			case "listFolderDefaultPermissions": {
				JsonNode in = c.in(ListFolderDefaultPermissionsJson.class);
				Room r = room(c, in.has("roomId") ? in.path("roomId").asText() : text(in, "roomGuid"));
				JsonNode where = in.path("folderPathOrId");
				Folder f = folder(c, r, where.has("folderId") ? where.path("folderId").asInt() : null, text(where, "folderGuid"), where.path("path").asText("/"));
				List<Item> entities = new ArrayList<Item>();
				for (Map.Entry<String, Set<String>> e : folderPermissions(r, f).entrySet()) {
					Set<String> p = e.getValue();
					entities.add(new Item("permittedEntity", new Item("address", e.getKey(), "identifier", e.getKey(), "entityType", "USER",
							"name", store.user(e.getKey()) == null ? e.getKey() : store.user(e.getKey()).name),
							"permissions", new Item("print", p.contains("PRINT"), "edit", p.contains("EDIT"), "copy", p.contains("EXTRACT_TEXT"),
							"download", p.contains("VIEW"), "downloadOriginal", p.contains("EDIT"), "watermark", !p.contains("NO_WATERMARK"),
							"comment", p.contains("VIEW"), "revoked", p.isEmpty())));
				}
				return WorkspaceServer.bean(FolderDefaultPermissionsJson.class, "entitiesInFolder", entities);
			}
			case "moveFilesFolders": {
				contributor(c, room);
				JsonNode in = c.in(MoveJson.class);
				Folder target = in.has("targetId") ? folder(c, room, in.path("targetId").asInt(), null, null)
						: folder(c, room, null, null, text(in, "targetPath"));
				for (JsonNode g : in.path("documentGuids")) {
					Doc d = doc(c, g.asText());
					d.folder = target;
				}
				List<Folder> moved = new ArrayList<Folder>();
				for (JsonNode id : in.path("folderIds")) {
					moved.add(folder(c, room, id.asInt(), null, null));
				}
				for (JsonNode g : in.path("folderGuids")) {
					moved.add(folder(c, room, null, g.asText(), null));
				}
				for (JsonNode p : in.path("folderPaths")) {
					moved.add(folder(c, room, null, null, p.asText()));
				}
				return moveInto(target, moved);
			}
			case "markItemsStarred": {
				JsonNode in = c.in(MarkItemsStarredJson.class);
				boolean value = in.path("value").asBoolean();
				for (JsonNode g : in.path("documentGuids")) {
					toggle(doc(c, g.asText()).marked("STARRED"), c.me(), value);
				}
				for (JsonNode g : in.path("folderGuids")) {
					toggle(folder(c, null, null, g.asText(), null).starredBy, c.me(), value);
				}
				for (JsonNode g : in.path("workspaceGuids")) {
					for (Room r : store.rooms.values()) {
						if (r.uuid.equals(g.asText()) || String.valueOf(r.id).equals(g.asText())) {
							toggle(r.starredBy, c.me(), value);
						}
					}
				}
				return ok();
			}
			case "editFoldersAndDocumentsSettingsBulk": {
				// makes the folders and documents inherit their permissions again
				JsonNode in = c.in(EditFoldersAndDocumentsSettingsBulkJson.class);
				Room r = room(c, in.has("roomId") ? in.path("roomId").asText() : text(in, "roomGuid"));
				admin(c, r);
				List<Folder> chosen = new ArrayList<Folder>();
				for (JsonNode id : in.path("folderIds")) {
					chosen.add(folder(c, r, id.asInt(), null, null));
				}
				for (JsonNode g : in.path("folderGuids")) {
					chosen.add(folder(c, r, null, g.asText(), null));
				}
				for (JsonNode p : in.path("folderPaths")) {
					if (!p.asText().isEmpty()) {
						chosen.add(folder(c, r, null, null, p.asText()));
					}
				}
				for (Folder f : store.folders.values()) {
					for (Folder up = f; up != null; up = in.path("makeDescendantsInherit").asBoolean() ? up.parent : null) {
						if (chosen.contains(up)) {
							f.defaults.clear();
						}
					}
				}
				for (JsonNode g : in.path("documentGuids")) {
					doc(c, g.asText()).permissions.clear();
				}
				return ok();
			}
			case "editCollaboration": {
				JsonNode in = c.in(EditCollaborationJson.class);
				for (JsonNode g : in.path("documentGuids")) {
					Doc d = doc(c, g.asText());
					owner(c, d);
					d.collaboration = in.path("isCollaboration").asBoolean();
				}
				return ok();
			}
			case "foldersReadConfirmationEdit": {
				JsonNode in = c.in(FolderReadConfirmationEditJson.class);
				Room r = room(c, text(in, "roomUuid"));
				admin(c, r);
				for (Folder f : store.folders.values()) {
					if (f.room == r) {
						f.readConfirmation = in.path("readConfirmationRequired").asBoolean();
					}
				}
				return ok();
			}
			case "addEntityToFolder": {
				JsonNode in = c.in(AddFolderEntityJson.class);
				Room r = room(c, in.path("roomId").asText());
				admin(c, r);
				JsonNode where = in.path("folderPathOrId");
				Folder f = folder(c, r, where.has("folderId") ? where.path("folderId").asInt() : null, text(where, "folderGuid"), where.path("path").asText("/"));
				// a new group with its members, as the permissions screen adds one
				for (JsonNode g : in.path("roomGroups")) {
					Store.Group group = r.groups.computeIfAbsent(name(g.path("groupName").asText()), Store.Group::new);
					for (JsonNode m : g.path("membersList")) {
						group.members.add(m.path("entity").path("address").asText().toLowerCase());
					}
					for (JsonNode m : g.path("managersList")) {
						group.managers.add(m.path("entity").path("address").asText().toLowerCase());
					}
					f.defaults.put(group.name, permissionSet(in.path("newPermissions")));
				}
				// the users the share screen adds, each with the role and permissions chosen
				for (JsonNode e : in.path("roomEntities")) {
					if (e.path("entityType").asText("USER").equals("USER")) {
						addToFolder(c, r, f, e.path("address").asText().toLowerCase(), in);
					}
				}
				if (!in.path("permittedEntity").has("address")) {
					return ok();
				}
				String a = in.path("permittedEntity").path("address").asText().toLowerCase();
				r.members.putIfAbsent(a, level(in.path("role").asText("VIEWER")));
				f.defaults.put(a, permissionSet(in.path("newPermissions")));
				notify(a, "ROOM_SHARED", c.me(), "You were added to " + f.name + " in " + r.name, r, null);
				return ok();
			}
			case "getFolderInfo": {
				JsonNode in = c.in(GetFolderInfoJson.class);
				Room r = in.has("roomId") ? room(c, in.path("roomId").asText()) : null;
				if (r != null && r.repository != null) {
					return WorkspaceServer.bean(FolderJson.class, shareFolderItem(r, shareFolder(onRepository(c, r.uuid), text(in, "path")), c.me()));
				}
				return WorkspaceServer.bean(FolderJson.class, folderItem(folder(c, r, in.has("folderId") ? in.path("folderId").asInt() : null,
						text(in, "folderGuid"), text(in, "path")), c.me(), false));
			}
			case "createFoldersInFolder": {
				JsonNode in = c.in(CreateFolderJson.class);
				Room r = in.has("roomId") ? room(c, in.path("roomId").asText()) : null;
				// a workspace on the repository is named by its id, the parent by its repository path (none at the workspace's top)
				if (r == null && text(in, "roomGuid") != null) {
					for (Room each : store.rooms.values()) {
						if (each.uuid.equals(text(in, "roomGuid")) || String.valueOf(each.id).equals(text(in, "roomGuid"))) {
							r = each;
						}
					}
				}
				Folder parent = r != null && r.repository != null ? shareFolder(onRepository(c, r.uuid), in.path("parentGuid").asText("/"))
						: folder(c, r, in.has("parentId") && in.path("parentId").asInt() != 0 ? in.path("parentId").asInt() : null,
						text(in, "parentGuid"), in.has("parentId") || text(in, "parentGuid") != null ? null : in.path("path").asText("/"));
				contributor(c, parent.room == store.repository.content ? r : parent.room);
				String name = name(text(in, "name"));
				for (Folder f : store.children(parent)) {
					if (f.name.equalsIgnoreCase(name)) {
						throw new Fail(400, "FOLDER_ALREADY_EXISTS", "A folder named " + name + " exists", 366);
					}
				}
				Folder made = store.createFolder(parent, name);
				return WorkspaceServer.bean(FolderJson.class, parent.room == store.repository.content ? shareFolderItem(r, made, c.me()) : folderItem(made, c.me(), false));
			}
			case "renameFolder": {
				contributor(c, room);
				JsonNode in = c.in(RenameFolderJson.class);
				// the path's folder part is the app's CMIS folder (empty or a name here); the body names the folder
				Integer id = in.hasNonNull("folderId") ? Integer.valueOf(in.path("folderId").asInt()) : in.hasNonNull("folderGuid") ? null : Integer.valueOf(c.s(3));
				Folder f = folder(c, room, id, text(in, "folderGuid"), null);
				f.name = name(text(in, "newFolderName"));
				f.updated = new Date();
				return "success"; // what RenameTask takes for done
			}
			case "deleteFolder": {
				contributor(c, room);
				JsonNode in = c.in(DeleteFolderJson.class);
				Folder f = folder(c, room, in.has("folderId") ? in.path("folderId").asInt() : null, text(in, "folderGuid"), text(in, "path"));
				if (f.parent == null) {
					throw new Fail(400, "INVALID_PARAMETER", "The root folder can't be deleted", 103);
				}
				for (Folder each : new ArrayList<Folder>(store.folders.values())) {
					for (Folder up = each; up != null; up = up.parent) {
						if (up == f) {
							store.folders.remove(each.id);
							for (Doc d : store.docs.values()) {
								if (d.folder == each) {
									d.deleted = true;
								}
							}
						}
					}
				}
				return ok();
			}
			case "deleteDocuments": {
				contributor(c, room);
				for (JsonNode g : c.in(DeleteDocumentsSelectionVdrJson.class).path("documentGuids")) {
					Doc d = doc(c, g.asText());
					d.deleted = true;
					log(d, c, "DELETE");
				}
				return ok();
			}
			case "mark":
				return mark(c, c.in(MarkDocumentsSelectionVdrJson.class));
			case "getDocumentInfoEvenIfDeleted": {
				String key = c.q.getOrDefault("document", "");
				for (Doc d : store.docs.values()) {
					if (d.room == room && (d.guid.equals(key) || (d.folder.path() + "/" + d.name).replace("//", "/").equals(key))) {
						return WorkspaceServer.bean(DocumentJson.class, docItem(d, c.me()));
					}
				}
				throw new Fail(404, "DOCUMENT_NOT_FOUND", "No document " + key, 300);
			}
			case "submitDocumentIfNew":
				return submitIfNew(c, room, c.in(SubmitDocumentVdrJson.class));
			case "submitVersion":
				return submitVersion(c, c.in(SubmitVersionVdrJson.class));
			case "submitConflicted": {
				JsonNode in = c.in(SubmitConflictedVdrJson.class);
				Doc original = doc(c, text(in, "docGuid"));
				Upload u = completed(text(in, "contentGuid"));
				String name = name(text(in, "documentName"));
				for (Doc d : docsIn(original.room, original.folder, c.me())) {
					if (d.name.equalsIgnoreCase(name)) {
						throw new Fail(400, "DOCUMENT_NAME_ALREADY_EXIST", "A document named " + name + " exists", 308);
					}
				}
				return WorkspaceServer.bean(DocumentJson.class, docItem(newDoc(c, UUID.randomUUID().toString(), name, original.folder, original.room, u), c.me()));
			}
			case "create":
				return guid(c, room);
			case "exchange":
				return send(c, null);
			case "ios":
				return entities(room, doc(c, c.s(3)));
			case "share": {
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				Room r = room(c, in.path("roomId").asText());
				admin(c, r);
				for (String role : new String[] {"contributors", "visitors"}) {
					for (JsonNode e : in.path(role)) {
						String a = e.path("address").asText().toLowerCase();
						r.members.put(a, role.equals("contributors") ? "CONTRIBUTOR" : "VIEWER");
						notify(a, "ROOM_SHARED", c.me(), "You were added to " + r.name, r, null);
						mail(a, c.user.name + " shared the workspace " + r.name, in.path("emailMessage").asText(""), "#/workspaces/" + r.id);
					}
				}
				return "OK";
			}
			case "upload":
			case "completed":
			case "status":
			case "renameDocument":
			case "getActivityLog":
			case "permissions":
				return documents(c, last);
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call " + String.join("/", c.seg), 125);
		}
	}

	/* ---------------- documents ---------------- */

	private Object documents(Call c, String last) throws Exception {
		boolean single = c.seg.length > 2 && c.s(0).equals("documents") && store.docs.containsKey(c.s(1));
		if (c.seg.length == 2 && c.s(0).equals("documents") && c.method.equals("GET") && !c.s(1).matches("[A-Za-z]+")) {
			return WorkspaceServer.bean(DocumentJson.class, docItem(doc(c, c.s(1)), c.me()));
		}
		if (c.s(1).equals("download") || c.seg.length > 3 && c.s(2).equals("download") || c.seg.length > 4 && c.s(4).equals("download")) {
			return download(c);
		}
		if (c.seg.length > 3 && c.s(c.seg.length - 2).equals("upload") && last.equals("completed") || last.equals("upload") || last.equals("status")) {
			return upload(c, last);
		}
		if (c.seg.length == 4 && c.s(3).equals("license")) {
			return license(c, doc(c, c.s(1)));
		}
		if (c.seg.length > 2 && (c.s(2).equals("annotations") || c.s(1).equals("annotations"))) {
			return annotations(c, last);
		}
		if (c.s(1).equals("permissions") && c.s(2).equals("requests") || c.s(0).equals("folder")) {
			return permissionRequests(c, last);
		}
		Doc doc = single ? doc(c, c.s(1)) : null;
		switch (last) {
			case "documents":
			case "getTotalNumberOfDocumentsInExchange": {
				boolean sent = "SHARED_BY_ME".equals(c.q.get("filter")) || "false".equals(c.q.get("sharedWithMe"));
				List<Doc> found = new ArrayList<Doc>();
				for (Doc d : store.docs.values()) {
					if (!d.deleted && d.room == null && !d.marked("HIDE").contains(c.me()) && (sent ? d.sender.equals(c.me()) : !d.sender.equals(c.me()) && !store.permissions(d, c.me()).isEmpty())) {
						found.add(d);
					}
				}
				if (last.equals("getTotalNumberOfDocumentsInExchange")) {
					return String.valueOf(found.size());
				}
				String order = c.q.getOrDefault("order", "LAST_UPDATED");
				Comparator<Doc> by = order.equals("NAME") || order.equals("FILE_NAME") ? Comparator.comparing((Doc d) -> d.name.toLowerCase())
						: order.equals("SENDER") ? Comparator.comparing((Doc d) -> d.sender) : Comparator.comparing((Doc d) -> d.current().date);
				found.sort("true".equals(c.q.get("orderAscending")) ? by : by.reversed());
				List<BaseJson> items = new ArrayList<BaseJson>();
				items.addAll(docBeans(found, c.me()));
				return page(items, Integer.parseInt(c.q.getOrDefault("pageNumber", "0")), Integer.parseInt(c.q.getOrDefault("pageSize", "100")));
			}
			case "deleteDocumentsExchange":
				for (JsonNode g : c.in(DeleteDocumentsSelectionSdsJson.class).path("documentGuids")) {
					Doc d = doc(c, g.asText());
					if (d.sender.equals(c.me())) {
						d.deleted = true;
					} else {
						d.marked("HIDE").add(c.me());
					}
				}
				return ok();
			case "createNewDocument": {
				JsonNode in = c.in(CreateNewDocumentJson.class);
				Room r = room(c, text(in, "workspaceGuid") != null ? text(in, "workspaceGuid") : text(in, "roomGuid"));
				if (r.repository != null) {
					// a File share workspace's file is made in the repository folder at the path ("/" its top), as its uploads are
					Folder folder = shareFolder(onRepository(c, r.uuid), in.path("folder").asText("/"));
					String name = name(text(in, "documentName"));
					for (Doc d : shareDocs(folder, false)) {
						if (d.name.equalsIgnoreCase(name)) {
							throw new Fail(400, "DOCUMENT_NAME_ALREADY_EXIST", "A document named " + name + " exists", 308);
						}
					}
					Upload empty = new Upload(UUID.randomUUID().toString());
					return WorkspaceServer.bean(SubmitIfNewJson.class, "document", shareDocItem(r, newDoc(c, empty.guid, name, folder, store.repository.content, empty), c.me()));
				}
				contributor(c, r);
				Folder f = folder(c, r, null, text(in, "folderGuid"), text(in, "folderGuid") == null ? in.path("folder").asText("/") : null);
				String name = name(text(in, "fileName") != null ? text(in, "fileName") : text(in, "documentName"));
				if (taken(r, f, name, c.me())) {
					throw new Fail(400, "DOCUMENT_NAME_ALREADY_EXIST", "A document named " + name + " exists", 308);
				}
				Upload empty = new Upload(UUID.randomUUID().toString());
				return WorkspaceServer.bean(SubmitIfNewJson.class, "document", docItem(newDoc(c, empty.guid, name, f, r, empty), c.me()));
			}
			case "uploadToDocuSign":
				throw new Fail(400, "ACTION_NOT_ALLOWED_FOR_USER", "No signing service on this server", 124);
			case "create":
				return guid(c, null);
			case "getDocumentVersionInfo": {
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Item v : versionItems(doc)) {
					items.add(WorkspaceServer.bean(DocumentVersionJson.class, v));
				}
				return list(items);
			}
			case "setDocumentCurrentVersion": {
				for (Version v : doc.versions) {
					if (v.uuid.equals(c.q.get("versionUuid"))) {
						contributor(c, doc.room);
						doc.versions.add(new Version(v.data, c.me()));
						return ok();
					}
				}
				throw new Fail(404, "DOCUMENT_NOT_FOUND", "No such version", 300);
			}
			case "getPermissions": {
				// one entry per recipient: the workspace's members (a sent document's sender), then everyone else given rights on it
				List<BaseJson> items = new ArrayList<BaseJson>();
				Set<String> who = new java.util.LinkedHashSet<String>(doc.room == null ? Collections.singleton(doc.sender) : doc.room.members.keySet());
				who.addAll(doc.permissions.keySet());
				for (String a : who) {
					Set<String> mine = store.permissions(doc, a);
					items.add(WorkspaceServer.bean(EntityPermissionJson.class, "permittedEntity", new Item("address", a, "identifier", a, "entityType", "USER",
							"name", store.user(a) == null ? a : store.user(a).name), "permissions", new Item("copy", mine.contains("EXTRACT_TEXT"), "print", mine.contains("PRINT"),
							"edit", mine.contains("EDIT"), "download", mine.contains(doc.room == null && !a.equals(doc.sender) ? "DOWNLOAD" : "VIEW"), "downloadOriginal", mine.contains("EDIT"), "progAccess", false, "spotlight", false,
							"watermark", !mine.contains("NO_WATERMARK"), "comment", mine.contains("VIEW"), "neverExpires", doc.expires.get(a) == null, "expirationDate", doc.expires.get(a),
							"revoked", mine.isEmpty())));
				}
				return list(items);
			}
			case "getActivityLog": {
				if (c.seg.length > 3) {
					doc = doc(c, c.s(3));
				} else {
					doc = doc(c, text(c.in(GetDocumentActivityLogRequestJson.class), "documentGuid"));
				}
				return activityLog(c, doc);
			}
			case "logAction": {
				JsonNode in = c.in(CreateActivityLogRecordJson.class);
				log(doc, c, in.path("type").asText("VIEW"));
				return "";
			}
			case "addDocumentReadConfirmation":
				doc.readBy.add(c.me());
				log(doc, c, "READ_CONFIRMATION");
				return "";
			case "isDocumentReadConfirmed":
				return String.valueOf(doc.readBy.contains(c.me()));
			case "lockDocuments":
			case "unlockDocuments": {
				JsonNode in = c.in(last.equals("lockDocuments") ? LockDocumentsRequestJson.class : UnlockDocumentsRequestJson.class);
				for (JsonNode g : in.path("documentUuids")) {
					Doc d = doc(c, g.asText());
					if (d.lockedBy != null && !d.lockedBy.equals(c.me()) && !"ADMIN".equals(store.role(d.room, c.me()))) {
						throw new Fail(400, "DOCUMENT_IS_LOCKED", "Locked by " + d.lockedBy, 13350);
					}
					d.lockedBy = last.equals("lockDocuments") ? c.me() : null;
				}
				return ok();
			}
			case "mark":
			case "markDocuments":
				return mark(c, c.in(MarkDocumentsSelectionSdsJson.class));
			case "renameDocument":
			case "renameDocumentExchange": {
				doc = doc(c, c.s(last.equals("renameDocument") ? 3 : 1));
				editor(c, doc);
				doc.name = name(text(c.in(UpdateDocumentJson.class), "newFileName"));
				log(doc, c, "RENAME");
				return "success";
			}
			case "submit": {
				JsonNode in = c.in(SubmitDocumentSdsJson.class);
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (JsonNode g : in.path("documentGuids")) {
					Upload u = completed(g.asText());
					Doc d = newDoc(c, u.guid, u.name, null, null, u);
					for (JsonNode r : in.path("userRecipients")) {
						String to = r.asText().toLowerCase();
						d.permissions.put(to, permissionSet(in.path("permission")));
						notify(to, "DOCUMENT_SENT", c.me(), c.user.name + " sent you " + d.name, null, d);
						if (in.path("isSendEmail").asBoolean()) {
							mail(to, in.path("mailSubject").asText(d.name), in.path("mailMessage").asText(""), "#/exchange/" + d.guid);
						}
					}
					items.add(WorkspaceServer.bean(DocumentJson.class, docItem(d, c.me())));
				}
				return list(items);
			}
			case "submitVersion":
				return submitVersion(c, c.in(SubmitVersionSdsJson.class));
			case "sendBulkEmail": {
				for (JsonNode g : c.in(SendEmailBulkJson.class).path("guids")) {
					Doc d = doc(c, g.asText());
					if (d.room != null) {
						for (String member : d.room.members.keySet()) {
							if (!member.equals(c.me())) {
								notify(member, "NEW_FILE", c.me(), c.user.name + " added " + d.name, d.room, d);
							}
						}
					}
				}
				return ok();
			}
			case "getDocumentConversionStatus":
				return WorkspaceServer.bean(UnuathDocumentConversionStatusJson.class, "pdfStatus", "COMPLETED");
			case "upgradePdfRequestToOnDemand":
				return ok();
			case "listRecentDocuments": {
				List<Item> items = new ArrayList<Item>();
				for (Doc d : store.docs.values()) {
					Item lastAction = null;
					for (Item record : d.log) {
						if (c.me().equals(record.s("email"))) {
							lastAction = record;
						}
					}
					if (lastAction != null && !d.deleted && !store.permissions(d, c.me()).isEmpty()) {
						items.add(new Item("actionType", lastAction.get("actionType"), "lastActionDate", lastAction.get("time"), "documentJson", docItem(d, c.me())));
					}
				}
				items.sort(Comparator.comparing((Item i) -> (Date) i.get("lastActionDate")).reversed());
				return WorkspaceServer.bean(LastDocsWithActivityJson.class, "items", items);
			}
			case "listFavoriteDocuments":
			case "getAllFavorites":
			case "listDocumentsReadConfirmedUnread": {
				List<Doc> found = new ArrayList<Doc>();
				for (Doc d : store.docs.values()) {
					boolean wanted = last.equals("listDocumentsReadConfirmedUnread") ? d.room != null && !d.readBy.contains(c.me()) && d.folder.readConfirmation
							: d.marked("STARRED").contains(c.me());
					if (wanted && !d.deleted && !store.permissions(d, c.me()).isEmpty()
							&& (c.q.get("folder") == null || d.folder != null && d.folder.path().equals(c.q.get("folder")))) {
						found.add(d);
					}
				}
				List<BaseJson> items = new ArrayList<BaseJson>();
				if (last.equals("getAllFavorites")) {
					for (Folder f : store.folders.values()) {
						if (f.starredBy.contains(c.me()) && store.role(f.room, c.me()) != null) {
							items.add(WorkspaceServer.bean(FolderJson.class, folderItem(f, c.me(), false)));
						}
					}
				}
				items.addAll(docBeans(found, c.me()));
				return page(items, c.q.get("pageNumber") == null ? 0 : Integer.parseInt(c.q.get("pageNumber")),
						c.q.get("pageSize") == null ? 100 : Integer.parseInt(c.q.get("pageSize")));
			}
			case "search":
				return search(c, c.in(SearchDocumentsSdsJson.class));
			case "editPermissions":
			case "revokePermissions":
			case "addEntityToDocument": {
				JsonNode body = WorkspaceServer.JSON.readTree(c.body);
				JsonNode in = last.equals("addEntityToDocument") ? body.path("entity") : body;
				JsonNode rights = last.equals("addEntityToDocument") ? (in.has("permissionsTemplate") ? in.path("permissionsTemplate") : body.path("permissions"))
						: in.path("permissionSet");
				for (JsonNode g : in.path("documentGuids")) {
					Doc d = doc(c, g.asText());
					owner(c, d);
					Set<String> who = new HashSet<String>();
					for (JsonNode e : last.equals("addEntityToDocument") ? Collections.singletonList(in.path("permittedEntity")) : in.path("permittedEntities")) {
						String a = e.path("address").asText();
						who.addAll(d.room != null && d.room.groups.containsKey(a) ? d.room.groups.get(a).members : Collections.singleton(a.toLowerCase()));
					}
					if (in.path("editAllEntities").asBoolean() || in.path("revokeAllEntities").asBoolean()) {
						who.addAll(d.permissions.keySet());
					}
					for (String a : who) {
						d.permissions.put(a, last.equals("revokePermissions") ? new HashSet<String>() : permissionSet(rights));
						if (!last.equals("revokePermissions")) {
							d.expires.put(a, expires(rights));
						}
					}
				}
				return ok();
			}
			case "translate": {
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (JsonNode url : WorkspaceServer.JSON.readTree(c.body).path("urls")) {
					String guid = url.asText().replaceAll(".*/", "");
					items.add(WorkspaceServer.bean(DocumentIdentifierJson.class, "guid", doc(c, guid).guid));
				}
				return list(items);
			}
			case "share":
				return WorkspaceServer.bean(BulkOperationResultJson.class, "fullSuccess", true);
			case "add":
			case "copy":
				return send(c, null);
			case "list": {
				doc = doc(c, text(WorkspaceServer.JSON.readTree(c.body), "documentGuid"));
				return entities(doc.room, doc);
			}
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call " + String.join("/", c.seg), 125);
		}
	}

	/** The document's activity log, newest first. */
	private Object activityLog(Call c, Doc doc) {
		List<BaseJson> items = new ArrayList<BaseJson>();
		for (Item record : doc.log) {
			items.add(WorkspaceServer.bean(ActivityLogRecordJson.class, record));
		}
		Collections.reverse(items);
		return page(items, c.q.get("pageNumber") == null ? 0 : Integer.parseInt(c.q.get("pageNumber")),
				c.q.get("pageSize") == null ? 100 : Integer.parseInt(c.q.get("pageSize")));
	}

	/** Invites the addresses to the workspace as viewers and mails each the message, as it mails each member of the named groups. */
	private Object invite(Call c, Room room) {
		admin(c, room);
		JsonNode in = c.in(InviteJson.class);
		for (JsonNode e : in.path("additionalEmails")) {
			room.members.putIfAbsent(e.asText().toLowerCase(), "VIEWER");
			mail(e.asText(), in.path("emailSubject").asText("Invitation to " + room.name), in.path("emailMessage").asText(""), "#/workspaces/" + room.id);
		}
		for (JsonNode g : in.path("groupNames")) {
			for (String e : group(room, g.asText()).members) {
				mail(e, in.path("emailSubject").asText("Invitation to " + room.name), in.path("emailMessage").asText(""), "#/workspaces/" + room.id);
			}
		}
		return ok();
	}

	private Object guid(Call c, Room room) {
		if (room != null) {
			contributor(c, room);
		}
		Upload u = new Upload(UUID.randomUUID().toString());
		store.uploads.put(u.guid, u);
		return WorkspaceServer.bean(GuidJson.class, "guid", u.guid);
	}

	/** documents/{g}/upload (one multipart chunk), .../upload/status and .../upload/completed. */
	private Object upload(Call c, String last) {
		String guid = c.s(0).equals("rooms") ? c.s(3) : c.s(0).equals("transient") ? c.s(4) : c.s(1);
		Upload u = store.uploads.get(guid);
		if (u == null) {
			throw new Fail(404, "DOCUMENT_NOT_FOUND", "No upload " + guid, 300);
		}
		switch (last) {
			case "status": {
				List<Item> chunks = new ArrayList<Item>();
				for (long[] chunk : u.chunks) {
					chunks.add(new Item("start", chunk[0], "size", chunk[1]));
				}
				return WorkspaceServer.bean(DocumentChunksJson.class, "chunks", chunks);
			}
			case "completed":
				if (u.chunks.isEmpty()) {
					throw new Fail(400, "UNPERMITTED_USER", "Nothing was uploaded under " + guid, 104);
				}
				u.completed = true;
				return ok();
			default: {
				Map<String, byte[]> parts = multipart(c.body, c.contentType);
				byte[] data = parts.get("data");
				if (data == null || parts.get("start") == null) {
					throw new Fail(400, "INVALID_PARAMETER", "A chunk needs start and data", 103);
				}
				long start = Long.parseLong(new String(parts.get("start"), StandardCharsets.UTF_8).trim());
				if (u.completed || start > u.data.length) {
					throw new Fail(400, "INVALID_PARAMETER", "Chunk at " + start + " doesn't follow the " + u.data.length + " bytes stored", 103);
				}
				byte[] joined = Arrays.copyOf(u.data, (int) Math.max(u.data.length, start + data.length));
				System.arraycopy(data, 0, joined, (int) start, data.length);
				u.data = joined;
				u.chunks.removeIf(ch -> ch[0] >= start);
				u.chunks.add(new long[] {start, data.length});
				byte[] name = parts.containsKey("documentName") ? parts.get("documentName") : parts.get("fileName");
				if (name != null) {
					u.name = new String(name, StandardCharsets.UTF_8);
				}
				return "success " + guid;
			}
		}
	}

	private Upload completed(String guid) {
		Upload u = store.uploads.get(guid);
		if (u == null) {
			if (store.docs.containsKey(guid)) {
				throw new Fail(400, "DOCUMENT_ALREADY_SUBMITED", "Already submitted", 304);
			}
			throw new Fail(404, "DOCUMENT_NOT_FOUND", "No upload " + guid, 300);
		}
		if (!u.completed) {
			throw new Fail(400, "DOCUMENT_STILL_UPLOADING", "The upload is not complete", 343);
		}
		store.uploads.remove(guid);
		return u;
	}

	private Doc newDoc(Call c, String guid, String name, Folder folder, Room room, Upload u) {
		Doc d = new Doc(guid, name(name == null ? u.name : name), folder, room, c.me());
		d.versions.add(new Version(u.data, c.me()));
		store.docs.put(d.guid, d);
		if (folder != null) {
			folder.updated = new Date();
		}
		log(d, c, "UPLOAD");
		return d;
	}

	private Object submitIfNew(Call c, Room room, JsonNode in) {
		contributor(c, room);
		Folder folder = folder(c, room, in.has("folderId") ? in.path("folderId").asInt() : null, null, in.path("folder").asText("/"));
		String guid = text(in, "documentGuid");
		if (store.docs.containsKey(guid)) {
			throw new Fail(400, "DOCUMENT_ALREADY_SUBMITED", "Already submitted", 304);
		}
		Upload pending = store.uploads.get(guid);
		String name = name(text(in, "documentName") != null ? text(in, "documentName") : pending == null ? null : pending.name);
		for (Doc d : docsIn(room, folder, c.me())) {
			if (d.name.equalsIgnoreCase(name)) {
				String dot = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
				String stem = name.substring(0, name.length() - dot.length());
				String suggested = stem + " (1)" + dot;
				for (int i = 2; taken(room, folder, suggested, c.me()); i++) {
					suggested = stem + " (" + i + ")" + dot;
				}
				return WorkspaceServer.bean(SubmitIfNewJson.class, "existingDocument",
						new Item("documentGuid", d.guid, "versionGuid", d.current().uuid, "suggestedName", suggested));
			}
		}
		Doc d = newDoc(c, guid, name, folder, room, completed(guid));
		return WorkspaceServer.bean(SubmitIfNewJson.class, "document", docItem(d, c.me()));
	}

	private boolean taken(Room room, Folder folder, String name, String email) {
		for (Doc d : docsIn(room, folder, email)) {
			if (d.name.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}

	private Object submitVersion(Call c, JsonNode in) {
		Doc d = doc(c, text(in, "docGuid"));
		editor(c, d);
		if (d.lockedBy != null && !d.lockedBy.equals(c.me())) {
			throw new Fail(400, "DOCUMENT_IS_LOCKED", "Locked by " + d.lockedBy, 13350);
		}
		d.versions.add(new Version(completed(text(in, "contentGuid")).data, c.me()));
		log(d, c, "NEW_VERSION");
		if (d.folder != null) {
			d.folder.updated = new Date();
		}
		if (in.path("sendMail").asBoolean()) {
			// the document's recipients, or a workspace document's other members
			for (String address : d.room == null ? d.permissions.keySet() : d.room.members.keySet()) {
				if (!address.equals(c.me())) {
					mail(address, in.path("mailSubject").asText(d.name), in.path("mailMessage").asText(""), (d.room == null ? "#/exchange/" : "#/viewer/") + d.guid);
				}
			}
		}
		return WorkspaceServer.bean(DocumentJson.class, docItem(d, c.me()));
	}

	private Object download(Call c) throws Exception {
		Doc d = doc(c, c.seg.length > 2 && c.s(1).equals("download") ? text(WorkspaceServer.JSON.readTree(c.body), "uuid") : c.s(1));
		Set<String> rights = store.permissions(d, c.me());
		Version v = d.current();
		if (c.s(2).equals("versions")) {
			for (Version each : d.versions) {
				if (each.uuid.equals(c.s(3))) {
					v = each;
				}
			}
		}
		String kind = c.s(c.seg.length - 1);
		if (c.s(1).equals("download") || kind.equals("encrypted")) {
			return encrypt(d, v.data);
		}
		if (kind.equals("original") || kind.equals("ORIGINAL")) {
			if (!rights.contains("EDIT") && !rights.contains("OWNER")) {
				throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "No right to the original", 271);
			}
			log(d, c, "DOWNLOAD");
			return v.data;
		}
		if (!rights.contains("VIEW")) {
			throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "No right to view", 271);
		}
		log(d, c, "VIEW");
		return seal(d, v.data);
	}

	/**
	 * Sends a document: documents/permissions/add gives the recipients rights on it, documents/copy
	 * and rooms/copy/exchange send them a copy in their exchange (of the given document, a
	 * repository's, when not null).
	 */
	private Object send(Call c, Doc on) throws Exception {
		JsonNode in = WorkspaceServer.JSON.readTree(c.body);
		boolean add = c.s(1).equals("permissions");
		List<String> to = new ArrayList<String>();
		for (JsonNode r : add ? in.path("recipients") : in.path("userRecipients")) {
			to.add((r.has("address") ? r.path("address").asText() : r.asText()).toLowerCase());
		}
		for (JsonNode g : in.path("listRecipients")) {
			for (Room r : store.rooms.values()) {
				if (r.groups.containsKey(g.asText())) {
					to.addAll(r.groups.get(g.asText()).members);
				}
			}
		}
		Doc original = on != null ? on : doc(c, add ? in.path("documentGuids").path(0).asText() : text(in, "documentGuid"));
		Doc target = original;
		if (add) {
			owner(c, original);
		} else {
			if (on == null && !store.permissions(original, c.me()).contains("EDIT")) {
				throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "No right to send this document", 271);
			}
			target = new Doc(UUID.randomUUID().toString(), original.name, null, null, c.me());
			target.versions.add(new Version(original.current().data, c.me()));
			if (in.path("isCopyAnnotations").asBoolean() && original.annotations.containsKey(c.me())) {
				target.annotations.put(c.me(), original.annotations.get(c.me()));
			}
			store.docs.put(target.guid, target);
			log(target, c, "SEND");
		}
		JsonNode p = add ? in.path("permissionSet") : in.path("permission");
		Set<String> rights = permissionSet(p);
		for (String address : to) {
			target.permissions.put(address, rights);
			target.expires.put(address, expires(p));
			toggle(target.readConfirmation, address, in.path("readConfirmation").asBoolean());
			notify(address, "DOCUMENT_SENT", c.me(), c.user.name + " sent you " + target.name, null, target);
			if (in.path(add ? "isSendMail" : "isSendEmail").asBoolean()) {
				mail(address, in.path(add ? "emailSubject" : "mailSubject").asText(target.name), in.path(add ? "emailMessage" : "mailMessage").asText(""),
						"#/exchange/" + target.guid);
			}
		}
		return "OK";
	}

	/** The people with access to the document, as the older stack's entity list. */
	private Item entities(Room room, Doc d) {
		List<Item> items = new ArrayList<Item>();
		Set<String> seen = new HashSet<String>();
		for (String address : room == null ? Collections.singleton(d.sender) : room.members.keySet()) {
			seen.add(address);
			items.add(entity(address, "USER", store.permissions(d, address).isEmpty()));
		}
		for (Map.Entry<String, Set<String>> p : d.permissions.entrySet()) {
			if (seen.add(p.getKey())) {
				items.add(entity(p.getKey(), "USER", p.getValue().isEmpty()));
			}
		}
		if (room != null) {
			for (String g : room.groups.keySet()) {
				items.add(entity(g, "GROUP", false));
			}
		}
		return new Item("items", items);
	}

	private Item entity(String address, String type, boolean revoked) {
		User u = store.user(address);
		return new Item("id", address, "email", type.equals("USER") ? address : null, "name", u == null ? address : u.name,
				"entityType", type, "accessRevoked", revoked);
	}

	/** The sealed file: magic, header length, properties, then the content AES-CBC under the document key. */
	private static byte[] seal(Doc d, byte[] content) throws Exception {
		return seal(d.guid, d, content);
	}

	/** The sealed file naming the document by the given id (a repository document's is its guid in the workspace). */
	private static byte[] seal(String id, Doc d, byte[] content) throws Exception {
		byte[] props = ("documentId=" + id + "\nblockCipherMode=CBC\ncontentSize=" + content.length + "\n").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write("VNSEAL1\n".getBytes(StandardCharsets.US_ASCII));
		out.write(new byte[] {(byte) (props.length >>> 24), (byte) (props.length >>> 16), (byte) (props.length >>> 8), (byte) props.length});
		out.write(props);
		out.write(encrypt(d, content));
		return out.toByteArray();
	}

	private static byte[] encrypt(Doc d, byte[] content) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(d.contentKey, 0, 16, "AES"), new IvParameterSpec(d.contentKey, 16, 16));
		return cipher.doFinal(content);
	}

	/** The licence XML: the document key sealed for the user's RSA key, with the user's rights. */
	private Object license(Call c, Doc d) throws Exception {
		return license(c, d, d.guid, store.permissions(d, c.me()));
	}

	/** The licence naming the document by the given id, with the given rights. */
	private Object license(Call c, Doc d, String id, Set<String> rights) throws Exception {
		if (!rights.contains("VIEW")) {
			throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "You have no permission for this document", 271);
		}
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, c.user.keys().getPublic());
		String key = Base64.getEncoder().encodeToString(rsa.doFinal(d.contentKey));
		String xml = "<license documentId=\"" + id + "\" user=\"" + c.me() + "\"><contentKey>" + key + "</contentKey><currentVersion>"
				+ d.current().uuid + "</currentVersion><expirationTime>0</expirationTime><validUntil>" + (System.currentTimeMillis() / 1000 + 86400)
				+ "</validUntil><permissions>" + String.join(",", new java.util.TreeSet<String>(rights)) + "</permissions></license>";
		return WorkspaceServer.bean(DocumentLicenseJson.class, "license", xml);
	}

	private Object annotations(Call c, String last) throws Exception {
		Doc d = doc(c, c.s(1).equals("annotations") ? c.q.get("documentGuid") : c.s(1));
		if (store.permissions(d, c.me()).isEmpty()) {
			throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "No access", 271);
		}
		return annotations(c, last, d.room, d);
	}

	/** The annotations call on a document the user may see in the workspace: each user's annotations are kept whole, and handed back with their author on each annotation, as the app reads it; a share's notification names the workspace. */
	private Object annotations(Call c, String last, Room room, Doc d) throws Exception {
		switch (last) {
			case "list":
				return new Item("userAddressesAnnotationsToDownload", visibleAnnotations(d, c.me()));
			case "download": {
				JsonNode wanted = WorkspaceServer.JSON.readTree(c.body).path("userAddressesAnnotationsToDownload");
				List<Object> out = new ArrayList<Object>();
				for (String owner : visibleAnnotations(d, c.me())) {
					boolean asked = wanted.size() == 0;
					for (JsonNode w : wanted) {
						asked |= w.asText().equalsIgnoreCase(owner);
					}
					if (asked) {
						JsonNode kept = WorkspaceServer.JSON.readTree(d.annotations.get(owner));
						for (JsonNode page : kept.path("documentPageAnnotations")) {
							for (JsonNode a : page.path("pageAnnotations")) {
								((ObjectNode) a).put("userAddress", owner);
							}
						}
						out.add(new Item("userAddress", owner, "updateDate", d.annotationDates.get(owner), "userAnnotations", kept));
					}
				}
				return new Item("userAnnotations", out);
			}
			case "uploadWithDevice": {
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				d.annotations.put(c.me(), WorkspaceServer.JSON.writeValueAsString(in.has("annotations") ? in.get("annotations") : in));
				d.annotationDates.put(c.me(), new Date());
				return "OK";
			}
			case "delete":
				d.annotations.remove(c.me());
				return "OK";
			case "share": {
				JsonNode in = c.in(ShareDocumentAnnotationJson.class);
				// each user named or in a named group once, with one notification
				Set<String> shareWith = new HashSet<String>();
				for (JsonNode to : in.path("userAddressesToShareWith")) {
					shareWith.add(to.asText().toLowerCase());
				}
				for (JsonNode g : in.path("groupsToShareWith")) {
					shareWith.addAll(group(room, g.asText()).members);
				}
				for (String to : shareWith) {
					d.marked("ANNOTATIONS_OF:" + c.me()).add(to);
					notify(to, "ANNOTATIONS_SHARED", c.me(), c.user.name + " shared annotations on " + d.name, room, d);
				}
				return ok();
			}
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	/** The users whose annotations on the document the user sees: own, and those shared with the user. */
	private List<String> visibleAnnotations(Doc d, String email) {
		List<String> owners = new ArrayList<String>();
		for (String owner : d.annotations.keySet()) {
			if (owner.equals(email) || d.marked("ANNOTATIONS_OF:" + owner).contains(email)) {
				owners.add(owner);
			}
		}
		return owners;
	}

	/** What each room member may do with documents in the folder: the nearest folder defaults, else the room role. */
	private Map<String, Set<String>> folderPermissions(Room room, Folder folder) {
		Map<String, Set<String>> all = new LinkedHashMap<String, Set<String>>();
		for (String member : room.members.keySet()) {
			Set<String> p = folderDefaults(folder, member);
			all.put(member, p != null ? p : Store.rolePermissions(store.role(room, member)));
		}
		return all;
	}

	/** Makes the address a member of the folder's workspace in the request's role, with the request's permissions on the folder, and mails it the message when asked. */
	private void addToFolder(Call c, Room r, Folder f, String address, JsonNode in) {
		r.members.put(address, level(in.path("role").asText("VIEWER")));
		f.defaults.put(address, permissionSet(in.path("newPermissions")));
		f.expires.put(address, expires(in.path("newPermissions")));
		notify(address, "ROOM_SHARED", c.me(), "You were added to " + f.name + " in " + r.name, r, null);
		if (in.path("isSendMail").asBoolean()) {
			mail(address, c.user.name + " shared the workspace " + r.name, in.path("emailMessage").asText(""), "#/workspaces/" + r.id);
		}
	}

	/** The default permissions the nearest folder from folder up sets for the address or group, or null. */
	private static Set<String> folderDefaults(Folder folder, String entity) {
		Set<String> p = null;
		for (Folder f = folder; p == null && f != null; f = f.parent) {
			p = f.defaults.get(entity);
		}
		return p;
	}

	/** Permission requests on documents (documents/permissions/requests/...) and folders (folder/permissions/requests/...). */
	private Object permissionRequests(Call c, String last) {
		boolean folders = c.s(0).equals("folder");
		switch (last) {
			case "add": {
				JsonNode in = c.in(folders ? AddFolderPermissionRequestJson.class : AddDocumentPermissionRequestJson.class);
				String target;
				if (folders) {
					// as a document request, from anyone of the site, in the workspace or not
					Room r = store.rooms.get(in.path("roomId").asText());
					JsonNode where = in.path("folderPathOrId");
					Folder f = where.has("folderId") ? store.folders.get(where.path("folderId").asInt()) : store.folderByPath(r, text(where, "path"));
					if (f == null || f.room != r) {
						throw new Fail(404, "FOLDER_NOT_FOUND", "No folder " + where, 354);
					}
					target = String.valueOf(f.id);
				} else {
					target = doc(c, text(in, "docUUID"), false).guid;
				}
				store.requests.add(new Item("uuid", UUID.randomUUID().toString(), "folders", folders, "target", target, "requesterEmail", c.me(),
						"requestType", in.path("requestType").asText("VIEW"), "requestDate", new Date(), "status", "PENDING"));
				return ok();
			}
			case "list":
			case "listLastResolved": {
				// a pending list has one row per folder or document with its requests; a resolved list, one row per request
				Map<String, Item> rows = new LinkedHashMap<String, Item>();
				for (Item r : store.requests) {
					if (!r.get("folders").equals(folders) || r.s("status").equals("PENDING") != last.equals("list")) {
						continue;
					}
					String key = last.equals("list") ? r.s("target") : r.s("uuid");
					if (folders) {
						Folder f = store.folders.get(Integer.valueOf(r.s("target")));
						if (f != null && "ADMIN".equals(store.role(f.room, c.me()))) {
							// the app tells a request on the workspace itself (its top folder) by the name {workspace}_root
							rows.computeIfAbsent(key, k -> resolved(new Item("folderId", f.id, "folderName", f.parent == null ? f.room.name + "_root" : f.name, "folderPath", f.path(),
									"roomId", f.room.id, "roomName", f.room.name, "permissionRequests", new ArrayList<Item>()), r, last));
							((List<Item>) rows.get(key).get("permissionRequests")).add(new Item("folderId", f.id, "roomId", f.room.id, "requesterEmail", r.get("requesterEmail"),
									"requestType", r.get("requestType"), "requestDate", r.get("requestDate")));
						}
					} else {
						Doc d = store.docs.get(r.s("target"));
						if (d != null && store.permissions(d, c.me()).contains("OWNER")) {
							Item item = rows.computeIfAbsent(key, k -> resolved(docItem(d, c.me()), r, last));
							if (d.room != null) {
								item.put("roomId", d.room.id);
								item.put("roomName", d.room.name);
								item.put("folderPath", d.folder.path());
							}
							item.putIfAbsent("permissionRequests", new ArrayList<Item>());
							((List<Item>) item.get("permissionRequests")).add(new Item("docUUID", d.guid, "requesterEmail", r.get("requesterEmail"),
									"requestType", r.get("requestType"), "requestDate", r.get("requestDate")));
						}
					}
				}
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Item row : rows.values()) {
					Class<? extends BaseJson> type = folders ? (last.equals("list") ? FolderPendingPermissionRequestsJson.class : LastResolvedFolderPermissionRequestResultJson.class)
							: last.equals("list") ? DocumentPermissionRequestsResultsJson.class : LastResolvedDocumentPermissionRequestResultJson.class;
					items.add(WorkspaceServer.bean(type, row));
				}
				return list(items);
			}
			case "resolve": {
				JsonNode in = c.in(folders ? ResolveActionForFolderPermissionRequestJson.class : ResolveActionForDocumentPermissionRequestJson.class);
				// a folder by its guid (as the app names it where folder guids are supported) or its id
				String target = folders ? String.valueOf(in.hasNonNull("folderGuid") ? folder(c, null, null, text(in, "folderGuid"), null).id : in.path("folderId").asInt()) : text(in, "docUUID");
				boolean approve = "APPROVE".equals(text(in, "action"));
				Set<String> requesters = new HashSet<String>();
				for (JsonNode r : in.path("requesters")) {
					requesters.add(r.path("requesterAddress").asText().toLowerCase());
				}
				boolean found = false;
				for (Item r : store.requests) {
					if (r.s("target").equals(target) && r.s("status").equals("PENDING") && (requesters.isEmpty() || requesters.contains(r.s("requesterEmail")))) {
						found = true;
						r.put("status", approve ? "APPROVED" : "DENIED");
						r.put("actionTaken", r.get("status"));
						r.put("adminAddress", c.me());
						r.put("actionDate", new Date());
						if (folders) {
							Folder f = store.folders.get(Integer.valueOf(target));
							admin(c, f.room);
							if (approve) {
								f.room.members.putIfAbsent(r.s("requesterEmail"), level(in.path("directUserPermissionsToBeApprovedBy").path("role").asText("VIEWER")));
							}
						} else {
							Doc d = store.docs.get(target);
							owner(c, d);
							if (approve) {
								d.permissions.put(r.s("requesterEmail"), permissionSet(in.path("permissionTemplateToBeApprovedBy")));
							}
						}
						notify(r.s("requesterEmail"), approve ? "PERMISSION_REQUEST_APPROVED" : "PERMISSION_REQUEST_DENIED", c.me(),
								approve || text(in, "messageToSend") == null ? "Your request was " + (approve ? "approved" : "denied") : text(in, "messageToSend"),
								null, folders ? null : store.docs.get(target));
					}
				}
				if (!found) {
					throw new Fail(404, "PERMISSION_REQUEST_NOT_FOUND", "No pending request", 288);
				}
				return ok();
			}
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	/** A resolved request's row (listLastResolved) also says who asked for what, and what was done, by whom and when. */
	private static Item resolved(Item item, Item request, String last) {
		if (last.equals("listLastResolved")) {
			item.putAll(request);
		}
		return item;
	}

	/* ---------------- comments, notifications, organization, search ---------------- */

	private Object comments(Call c, String last, Doc on) {
		switch (last) {
			case "listComments": {
				Doc d = on != null ? on : doc(c, text(c.in(ListDocumentCommentsJson.class), "documentUuid"));
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Item comment : d.comments) {
					// a main comment carries its own uuid as its parent (CommentsActivity tells main comments from replies so)
					if (comment.s("commentUuid").equals(comment.s("parentCommentUuid"))) {
						Item top = new Item();
						top.putAll(comment);
						List<Item> replies = new ArrayList<Item>();
						for (Item reply : d.comments) {
							if (reply != comment && comment.s("commentUuid").equals(reply.s("parentCommentUuid"))) {
								replies.add(reply);
							}
						}
						top.put("replyCommentsList", replies);
						items.add(WorkspaceServer.bean(DocumentCommentJson.class, top));
					}
				}
				return list(items);
			}
			case "createNewComment": {
				JsonNode in = c.in(CreateNewCommentJson.class);
				Doc d = on != null ? on : doc(c, text(in, "documentUuid"));
				String uuid = UUID.randomUUID().toString();
				Item comment = new Item("commentUuid", uuid, "creatingUserAddress", c.me(), "creatingUserName", c.user.name,
						"data", text(in, "data"), "documentUuid", d.guid, "parentCommentUuid", in.hasNonNull("parentCommentUuid") ? text(in, "parentCommentUuid") : uuid,
						"roomId", d.room == null ? null : d.room.id, "creationDate", new Date(), "updateDate", new Date(), "isRead", true);
				d.comments.add(comment);
				log(d, c, "COMMENT");
				for (String member : d.room == null ? Collections.singleton(d.sender) : d.room.members.keySet()) {
					if (!member.equals(c.me())) {
						notify(member, "COMMENT", c.me(), c.user.name + " commented on " + d.name, d.room, d);
					}
				}
				return WorkspaceServer.bean(DocumentCommentJson.class, comment);
			}
			case "updateComment":
			case "deleteComment": {
				JsonNode in = c.in(last.equals("updateComment") ? UpdateCommentJson.class : DeleteCommentJson.class);
				Doc d = on != null ? on : doc(c, text(in, "documentUuid"));
				for (Item comment : d.comments) {
					if (comment.s("commentUuid").equals(text(in, "commentUuid"))) {
						if (!c.me().equals(comment.s("creatingUserAddress"))) {
							throw new Fail(403, "ACTION_NOT_ALLOWED_FOR_USER", "Only the writer may change a comment", 124);
						}
						if (last.equals("updateComment")) {
							comment.put("data", text(in, "data"));
							comment.put("updateDate", new Date());
						} else {
							d.comments.removeIf(x -> x == comment || comment.s("commentUuid").equals(x.s("parentCommentUuid")));
						}
						return ok();
					}
				}
				throw new Fail(404, "NOT_FOUND", "No such comment", 300);
			}
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	private void notify(String to, String type, String sender, String message, Room room, Doc doc) {
		User user = store.user(to);
		if (user != null && (room == null || !room.muted.contains(user.email))) {
			user.notifications.add(new Item("notificationUuid", UUID.randomUUID().toString(), "actionType", type, "actionTitle", message, "message", message,
					"senderAddress", sender, "senderName", store.user(sender) == null ? sender : store.user(sender).name, "actionDate", new Date(),
					"workspaceName", room == null ? null : room.name, "workspaceUuid", room == null ? null : room.uuid,
					"documentName", doc == null ? null : doc.name, "notificationObject", doc != null ? "DOCUMENT" : "WORKSPACE"));
		}
	}

	private Object notifications(Call c, String last) throws Exception {
		switch (last) {
			case "listAllEmbeddedNotificationsList": {
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (Item n : c.user.notifications) {
					if (n.get("hidden") == null) {
						items.add(WorkspaceServer.bean(EmbeddedNotificationJson.class, n));
					}
				}
				Collections.reverse(items);
				JsonNode pages = c.in(ListAllNotificationsJson.class).path("paginationJson");
				return page(items, pages.path("pageNumber").asInt(0), pages.path("pageSize").asInt(100));
			}
			case "hideEmbeddedNotification": {
				JsonNode in = c.in(HideNotificationJson.class);
				Set<String> uuids = new HashSet<String>();
				for (JsonNode u : in.path("notificationUuids")) {
					uuids.add(u.asText());
				}
				if ("SHARED_WITH_ME".equals(in.path("filter").asText())) {
					c.user.removedShares.addAll(uuids);
				}
				for (Item n : c.user.notifications) {
					if (in.path("allNotifications").asBoolean() || uuids.contains(n.s("notificationUuid"))) {
						n.put("hidden", true);
					}
				}
				return ok();
			}
			case "getUserDeviceNotificationSettingsList": {
				Item settings = new Item("deviceType", "ANDROID_APP");
				for (String key : new String[] {"commentMentioned", "commentReplied", "editFile", "otherNotifications", "pendingPermissionRequest", "sharedFile"}) {
					settings.put(key, c.user.deviceSettings.getOrDefault(key, true));
				}
				return WorkspaceServer.bean(UserDeviceNotificationTypeSettingsJson.class, settings);
			}
			case "setUserDeviceNotificationSettings": {
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				for (Iterator<String> it = in.fieldNames(); it.hasNext(); ) {
					String key = it.next();
					if (in.get(key).isBoolean()) {
						c.user.deviceSettings.put(key, in.get(key).asBoolean());
					}
				}
				return ok();
			}
			case "setUserWorkspaceNotificationSettings":
				for (JsonNode w : c.in(ListUserWorkspaceNotificationsSettingsJson.class).path("userWorkspaceNotificationsSettings")) {
					toggle(room(c, w.path("workspaceUuid").asText()).muted, c.me(), !w.path("notificationsEnabled").asBoolean());
				}
				return ok();
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	private Object organizations(Call c, String last) {
		switch (last) {
			case "listPermissionTemplates": {
				List<BaseJson> templates = new ArrayList<BaseJson>();
				for (Map.Entry<String, String> t : TEMPLATES.entrySet()) {
					Item template = new Item("name", t.getKey(), "displayedName", t.getKey().charAt(0) + t.getKey().substring(1).toLowerCase().replace('_', ' '));
					for (String right : t.getValue().split(" ")) {
						if (!right.isEmpty()) {
							template.put(right, true);
						}
					}
					templates.add(WorkspaceServer.bean(PermissionTemplateResponseJson.class, template));
				}
				return list(templates);
			}
			case "searchActiveDirectoryGroups":
				return list(new ArrayList<BaseJson>());
			case "listOrganizationWorkspaceRoles": {
				List<BaseJson> roles = new ArrayList<BaseJson>();
				for (String[] role : new String[][] {{"Administrator", "ADMIN"}, {"Contributor", "CONTRIBUTOR"}, {"Visitor", "VIEWER"}}) {
					roles.add(WorkspaceServer.bean(ListOrganizationWorkspaceRolesResponseJson.class, "name", role[0], "acronym", role[0].substring(0, 1),
							"uuid", role[1], "isBuiltIn", true, "roomCapabilities", capabilities(role[1])));
				}
				return list(roles);
			}
			case "listDefaultWorkspacePermissions":
				return WorkspaceServer.bean(DefaultWorkspacePermissionsJson.class, "canCopy", false, "canEdit", true, "canPrint", true, "canDownloadOriginal", true,
						"canDownloadProtected", true, "isComment", true, "isWatermark", false, "isSpotlight", false, "isProgrammaticAccess", false, "roomRole", "VIEWER");
			case "list":
				// both stacks read this answer: the SDK as PermissionTemplatePayloadJson, the older one as PermissionsToUser
				return new Item("canCopy", false, "canEdit", false, "canPrint", true, "canDownloadOriginal", false, "canDownloadProtected", true,
						"comment", true, "watermark", true, "spotlight", false, "programmaticAccess", false, "defaultExpirationDays", 0,
						"copy", false, "edit", false, "print", true, "download", true, "downloadOriginal", false, "progAccess", false);
			case "isActiveDirectorySettingsEnabled":
				return WorkspaceServer.bean(IsActiveDirectoryConfiguredResultJson.class);
			case "exchange": {
				List<Item> items = new ArrayList<Item>();
				for (User u : store.users.values()) {
					if (u.email.startsWith(c.q.getOrDefault("prefix", "").toLowerCase())) {
						items.add(new Item("name", u.email, "distributionList", false));
					}
				}
				return new Item("totalContacts", items.size(), "items", items);
			}
			case "listUserPermittedEntitiesSuggestions": {
				String prefix = c.in(ListUserPermittedEntitiesSuggestionsJson.class).path("prefix").asText("").toLowerCase();
				List<BaseJson> items = new ArrayList<BaseJson>();
				for (User u : store.users.values()) {
					if (u.email.startsWith(prefix) || u.name.toLowerCase().startsWith(prefix)) {
						items.add(WorkspaceServer.bean(PermittedEntitySuggestionJson.class, "address", u.email, "name", u.name, "entityType", "USER"));
					}
				}
				return new PagingItemListJson(0, items.size(), items);
			}
			case "listUserAvailableSubdomains":
				return WorkspaceServer.bean(ListUserAvailableSubdomainsResponseJson.class);
			case "getSubdomainForDocument":
			case "getSubdomainForRoom":
				return WorkspaceServer.bean(SubdomainNameJson.class, "subdomainName", "127.0.0.1");
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call", 125);
		}
	}

	/**
	 * Folders and documents the user may see whose name holds the search text, within the
	 * workspace(s) and folder asked for (the exchange for documents/search), one page of them.
	 */
	private Object search(Call c, JsonNode in) {
		String needle = in.path("searchString").asText("").toLowerCase();
		Set<String> rooms = new HashSet<String>();
		for (JsonNode id : in.path("roomIds")) {
			rooms.add(id.asText());
		}
		if (in.path("workspaceId").asInt() > 0) {
			rooms.add(in.path("workspaceId").asText());
		}
		Folder within = store.folders.get(in.path("folderId").asInt());
		boolean exchange = c.s(0).equals("documents");
		List<BaseJson> items = new ArrayList<BaseJson>();
		for (Folder f : store.folders.values()) {
			if (!exchange && f.parent != null && f.name.toLowerCase().contains(needle) && store.role(f.room, c.me()) != null
					&& inScope(f.room, f.parent, rooms, within)) {
				items.add(WorkspaceServer.bean(FolderJson.class, folderItem(f, c.me(), false)));
			}
		}
		for (Doc d : store.docs.values()) {
			if (!d.deleted && d.name.toLowerCase().contains(needle) && !store.permissions(d, c.me()).isEmpty()
					&& (exchange ? d.room == null : d.room != null && inScope(d.room, d.folder, rooms, within))) {
				items.add(WorkspaceServer.bean(DocumentJson.class, docItem(d, c.me())));
			}
		}
		JsonNode paging = in.has("pagination") ? in.path("pagination") : in;
		return page(items, paging.path("pageNumber").asInt(0), paging.path("pageSize").asInt(100));
	}

	private static boolean inScope(Room room, Folder folder, Set<String> rooms, Folder within) {
		for (Folder up = folder; within != null && up != within; up = up.parent) {
			if (up == null) {
				return false;
			}
		}
		return rooms.isEmpty() || rooms.contains(String.valueOf(room.id));
	}

	/* ---------------- the file-share repository ---------------- */

	/** The repository, when the request asks for its kind (CMIS) or for any kind. */
	private List<BaseJson> repositories(Call c, String last) {
		JsonNode in = last.equals("listExternalConnectors") ? WorkspaceServer.JSON.createObjectNode() : c.in(ListSimpleDataExternalRepositoriesSettingsJson.class);
		String types = in.path("externalRepositoryTypes").toString() + in.path("externalRepositoryType").asText();
		List<BaseJson> items = new ArrayList<BaseJson>();
		if (types.replace("[]", "").isEmpty() || types.matches(".*\\bCMIS\\b.*")) {
			Class<? extends BaseJson> type = last.equals("listExternalConnectors") ? ListExternalConnectorsResultJson.class : ListExternalRepositorySimpleDataResultJson.class;
			items.add(WorkspaceServer.bean(type,
					"externalRepositoryUuid", store.repository.uuid, "externalRepositoryName", store.repository.name, "externalRepositoryType", "CMIS", "isInbound", false));
		}
		return items;
	}

	/** Whether a workspace list shows the room: listRooms a workspace on the repository only with includeTransient, listRoomsByType those of the repository it names. */
	private boolean listed(Call c, Room r, String last) {
		if (last.equals("listRoomsByType")) {
			String uuid = text(c.in(ListRoomsByTypeJson.class), "externalRepositoryUuid");
			return uuid == null ? r.repository == null : r.repository != null && r.repository.uuid.equals(uuid);
		}
		return r.repository == null || !"false".equals(c.q.get("includeTransient"));
	}

	/** A workspace on the repository names it, the folder it shows, the user it signs in as, and whether its saved credentials still work. */
	private static Item external(Room r, Item item) {
		if (r.repository != null) {
			item.put("externalIdentifier", new Item("externalId", r.share.path(), "externalRepository", "CMIS", "externalRepositoryUuid", r.repository.uuid));
			item.put("externalSiteDataJson", new Item("name", r.name, "userName", r.shareUser));
			item.put("externalRepositoryAuthenticated", r.credentials);
		}
		return item;
	}

	/** The user's workspace on the repository with the uuid; a lapsed sign-in is refused as the repository refuses it. */
	private Room onRepository(Call c, String uuid) {
		Room r = room(c, uuid);
		if (r.repository == null) {
			throw new Fail(404, "ROOM_NOT_FOUND", "No workspace " + uuid + " on the repository", 351);
		}
		if (!r.credentials) {
			throw new Fail(400, "TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED", "The repository refused the saved credentials", 10601);
		}
		return r;
	}

	/** Moves the folders into the target, none into itself or below it. */
	private Object moveInto(Folder target, List<Folder> moved) {
		for (Folder f : moved) {
			for (Folder up = target; up != null; up = up.parent) {
				if (up == f) {
					throw new Fail(400, "INVALID_PARAMETER", "A folder can't move into itself", 103);
				}
			}
			f.parent = target;
		}
		target.updated = new Date();
		return ok();
	}

	private void signIn(JsonNode in) {
		if (!store.repositoryUser.equals(text(in, "userName")) || !store.repositoryPassword.equals(text(in, "password"))) {
			throw new Fail(400, "TRANSIENT_WORKSPACE_CREDENTIALS_NOT_LOADED", "The repository refused the user name or password", 10601);
		}
	}

	/**
	 * Calls under transient/workspace: a new workspace on a repository folder, credentials saved
	 * again, a document's annotations, licence and people (named by its path and workspace in the body),
	 * and on a workspace ({uuid} or its id) its info, folder listing, uploads (documents/create,
	 * documents/{guid}/upload..., submitDocumentIfNew), documents (documents/{URL-encoded
	 * path}/...), folder renames (folders/{URL-encoded path}/renameFolder), moves and deletions,
	 * paths being full repository paths. Null for other calls.
	 */
	private Object repositoryCall(Call c) throws Exception {
		switch (c.s(2)) {
			case "createRoom": {
				JsonNode in = c.in(CreateTransientWorkspaceJson.class);
				if (!store.repository.uuid.equals(text(in, "externalRepositoryGuid"))) {
					throw new Fail(404, "NOT_FOUND", "No repository " + text(in, "externalRepositoryGuid"), 125);
				}
				// "Projects", "/Projects/" and "/Projects" name the same folder
				Folder share = store.folderByPath(store.repository.content, ("/" + in.path("path").asText("")).replaceAll("/+", "/"));
				if (share == null) {
					throw new Fail(400, "UNRECOGNIZED_SUBDOMAIN", "No folder " + text(in, "path") + " in the repository", 10608);
				}
				signIn(in);
				String name = name(text(in, "name"));
				for (Room r : store.rooms.values()) {
					if (r.name.equalsIgnoreCase(name) && store.role(r, c.me()) != null) {
						throw new Fail(400, "ROOM_NAME_ALREADY_EXISTS", "A workspace named " + name + " exists", 364);
					}
				}
				Room made = store.createRoom(name, c.me(), false);
				made.description = text(in, "description");
				made.repository = store.repository;
				made.share = share;
				made.shareUser = text(in, "userName");
				made.credentials = true;
				return WorkspaceServer.bean(RoomJson.class, roomItem(made, c.me()));
			}
			case "saveTransientWorkspaceCredentials": {
				JsonNode in = c.in(SaveTransientWorkspaceCredentialsJson.class);
				Room r = room(c, text(in, "workspaceGuid"));
				signIn(in);
				r.shareUser = text(in, "userName");
				r.credentials = true;
				return ok();
			}
			case "logAction": {
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				log(shareDoc(onRepository(c, text(in, "roomGuid")), text(in, "documentPath")), c, in.path("type").asText("VIEW"));
				return "";
			}
			case "copy": {
				// copy/exchange/async: the copies are made at once, their transaction done (transactions/{uuid} answers it); one
				// File share document comes as workspaceUuid and documentPath, several as listDocumentIdentifiersJson, each a
				// documentUuid or a File share document's pathInfoJson
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				String transaction = UUID.randomUUID().toString();
				if (!in.has("listDocumentIdentifiersJson")) {
					send(c, shareDoc(onRepository(c, text(in, "workspaceUuid")), text(in, "documentPath")));
					transactions.add(transaction);
					return WorkspaceServer.bean(TransactionStatusJson.class, "transactionUUID", transaction, "status", "SUCCESS");
				}
				List<Doc> listed = new ArrayList<Doc>();
				for (JsonNode d : in.path("listDocumentIdentifiersJson")) {
					JsonNode p = d.path("pathInfoJson");
					String uuid = text(d, "documentUuid");
					Doc one = uuid != null ? doc(c, uuid) : shareDoc(onRepository(c, text(p, "workspaceUuid")), text(p, "path"));
					// a workspace's document needs the right that rooms/copy/exchange asks for
					if (uuid != null && !store.permissions(one, c.me()).contains("EDIT")) {
						throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "No right to send this document", 271);
					}
					listed.add(one);
				}
				for (Doc d : listed) {
					send(c, d);
				}
				transactions.add(transaction);
				return WorkspaceServer.bean(TransactionUuidJson.class, "transactionUuid", transaction);
			}
			case "annotations":
			case "document": {
				if (c.s(3).equals("list")) {
					// the old request stack sends "path=...&workspaceUuid=..."
					Map<String, String> form = WorkspaceServer.query(new String(c.body, StandardCharsets.UTF_8));
					Doc d = shareDoc(onRepository(c, form.get("workspaceUuid")), form.get("path"));
					return new Item("userAddressesAnnotationsToDownload", visibleAnnotations(d, c.me()));
				}
				// annotations/uploadWithDevice, annotations/share and document/annotations/download and delete name the workspace (workspaceGuid) and the path (path; share's documentPath)
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				Room r = onRepository(c, text(in, "workspaceGuid"));
				return annotations(c, c.seg[c.seg.length - 1], r, shareDoc(r, text(in, in.has("path") ? "path" : "documentPath")));
			}
			case "documents":
				if (c.s(4).equals("ios")) {
					// documents/permissions/ios: the people and groups of the workspace (workspaceGuid), as for a workspace's document
					JsonNode in = WorkspaceServer.JSON.readTree(c.body);
					Room r = onRepository(c, text(in, "workspaceGuid"));
					return entities(r, shareDoc(r, text(in, "documentPath")));
				}
				break;
			case "license": {
				// a kept document's licence: its path and the workspace's uuid; the repository user has every right
				JsonNode in = WorkspaceServer.JSON.readTree(c.body);
				Room r = onRepository(c, text(in, "workspaceUuid"));
				Doc d = shareDoc(r, text(in, "path"));
				return license(c, d, guid(r, d), Store.rolePermissions("ADMIN"));
			}
		}
		if (c.seg.length < 4 || !c.s(1).equals("workspace") || !c.s(2).matches("\\d+|[0-9a-f-]{36}")) {
			return null;
		}
		Room r = onRepository(c, c.s(2));
		if (c.s(3).equals("documents") && c.seg.length > 4) {
			// documents/create gives an upload's guid, under which documents/{guid}/upload... take its content
			if (c.s(4).equals("create")) {
				return guid(c, r);
			}
			if (store.uploads.containsKey(c.s(4))) {
				return upload(c, c.seg[c.seg.length - 1]);
			}
			return repositoryDocument(c, r, shareDoc(r, c.s(4)));
		}
		if (c.s(3).equals("folders") && c.s(5).equals("renameFolder")) {
			// the folder's path stands where an ordinary workspace's call has its CMIS folder
			Folder f = shareFolder(r, c.s(4));
			f.name = name(text(c.in(RenameFolderJson.class), "newFolderName"));
			f.updated = new Date();
			return "success";
		}
		switch (c.s(3)) {
			case "info":
				return WorkspaceServer.bean(WorkspaceInfoJson.class, roomItem(r, c.me()));
			case "getDocumentInfoEvenIfDeleted":
				// the document by its path, as a new office file's is asked for
				return WorkspaceServer.bean(DocumentJson.class, shareDocItem(r, shareDoc(r, c.q.getOrDefault("document", "")), c.me()));
			case "getTotalNumberOfDocumentsInWorkspace":
				return String.valueOf(shareDocs(r.share, true).size());
			case "moveFilesFolders": {
				// documents and folders go by their paths, as does the target
				JsonNode in = c.in(MoveJson.class);
				Folder target = shareFolder(r, text(in, "targetPath"));
				for (JsonNode p : in.path("documentGuids")) {
					shareDoc(r, p.asText()).folder = target;
				}
				List<Folder> moved = new ArrayList<Folder>();
				for (JsonNode p : in.path("folderPaths")) {
					moved.add(shareFolder(r, p.asText()));
				}
				return moveInto(target, moved);
			}
			case "deleteDocuments":
				for (JsonNode g : c.in(DeleteDocumentsSelectionVdrJson.class).path("documentGuids")) {
					String guid = WorkspaceServer.decode(g.asText());
					Doc d = shareDoc(r, guid.substring(0, guid.indexOf("|Cmis-Room=")));
					d.deleted = true;
					log(d, c, "DELETE");
				}
				return ok();
			case "listDocuments": {
				JsonNode in = c.in(ListDocumentsVdrJson.class);
				Folder folder = shareFolder(r, in.path("folderPath").asText("/"));
				List<BaseJson> items = new ArrayList<BaseJson>();
				List<Folder> subs = store.children(folder);
				subs.sort(Comparator.comparing((Folder f) -> f.name.toLowerCase()));
				for (Folder f : subs) {
					items.add(WorkspaceServer.bean(FolderJson.class, shareFolderItem(r, f, c.me())));
				}
				List<Doc> docs = shareDocs(folder, false);
				docs.sort(Comparator.comparing((Doc d) -> d.name.toLowerCase()));
				for (Doc d : docs) {
					items.add(WorkspaceServer.bean(DocumentJson.class, shareDocItem(r, d, c.me())));
				}
				return page(items, in.path("pageNumber").asInt(0), in.path("pageSize").asInt(25));
			}
			case "submitDocumentIfNew": {
				// a completed upload becomes a document in the repository folder at the path, unless one there has its name
				JsonNode in = c.in(SubmitDocumentVdrJson.class);
				Folder folder = shareFolder(r, in.path("folder").asText("/"));
				String guid = text(in, "documentGuid");
				Upload pending = store.uploads.get(guid);
				String name = name(text(in, "documentName") != null ? text(in, "documentName") : pending == null ? null : pending.name);
				for (Doc d : shareDocs(folder, false)) {
					if (d.name.equalsIgnoreCase(name)) {
						return WorkspaceServer.bean(SubmitIfNewJson.class, "existingDocument", new Item("documentGuid", guid(r, d), "versionGuid", d.current().uuid));
					}
				}
				Doc d = newDoc(c, guid, name, folder, store.repository.content, completed(guid));
				return WorkspaceServer.bean(SubmitIfNewJson.class, "document", shareDocItem(r, d, c.me()));
			}
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call " + String.join("/", c.seg), 125);
		}
	}

	/** documents/{path} (its info) and what hangs off it, for a document of the repository. */
	private Object repositoryDocument(Call c, Room r, Doc d) throws Exception {
		String rest = String.join("/", Arrays.copyOfRange(c.seg, 5, c.seg.length));
		if (rest.isEmpty()) {
			return WorkspaceServer.bean(DocumentJson.class, shareDocItem(r, d, c.me()));
		}
		String guid = guid(r, d);
		if (rest.matches("(.*/)?download/(original|ORIGINAL)")) {
			return d.current().data;
		}
		if (rest.contains("download/")) {
			return seal(guid, d, d.current().data);
		}
		if (rest.endsWith("/license")) {
			return license(c, d, guid, Store.rolePermissions("ADMIN"));
		}
		if (rest.startsWith("comments/")) {
			return comments(c, c.s(c.seg.length - 1), d);
		}
		switch (rest) {
			case "logAction":
				return "";
			case "renameDocument":
				d.name = name(text(c.in(UpdateDocumentJson.class), "newFileName"));
				log(d, c, "RENAME");
				return "success";
			case "getActivityLog":
				return activityLog(c, d);
			case "invite":
				return invite(c, r);
			case "getDocumentConversionStatus":
				return WorkspaceServer.bean(UnuathDocumentConversionStatusJson.class, "pdfStatus", "COMPLETED");
			default:
				throw new Fail(404, "NOT_FOUND", "Unknown call " + String.join("/", c.seg), 125);
		}
	}

	/**
	 * A repository folder as the workspace lists it: its id the number the app makes of the
	 * workspace's uuid and its path ("uuid:/A/B"), its guid its path and the workspace's uuid, no
	 * parent id (see shareDocItem), and it names the repository as the workspace does; the repository user may do all in it.
	 */
	private Item shareFolderItem(Room r, Folder f, String email) {
		Item item = folderItem(f, email, false);
		item.remove("parentId");
		item.putAll(new Item("id", (r.uuid + ":" + f.path()).hashCode(), "uuid", WorkspaceServer.encode(f.path() + "|Cmis-Room=" + r.uuid),
				"externalIdentifier", new Item("externalId", f.path(), "externalRepository", "CMIS", "externalRepositoryUuid", r.repository.uuid),
				"fullPath", relative(r, f), "folder", f.parent == null ? null : relative(r, f.parent), "room", String.valueOf(r.id), "roomUUID", r.uuid,
				"folderCapabilities", capabilities("ADMIN"), "folderRole", "ADMIN"));
		return item;
	}

	/** The repository folder at the full path, the workspace's folder or one below it ("/", as the app asks at the workspace's top, is its folder); another path is refused, as the app then asks again with the workspace's folder before it. */
	private Folder shareFolder(Room r, String path) {
		Folder f = path.equals("/") ? r.share : store.folderByPath(store.repository.content, path);
		if (f == null || relative(r, f) == null) {
			throw new Fail(400, "TRANSIENT_WORKSPACE_INVALID_PATH", "No folder " + path + " in the workspace", 10608);
		}
		return f;
	}

	private Doc shareDoc(Room r, String p) {
		Folder folder = shareFolder(r, p.lastIndexOf('/') <= 0 ? "/" : p.substring(0, p.lastIndexOf('/')));
		for (Doc d : shareDocs(folder, false)) {
			if (d.name.equals(p.substring(p.lastIndexOf('/') + 1))) {
				return d;
			}
		}
		throw new Fail(404, "DOCUMENT_NOT_FOUND", "No document " + p, 300);
	}

	/** The documents in the folder, or also in its subfolders. */
	private List<Doc> shareDocs(Folder folder, boolean deep) {
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : store.docs.values()) {
			for (Folder up = d.folder; !d.deleted && d.room == store.repository.content && up != null; up = deep ? up.parent : null) {
				if (up == folder) {
					list.add(d);
				}
			}
		}
		return list;
	}

	/** The folder's full path in the repository ("/" for its top) when it is the workspace's folder or below it, else null. */
	private static String relative(Room r, Folder f) {
		String base = inPath(r.share);
		String path = inPath(f);
		return !path.equals(base) && !path.startsWith(base + "/") ? null : f.path();
	}

	/**
	 * A document of the repository as the workspace shows it: its guid is its repository path and the workspace's uuid, its
	 * links the web's transient viewer of that path ("/" written "~2F") in the workspace; the repository user has every right.
	 */
	private Item shareDocItem(Room r, Doc d, String email) {
		Item item = docItem(d, email);
		item.remove("folderId"); // none: the app files the document under the folder it listed (the workspace's top too)
		String link = server.getUrl() + "/ngdox/#/transient/viewer/" + WorkspaceServer.encode(relative(r, d.folder).replaceAll("/$", "") + "/" + d.name)
				.replace("+", "%20").replace("%2F", "~2F") + "/" + r.uuid;
		item.putAll(new Item("guid", guid(r, d), "room", String.valueOf(r.id), "url", link, "viewerUrl", link,
				"folder", relative(r, d.folder), "accessLevel", "FULL", "permissionsJson", new Item("copy", true, "edit", true, "download", true, "downloadOriginal", true,
						"watermark", false, "comment", true, "spotlight", false, "pinRequired", false)));
		return item;
	}

	/** The document's guid in the workspace: its repository path and the workspace's uuid, URL-encoded. */
	private static String guid(Room r, Doc d) {
		String folder = relative(r, d.folder);
		return WorkspaceServer.encode((folder.equals("/") ? "" : folder) + "/" + d.name + "|Cmis-Room=" + r.uuid);
	}

	/** The repository's documents shared with its user (newest first unless asked otherwise), less those the user removed from Shared with me, each in the user's workspace that shows it with the notification of its sharing; one whose credentials lapsed carries the error. */
	private Object sharedWithMe(Call c, String last) {
		List<Item> items = new ArrayList<Item>();
		for (Doc d : store.repository.shared) {
			for (Room r : store.rooms.values()) {
				if (r.repository != null && store.role(r, c.me()) != null && relative(r, d.folder) != null && !d.deleted && !c.user.removedShares.contains(d.guid)) {
					Item doc = shareDocItem(r, d, c.me());
					doc.put("@class", DocumentJson.class.getName());
					Item shared = new Item("notificationUuid", d.guid, "actionType", "DOCUMENT_SENT", "actionTitle", d.sender + " shared " + d.name, "message", d.sender + " shared " + d.name,
							"senderAddress", d.sender, "senderName", d.sender, "actionDate", d.created, "workspaceName", r.name, "workspaceUuid", r.uuid, "documentName", d.name, "notificationObject", "DOCUMENT");
					items.add(new Item("embeddedNotificationJson", shared, "itemJson", doc, "transientErrorCode", r.credentials ? null : 10601));
					break;
				}
			}
		}
		JsonNode in = c.in(last.equals("listSharedWithMe") ? SharedWithMeJson.class : RecentSharedWithMeJson.class);
		if (!in.path("orderAscending").asBoolean(false)) {
			Collections.reverse(items);
		}
		JsonNode paging = in.path("paginationJson");
		int size = paging.path("pageSize").asInt(100);
		int from = Math.min(items.size(), paging.path("pageNumber").asInt(0) * size);
		return WorkspaceServer.bean(SharedWithMeListResponseJson.class, "items", items.subList(from, Math.min(items.size(), from + size)), "total", items.size());
	}

	/* ---------------- listing ---------------- */

	private Object listDocuments(Call c, Room room, JsonNode in) {
		Folder folder = in.has("folderId") ? folder(c, room, in.path("folderId").asInt(), null, null)
				: folder(c, room, null, text(in, "folderGuid"), in.path("folderPath").asText("/"));
		boolean everywhere = !"SPECIFIC_FOLDER".equals(in.path("filterScope").asText("SPECIFIC_FOLDER"));
		List<BaseJson> items = new ArrayList<BaseJson>();
		if (in.path("folders").asBoolean(true)) {
			List<Folder> subs = store.children(folder);
			subs.sort(Comparator.comparing((Folder f) -> f.name.toLowerCase()));
			for (Folder f : subs) {
				items.add(WorkspaceServer.bean(FolderJson.class, folderItem(f, c.me(), false)));
			}
		}
		List<Doc> docs = docsIn(room, everywhere ? null : folder, c.me());
		String order = in.path("documentOrder").asText("LAST_UPDATED");
		Comparator<Doc> by = order.equals("DOCUMENT_NAME") ? Comparator.comparing((Doc d) -> d.name.toLowerCase())
				: Comparator.comparing((Doc d) -> d.current().date);
		docs.sort(in.path("orderAscending").asBoolean(true) ? by : by.reversed());
		items.addAll(docBeans(docs, c.me()));
		return page(items, in.path("pageNumber").asInt(0), in.path("pageSize").asInt(25));
	}

	private PagingItemListJson page(List<BaseJson> items, int pageNumber, int pageSize) {
		int from = Math.min(items.size(), pageNumber * pageSize);
		return new PagingItemListJson(from, items.size(), new ArrayList<BaseJson>(items.subList(from, Math.min(items.size(), from + pageSize))));
	}

	private static ItemListJson list(List<BaseJson> items) {
		ItemListJson list = new ItemListJson();
		list.setItems(items);
		return list;
	}

	private List<Doc> docsIn(Room room, Folder folder, String email) {
		List<Doc> list = new ArrayList<Doc>();
		for (Doc d : store.docs.values()) {
			if (!d.deleted && d.room == room && (folder == null || d.folder == folder) && !store.permissions(d, email).isEmpty()) {
				list.add(d);
			}
		}
		return list;
	}

	private List<BaseJson> docBeans(List<Doc> docs, String email) {
		List<BaseJson> beans = new ArrayList<BaseJson>();
		for (Doc d : docs) {
			beans.add(WorkspaceServer.bean(DocumentJson.class, docItem(d, email)));
		}
		return beans;
	}

	private Item roomItem(Room r, String email) {
		String role = store.role(r, email);
		int files = 0;
		Date lastModified = r.created;
		for (Doc d : store.docs.values()) {
			if (d.room == r && !d.deleted) {
				files++;
				lastModified = d.current().date.after(lastModified) ? d.current().date : lastModified;
			}
		}
		User creator = store.user(r.creator);
		return external(r, new Item("id", String.valueOf(r.id), "uuid", r.uuid, "name", r.name, "description", r.description, "accessLevel", role,
				"creationDate", r.created, "creator", new Item("address", r.creator, "name", creator == null ? r.creator : creator.name, "entityType", "USER"),
				"roomCapabilities", capabilities(role), "rootFolderUuid", r.root.uuid, "starred", r.starredBy.contains(email),
				"totalFilesCount", files, "lastFileModifiedDate", lastModified, "enabledWorkspaceNotifications", !r.muted.contains(email), "explicit", true, "explicitRoom", true,
				"forcePin", r.forcePin, "personalWorkspaceFlag", r.personal));
	}

	/** The access level of a role given by level or by role name (Administrator, Contributor, Visitor). */
	private static String level(String role) {
		String r = role.toUpperCase();
		return r.startsWith("ADMIN") ? "ADMIN" : r.startsWith("CONTRIBUTOR") ? "CONTRIBUTOR" : "VIEWER";
	}

	private static List<String> capabilities(String role) {
		if (role == null) {
			return new ArrayList<String>();
		}
		List<String> caps = new ArrayList<String>(Arrays.asList("VIEW_ROOM"));
		if (!role.equals("VIEWER")) {
			caps.addAll(Arrays.asList("UPLOAD_DOCUMENT", "CRU_FOLDERS", "MOVE_DOCS_FOLDERS", "SEND_EMAILS", "MOBILE_EDITING"));
		}
		if (role.equals("ADMIN")) {
			caps.addAll(Arrays.asList("DELETE_ALL_DOCS", "UPDATE_ALL_DOCS", "EDIT_PERMISSIONS", "SHARE_ROOM", "GROUP_MANAGER"));
			// the rest of what the app's built-in administrator role has (ValnoRoSQLiteOpenHelper's workspace_roles)
			caps.addAll(Arrays.asList("EXPORT_ROOM_LOG", "VIEW_GROUPS", "MANIPULATE_CLASSIFICATION", "RESTORE_ROOM_RECYCLE_BIN_OBSOLETE", "MANIPULATE_ALERTS",
					"CRUD_GROUPS", "TRACK_ALL_DOCS", "LIST_DOCUMENT_VERSIONS", "CAN_COPY_DOC_TO_EXCHANGE", "SET_DOCUMENT_CURRENT_VERSION", "MANIPULATE_TAGS",
					"DELETE_ROOM", "CAN_APPROVE_PERMISSION_REQUESTS", "OPEN_ALL_DOCS", "VIEW_ALL_DOCS", "VIEW_PERMISSIONS", "EDIT_ENTITIES_PERMISSIONS"));
		}
		return caps;
	}

	private Item folderItem(Folder f, String email, boolean tree) {
		Item item = new Item("id", f.id, "uuid", f.uuid, "name", f.name, "folder", f.parent == null ? null : inPath(f.parent), "fullPath", f.path(),
				"parentId", f.parent == null ? null : f.parent.id, "room", String.valueOf(f.room.id), "roomUUID", f.room.uuid,
				"updateDate", f.updated, "starred", f.starredBy.contains(email), "readConfirmationRequired", f.readConfirmation,
				"folderCapabilities", capabilities(store.role(f.room, email)), "folderRole", store.role(f.room, email));
		if (tree) {
			List<Item> subs = new ArrayList<Item>();
			for (Folder sub : store.children(f)) {
				subs.add(folderItem(sub, email, true));
			}
			item.put("subFolders", subs);
		}
		return item;
	}

	/** The folder's path as the items in it carry it: "" for the workspace's top folder, so FolderOrDocument.getFullPath gives "/Name". */
	private static String inPath(Folder f) {
		return f.parent == null ? "" : f.path();
	}

	private Item docItem(Doc d, String email) {
		Version v = d.current();
		Set<String> rights = store.permissions(d, email);
		boolean viewed = false;
		for (Item record : d.log) {
			viewed |= email.equals(record.s("email")) && "VIEW".equals(record.s("actionType"));
		}
		// the annotations the user sees on the document, each user's with its date, as the app's annotationsList reads them
		List<Item> annotated = new ArrayList<Item>();
		for (String owner : visibleAnnotations(d, email)) {
			annotated.add(new Item("annotatingUserAddress", owner, "annotationUpdateDate", d.annotationDates.get(owner)));
		}
		return new Item("guid", d.guid, "name", d.name, "filename", d.name, "documentName", d.name, "room", d.room == null ? "0" : String.valueOf(d.room.id),
				"url", server.getUrl() + "/ngdox/#/viewer/" + d.guid, // the web viewer link that shared links and pushes carry
				"folder", d.folder == null ? null : inPath(d.folder), "folderId", d.folder == null ? null : d.folder.id,
				"folderUuid", d.folder == null ? null : d.folder.uuid, "sender", d.sender, "creationDate", d.created,
				"lastUpdated", v.date, "lastUpdateDate", v.date, "modifiedDate", v.date, "modifiedBy", v.by, "lastVersionUploaderUserAddress", v.by,
				"originalSize", (long) v.data.length, "downloadSize", (long) v.data.length, "numOfVersions", d.versions.size(),
				// PDFs are served as they are; other files are not converted (images are shown from the original)
				"downloadPdfSize", contentType(d.name).endsWith("pdf") ? (long) v.data.length : 0L,
				"pdfConversionStatus", contentType(d.name).endsWith("pdf") ? "COMPLETED" : contentType(d.name).startsWith("image") ? "ERROR" : "NOT_SUPPORTED",
				"lockingUserAddress", d.lockedBy, "starred", d.marked("STARRED").contains(email), "cacheStatus", null,
				"read", viewed, "readAcknowledged", d.readBy.contains(email),
				"readConfirmation", d.folder != null ? d.folder.readConfirmation : d.readConfirmation.contains(email), "contentType", contentType(d.name),
				// office files open in the online editor at this link
				"onlineEditorUrl", d.name.matches("(?i).*\\.(docx|xlsx|pptx)") ? server.getUrl() + "/wopi/edit/" + d.guid : null,
				// the web viewer's link (the app offers no action on a file without one); nothing here is open to anyone
				"viewerUrl", server.getUrl() + "/ngdox/#/viewer/" + d.guid, "openToAnyone", false,
				"accessLevel", rights.contains("OWNER") ? "FULL" : null, "collaboration", d.collaboration,
				"documentCurrentVersion", new Item("currentVersionUuid", v.uuid, "currentDocVersionUpdateDate", v.date),
				"permissionsJson", new Item("copy", rights.contains("EXTRACT_TEXT"), "edit", rights.contains("EDIT"), "download", rights.contains("VIEW"),
						"downloadOriginal", rights.contains("EDIT"), "watermark", !rights.contains("NO_WATERMARK"), "comment", rights.contains("VIEW"),
						"spotlight", false, "pinRequired", rights.contains("REQUIRES_PIN")),
				"pendingRequests", pending(d), "deleted", d.deleted ? true : null, "annotationsList", new Item("annotationRecordJsons", annotated));
	}

	private int pending(Doc d) {
		int n = 0;
		for (Item r : store.requests) {
			n += d.guid.equals(r.s("target")) && "PENDING".equals(r.s("status")) ? 1 : 0;
		}
		return n;
	}

	private List<Item> versionItems(Doc d) {
		List<Item> items = new ArrayList<Item>();
		for (Version v : d.versions) {
			items.add(0, new Item("versionUuid", v.uuid, "creationDate", v.date, "versionCreatorAddress", v.by, "versionSize", (long) v.data.length,
					"isCurrentVersion", v == d.current()));
		}
		return items;
	}

	private static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
			case "pdf":
				return "application/pdf";
			case "txt":
				return "text/plain";
			case "png":
			case "jpeg":
			case "gif":
				return "image/" + ext;
			case "jpg":
				return "image/jpeg";
			case "mp4":
				return "video/mp4";
			case "docx":
				return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
			case "xlsx":
				return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
			case "pptx":
				return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
			default:
				return "application/octet-stream";
		}
	}

	/* ---------------- lookups and rules ---------------- */

	private Room room(Call c, String id) {
		Room r = store.rooms.get(id);
		if (r == null) {
			for (Room each : store.rooms.values()) {
				if (each.uuid.equals(id)) {
					r = each;
				}
			}
		}
		if (r == null || store.role(r, c.me()) == null) {
			throw new Fail(404, "ROOM_NOT_FOUND", "No workspace " + id, 351);
		}
		return r;
	}

	private Folder folder(Call c, Room room, Integer id, String uuid, String path) {
		Folder f = id != null ? store.folders.get(id) : uuid != null ? store.folderByUuid(uuid) : room != null ? store.folderByPath(room, path) : null;
		if (f == null || room != null && f.room != room || store.role(f.room, c.me()) == null) {
			throw new Fail(404, "FOLDER_NOT_FOUND", "No folder " + (id != null ? id : uuid != null ? uuid : path), 354);
		}
		return f;
	}

	private Doc doc(Call c, String guid) {
		return doc(c, guid, true);
	}

	/** The document; with mustSee, only when the user holds a right on it. */
	private Doc doc(Call c, String guid, boolean mustSee) {
		Doc d = guid == null ? null : store.docs.get(guid);
		if (d == null || d.deleted && !"getDocumentInfoEvenIfDeleted".equals(c.seg[c.seg.length - 1])) {
			throw new Fail(404, "DOCUMENT_NOT_FOUND", "No document " + guid, 300);
		}
		if (mustSee && store.permissions(d, c.me()).isEmpty()) {
			throw new Fail(403, "NO_PERMISSION_FOR_RECIPIENT", "You have no permission for this document", 271);
		}
		return d;
	}

	private void admin(Call c, Room room) {
		if (!"ADMIN".equals(store.role(room, c.me()))) {
			throw new Fail(403, "USER_NOT_ROOM_ADMIN", "Only a workspace administrator may do this", 350);
		}
	}

	private void contributor(Call c, Room room) {
		String role = room == null ? "ADMIN" : store.role(room, c.me());
		if (role == null || role.equals("VIEWER")) {
			throw new Fail(403, "USER_NOT_ROOM_UPLOADER", "Viewers may not change the workspace", 358);
		}
	}

	private void editor(Call c, Doc d) {
		if (!store.permissions(d, c.me()).contains("EDIT")) {
			throw new Fail(403, "USER_NOT_OWNER", "No right to change this document", 352);
		}
	}

	private void owner(Call c, Doc d) {
		if (!store.permissions(d, c.me()).contains("OWNER")) {
			throw new Fail(403, "USER_NOT_OWNER", "Only the owner may change permissions", 352);
		}
	}

	private Store.Group group(Room room, String name) {
		Store.Group g = room.groups.get(name);
		if (g == null) {
			throw new Fail(404, "NOT_FOUND", "No group " + name, 300);
		}
		return g;
	}

	private static String name(String name) {
		if (name == null || name.trim().isEmpty() || name.matches(".*[\\\\/:*?\"<>|].*")) {
			throw new Fail(400, "INVALID_PARAMETER", "Invalid name: " + name, 103);
		}
		return name.trim();
	}

	/** When a permission set ends: its date, else its number of days from now, else never (null). */
	private static Date expires(JsonNode p) {
		if (p.path("neverExpires").asBoolean(false)) {
			return null;
		}
		if (p.hasNonNull("expirationDate")) {
			return WorkspaceServer.JSON.convertValue(p.get("expirationDate"), Date.class);
		}
		return p.hasNonNull("defaultExpirationDays") ? new Date(System.currentTimeMillis() + p.get("defaultExpirationDays").asLong() * 86400000L) : null;
	}

	/** The rights a permission set (booleans or YES/NO) or a named permission template gives; DOWNLOAD: it lets the recipient download the protected document. */
	private static Set<String> permissionSet(JsonNode p) {
		String template = TEMPLATES.get(p.path("templateName").asText());
		Set<String> set = new HashSet<String>(Collections.singleton("VIEW"));
		if (template != null ? template.contains("canPrint") : yes(p.path("print"), true)) {
			set.add("PRINT");
		}
		if (template != null ? template.contains("canEdit") : yes(p.path("edit"), false)) {
			set.add("EDIT");
		}
		if (template != null ? template.contains("canCopy") : yes(p.path("copy"), false)) {
			set.add("EXTRACT_TEXT");
		}
		if (template != null ? template.contains("canDownloadProtected") : yes(p.path("download"), yes(p.path("downloadControlled"), false))) {
			set.add("DOWNLOAD");
		}
		if (!yes(p.path("watermark"), false)) {
			set.add("NO_WATERMARK");
		}
		return set;
	}

	private static boolean yes(JsonNode value, boolean absent) {
		return value.isMissingNode() || value.isNull() ? absent : value.asText().equalsIgnoreCase("YES") || value.asText().equalsIgnoreCase("true");
	}

	private Object mark(Call c, JsonNode in) {
		String operation = in.path("operation").asText("OFFLINE");
		for (JsonNode g : in.path("documentGuids")) {
			toggle(doc(c, g.asText()).marked(operation), c.me(), in.path("value").asBoolean(true));
		}
		return ok();
	}

	private static void toggle(Set<String> users, String email, boolean value) {
		if (value) {
			users.add(email);
		} else {
			users.remove(email);
		}
	}

	private void log(Doc d, Call c, String action) {
		d.log.add(new Item("actionType", action, "activity", ACTIVITIES.get(action), "email", c.me(), "documentUuid", d.guid, "versionUuid", d.current().uuid,
				"device", c.device, "ip", "127.0.0.1", "time", new Date()));
	}

	private static BulkOperationResultJson ok() {
		return WorkspaceServer.bean(BulkOperationResultJson.class, "fullSuccess", true, "success", "FULL");
	}

	private static String text(JsonNode node, String field) {
		JsonNode v = node.get(field);
		return v == null || v.isNull() ? null : v.asText();
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> multipart(byte[] body, String contentType) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		if (contentType == null || !contentType.contains("boundary=")) {
			return parts;
		}
		byte[] boundary = ("--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, boundary, 0);
		while (at >= 0) {
			int start = at + boundary.length + 2;
			int next = indexOf(body, boundary, start);
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			parts.put(headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
