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

	/** When the rights a folder of the workspace with the given id gives the user end, or null (never, or none given). */
	public static java.util.Date expires(WorkspaceServer server, String roomId, String email) {
		for (Store.Folder f : server.store.folders.values()) {
			if (f.room == server.store.rooms.get(roomId) && f.expires.get(email) != null) {
				return f.expires.get(email);
			}
		}
		return null;
	}

	public static Set<String> permissions(WorkspaceServer server, String guid, String email) {
		return server.store.permissions(server.store.docs.get(guid), email);
	}

	/** Whether the user confirmed reading the document. */
	public static boolean readBy(WorkspaceServer server, String guid, String email) {
		return server.store.docs.get(guid).readBy.contains(email);
	}

	/** When the rights the document gives the user end, or null (never, or none given). */
	public static java.util.Date documentExpires(WorkspaceServer server, String guid, String email) {
		return server.store.docs.get(guid).expires.get(email);
	}

	/** Whether the document asks the user to confirm reading it (a copy: as it was sent to the user). */
	public static boolean readConfirmation(WorkspaceServer server, String guid, String email) {
		return server.store.docs.get(guid).readConfirmation.contains(email);
	}

	/** A document in the workspace's top folder, sent by the workspace's creator. */
	public static String addDocument(WorkspaceServer server, String roomId, String name, byte[] data) {
		Store.Room room = server.store.rooms.get(roomId);
		Store.Doc doc = new Store.Doc(UUID.randomUUID().toString(), name, room.root, room, room.creator);
		doc.versions.add(new Store.Version(data, room.creator));
		server.store.docs.put(doc.guid, doc);
		return doc.guid;
	}

	/** A document in the workspace's top-level folder of that name (made when there is none yet). */
	public static String addDocument(WorkspaceServer server, String roomId, String folder, String name, byte[] data) {
		Store.Room room = server.store.rooms.get(roomId);
		Store.Folder in = server.store.folderByPath(room, "/" + folder);
		String guid = addDocument(server, roomId, name, data);
		server.store.docs.get(guid).folder = in != null ? in : server.store.createFolder(room.root, folder);
		return guid;
	}

	/** A newer version of the document, uploaded by its sender (a workspace's documents: the workspace's creator). */
	public static void addVersion(WorkspaceServer server, String guid, byte[] data) {
		Store.Doc doc = server.store.docs.get(guid);
		doc.versions.add(new Store.Version(data, doc.sender));
	}

	/** Once the user's annotations are on the document, the other user annotates it alike and shares them with the user. */
	public static boolean annotateAndShare(WorkspaceServer server, String guid, String user, String other) {
		Store.Doc doc = server.store.docs.get(guid);
		if (doc.annotations.get(user) == null) {
			return false;
		}
		doc.annotations.put(other, doc.annotations.get(user));
		doc.annotationDates.put(other, new java.util.Date());
		doc.marked("ANNOTATIONS_OF:" + other).add(user);
		return true;
	}

	/** The user's annotations kept on the document (by its guid, or a repository document), or null. */
	public static String annotations(WorkspaceServer server, String guid, String email) {
		return server.store.docs.get(guid).annotations.get(email);
	}

	public static String annotations(Store.Doc doc, String email) {
		return doc.annotations.get(email);
	}

	/** Whether the owner's annotations on the document (by its guid, or a repository document) are shared with the user, so the user's list of annotations names the owner. */
	public static boolean annotationsShared(WorkspaceServer server, String guid, String owner, String email) {
		return annotationsShared(server.store.docs.get(guid), owner, email);
	}

	public static boolean annotationsShared(Store.Doc doc, String owner, String email) {
		return doc.marked("ANNOTATIONS_OF:" + owner).contains(email);
	}

	public static void addMember(WorkspaceServer server, String roomId, String email, String role) {
		server.store.rooms.get(roomId).members.put(email, role);
	}

	/** An empty group in the workspace with the given id, as its administrator makes one. */
	public static void addGroup(WorkspaceServer server, String roomId, String name) {
		server.store.rooms.get(roomId).groups.put(name, new Store.Group(name));
	}

	/** A notification for the user, as the server makes when someone shares with them. */
	public static void notify(WorkspaceServer server, String email, String message) {
		server.store.user(email).notifications.add(new Store.Item("notificationUuid", UUID.randomUUID().toString(), "actionType", "DOCUMENT_SENT",
				"actionTitle", message, "message", message, "actionDate", new java.util.Date(), "notificationObject", "DOCUMENT"));
	}

	/** The names of the folders and documents in the repository folder at the path. */
	public static java.util.List<String> repository(WorkspaceServer server, String path) {
		Store.Folder folder = server.store.folderByPath(server.store.repository.content, path);
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (Store.Folder f : server.store.children(folder)) {
			names.add(f.name);
		}
		for (Store.Doc d : server.store.docs.values()) {
			if (d.folder == folder && !d.deleted) {
				names.add(d.name);
			}
		}
		return names;
	}

	/** The body of the last mail the server sent to the address, or null. */
	public static String lastMail(WorkspaceServer server, String to) {
		String body = null;
		for (Store.Item mail : server.store.mails) {
			body = to.equalsIgnoreCase(mail.s("to")) ? mail.s("body") : body;
		}
		return body;
	}

	/** The members of the workspace's group with the given name, or null when there is no such group. */
	public static Set<String> groupMembers(WorkspaceServer server, String roomId, String group) {
		Store.Group g = server.store.rooms.get(roomId).groups.get(group);
		return g == null ? null : g.members;
	}

	/** The id of the last message the server keeps for the address (what its push names), or null. */
	public static String lastMessageId(WorkspaceServer server, String to) {
		String id = null;
		for (Store.Item message : server.store.messages) {
			id = to.equalsIgnoreCase(message.s("to")) ? message.s("uuid") : id;
		}
		return id;
	}

	/** How often the user downloaded the document's protected copy (to view it or keep it offline). */
	public static long views(WorkspaceServer server, String guid, String email) {
		return server.store.docs.get(guid).log.stream().filter(r -> "VIEW".equals(r.s("actionType")) && email.equals(r.s("email"))).count();
	}
}
