package server;

import com.valnoro.android.watchdoxapinew.ValnoRoWebApiClientImpl;

import java.util.Set;
import java.util.UUID;

/** For tests outside this package: another user signed in on the server stand-in, and what the jobs left in its store. */
public class StoreView {

	/** Adds the user and returns a client signed in as that user. */
	public static ValnoRoWebApiClientImpl signIn(WorkspaceServer server, String email) {
		server.store.addUser(email, email.substring(0, email.indexOf('@')), "pw");
		return new ValnoRoWebApiClientImpl(server.api.issue(email, "dev-" + email), server.getUrl() + "/api", "test", false);
	}

	public static boolean hasTokens(WorkspaceServer server, String email) {
		for (Store.Token t : server.store.tokens.values()) {
			if (t.email.equals(email)) {
				return true;
			}
		}
		return false;
	}

	/** The user's role in the workspace with the given id, or null. */
	public static String role(WorkspaceServer server, String roomId, String email) {
		return server.store.role(server.store.rooms.get(roomId), email);
	}

	public static Set<String> permissions(WorkspaceServer server, String guid, String email) {
		return server.store.permissions(server.store.docs.get(guid), email);
	}

	/** A document in the workspace's top folder, sent by the workspace's creator. */
	public static String addDocument(WorkspaceServer server, String roomId, String name, byte[] data) {
		Store.Room room = server.store.rooms.get(roomId);
		Store.Doc doc = new Store.Doc(UUID.randomUUID().toString(), name, room.root, room, room.creator);
		doc.versions.add(new Store.Version(data, room.creator));
		server.store.docs.put(doc.guid, doc);
		return doc.guid;
	}

	public static void addMember(WorkspaceServer server, String roomId, String email, String role) {
		server.store.rooms.get(roomId).members.put(email, role);
	}

	/** A notification for the user, as the server makes when someone shares with them. */
	public static void notify(WorkspaceServer server, String email, String message) {
		server.store.user(email).notifications.add(new Store.Item("notificationUuid", UUID.randomUUID().toString(), "actionType", "DOCUMENT_SENT",
				"actionTitle", message, "message", message, "actionDate", new java.util.Date(), "notificationObject", "DOCUMENT"));
	}
}
