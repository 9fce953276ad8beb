// Stands in for the workspace server's database: users, devices, tokens, workspaces, folders,
// documents and everything hanging off them, and for the file share it connects workspaces to,
// held in memory for one run of WorkspaceServer.
package server;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

	public static class User {
		public final String email;
		public final String name;
		final String password;
		KeyPair keys;
		final List<Item> notifications = new ArrayList<Item>();
		/** The notification uuids of the Shared with me items the user removed from it. */
		final Set<String> removedShares = new HashSet<String>();
		final Map<String, Boolean> deviceSettings = new LinkedHashMap<String, Boolean>();

		User(String email, String name, String password) {
			this.email = email;
			this.name = name;
			this.password = password;
		}

		synchronized KeyPair keys() {
			if (keys == null) {
				try {
					KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
					g.initialize(2048);
					keys = g.generateKeyPair();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			return keys;
		}
	}

	/** A device asking for email sign-in; authorized once its link or PIN is used. */
	static class Device {
		final String id = hex(8);
		final String email;
		final String pin = String.format("%06d", RANDOM.nextInt(1000000));
		boolean authorized;

		Device(String email) {
			this.email = email;
		}
	}

	static class Token {
		final String email;
		final String device;
		final long expires;

		Token(String email, String device, long expires) {
			this.email = email;
			this.device = device;
			this.expires = expires;
		}
	}

	public static class Room {
		final int id;
		final String uuid = UUID.randomUUID().toString();
		String name;
		String description;
		final String creator;
		final Date created = new Date();
		final boolean personal;
		boolean forcePin;
		final Map<String, String> members = new LinkedHashMap<String, String>();
		final Map<String, Group> groups = new LinkedHashMap<String, Group>();
		final Set<String> starredBy = new HashSet<String>();
		final Set<String> muted = new HashSet<String>();
		Folder root;
		/** For a workspace on the file-share repository: the repository folder it shows, the user name it signs in with, and whether its credentials are saved. */
		Repository repository;
		Folder share;
		String shareUser;
		boolean credentials;

		Room(int id, String name, String creator, boolean personal) {
			this.id = id;
			this.name = name;
			this.creator = creator;
			this.personal = personal;
		}
	}

	static class Group {
		final String name;
		final Set<String> members = new HashSet<String>();
		final Set<String> managers = new HashSet<String>();

		Group(String name) {
			this.name = name;
		}
	}

	public static class Folder {
		final int id;
		final String uuid = UUID.randomUUID().toString();
		String name;
		Folder parent;
		final Room room;
		Date updated = new Date();
		final Set<String> starredBy = new HashSet<String>();
		final Map<String, Set<String>> defaults = new LinkedHashMap<String, Set<String>>();
		/** When the rights each address holds here end (none: never). */
		final Map<String, Date> expires = new LinkedHashMap<String, Date>();
		boolean readConfirmation;

		Folder(int id, String name, Folder parent, Room room) {
			this.id = id;
			this.name = name;
			this.parent = parent;
			this.room = room;
		}

		String path() {
			return parent == null ? "/" : (parent.parent == null ? "" : parent.path()) + "/" + name;
		}
	}

	public static class Doc {
		final String guid;
		String name;
		Folder folder;
		final Room room;
		final String sender;
		final Date created = new Date();
		final List<Version> versions = new ArrayList<Version>();
		final byte[] contentKey = bytes(32);
		String lockedBy;
		boolean deleted;
		boolean collaboration;
		final Map<String, Set<String>> marks = new ConcurrentHashMap<String, Set<String>>();
		final Map<String, Set<String>> permissions = new LinkedHashMap<String, Set<String>>();
		/** When the rights each address holds on it end (none: never). */
		final Map<String, Date> expires = new LinkedHashMap<String, Date>();
		final List<Item> comments = new ArrayList<Item>();
		final Map<String, String> annotations = new LinkedHashMap<String, String>();
		final Map<String, Date> annotationDates = new LinkedHashMap<String, Date>();
		final List<Item> log = new ArrayList<Item>();
		final Set<String> readBy = new HashSet<String>();
		/** The recipients asked to confirm reading it (a workspace's documents ask as their folder does). */
		final Set<String> readConfirmation = new HashSet<String>();

		Doc(String guid, String name, Folder folder, Room room, String sender) {
			this.guid = guid;
			this.name = name;
			this.folder = folder;
			this.room = room;
			this.sender = sender;
			this.collaboration = room != null;
		}

		Version current() {
			return versions.get(versions.size() - 1);
		}

		Set<String> marked(String operation) {
			Set<String> users = marks.get(operation);
			if (users == null) {
				marks.put(operation, users = new HashSet<String>());
			}
			return users;
		}
	}

	static class Version {
		final String uuid = UUID.randomUUID().toString();
		final byte[] data;
		final String by;
		final Date date = new Date();

		Version(byte[] data, String by) {
			this.data = data;
			this.by = by;
		}
	}

	/** Content arriving in chunks under a guid, until completed. */
	static class Upload {
		final String guid;
		final List<long[]> chunks = new ArrayList<long[]>();
		byte[] data = new byte[0];
		String name;
		boolean completed;

		Upload(String guid) {
			this.guid = guid;
		}
	}

	/**
	 * The file-share (CMIS) repository the server offers. Its folders and documents belong to a
	 * room that has no members; a workspace on it shows one of its folders. Some of its documents
	 * are shared with the repository's user.
	 */
	public static class Repository {
		final String uuid = UUID.randomUUID().toString();
		public final String name;
		final Room content;
		final Set<Doc> shared = new LinkedHashSet<Doc>();

		Repository(String name, Room content) {
			this.name = name;
			this.content = content;
		}
	}

	/** A comment, notification, activity record, permission request or mail: a bag of values. */
	static class Item extends LinkedHashMap<String, Object> {
		Item(Object... keyValues) {
			for (int i = 0; i < keyValues.length; i += 2) {
				if (keyValues[i + 1] != null) {
					put((String) keyValues[i], keyValues[i + 1]);
				}
			}
		}

		String s(String key) {
			return get(key) == null ? null : String.valueOf(get(key));
		}
	}

	static final SecureRandom RANDOM = new SecureRandom();

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
	final Map<String, Token> tokens = new ConcurrentHashMap<String, Token>();
	final Map<String, Token> refreshTokens = new ConcurrentHashMap<String, Token>();
	final Map<String, Token> codes = new ConcurrentHashMap<String, Token>();
	final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	final Map<Integer, Folder> folders = new LinkedHashMap<Integer, Folder>();
	final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
	final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	final List<Item> mails = new ArrayList<Item>();
	final List<Item> messages = new ArrayList<Item>();
	final List<Item> requests = new ArrayList<Item>();
	private int nextId = 1;
	/** The organization's setting for file types that can't be protected (video, archives): allowed in workspaces, unprotected. */
	public boolean allowNonControllableFileTypes = true;
	/** The repository's one user and password, which workspaces on it sign in with. */
	public String repositoryUser = "share.user";
	public String repositoryPassword = "share-password";
	public final Repository repository;

	/** A store with one user, who owns one empty personal workspace, and an empty file-share repository. */
	public Store(String email, String name, String password) {
		addUser(email, name, password);
		Room content = new Room(nextId++, "File share", null, false);
		content.root = new Folder(nextId++, content.name, null, content);
		folders.put(content.root.id, content.root);
		repository = new Repository(content.name, content);
	}

	/** A document in the repository folder at the path (made as needed), shared with the repository's user when shared. */
	public synchronized Doc addRepositoryDocument(String folderPath, String name, byte[] data, boolean shared) {
		Folder folder = repository.content.root;
		for (String part : folderPath.split("/")) {
			Folder next = part.isEmpty() ? folder : folderByPath(repository.content, (folder.parent == null ? "" : folder.path()) + "/" + part);
			folder = next != null ? next : createFolder(folder, part);
		}
		Doc doc = new Doc(UUID.randomUUID().toString(), name, folder, repository.content, repositoryUser);
		doc.versions.add(new Version(data, repositoryUser));
		docs.put(doc.guid, doc);
		if (shared) {
			repository.shared.add(doc);
		}
		return doc;
	}

	/** Drops the credentials saved for the workspaces on the repository, as when its password changed. */
	public synchronized void dropRepositoryCredentials() {
		for (Room room : rooms.values()) {
			room.credentials = false;
		}
	}

	public synchronized User addUser(String email, String name, String password) {
		User user = new User(email.toLowerCase(), name, password);
		users.put(user.email, user);
		createRoom(name, user.email, true);
		return user;
	}

	synchronized User user(String email) {
		return email == null ? null : users.get(email.toLowerCase());
	}

	public synchronized Room createRoom(String name, String creator, boolean personal) {
		int id = nextId++;
		Room room = new Room(id, name, creator, personal);
		room.root = new Folder(nextId++, name, null, room);
		room.members.put(creator, "ADMIN");
		rooms.put(String.valueOf(id), room);
		folders.put(room.root.id, room.root);
		return room;
	}

	synchronized Folder createFolder(Folder parent, String name) {
		Folder folder = new Folder(nextId++, name, parent, parent.room);
		folders.put(folder.id, folder);
		parent.updated = new Date();
		return folder;
	}

	List<Folder> children(Folder parent) {
		List<Folder> list = new ArrayList<Folder>();
		for (Folder f : folders.values()) {
			if (f.parent == parent) {
				list.add(f);
			}
		}
		return list;
	}

	/** The path's folder in the room, or null; a trailing slash ("/A/", as the app asks) names the same folder. */
	Folder folderByPath(Room room, String path) {
		for (Folder f : folders.values()) {
			if (f.room == room && f.path().equals(path == null || path.isEmpty() ? "/" : path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path)) {
				return f;
			}
		}
		return null;
	}

	Folder folderByUuid(String uuid) {
		for (Folder f : folders.values()) {
			if (f.uuid.equals(uuid)) {
				return f;
			}
		}
		return null;
	}

	/** Access level of the user in the room: ADMIN, CONTRIBUTOR, VIEWER or null. */
	String role(Room room, String email) {
		String role = room.members.get(email);
		if (role == null) {
			for (Map.Entry<String, Group> g : room.groups.entrySet()) {
				if (g.getValue().members.contains(email)) {
					role = "VIEWER";
				}
			}
		}
		return role;
	}

	/**
	 * The document permissions the user holds: all for the room's administrators and the sender,
	 * else explicit ones, else the default permissions of the nearest folder that sets them for the
	 * user, else those of the room role.
	 */
	Set<String> permissions(Doc doc, String email) {
		String role = doc.room == null ? (email.equals(doc.sender) ? "ADMIN" : null) : role(doc.room, email);
		Set<String> explicit = "ADMIN".equals(role) ? null : doc.permissions.get(email);
		for (Folder f = doc.folder; explicit == null && !"ADMIN".equals(role) && f != null; f = f.parent) {
			explicit = f.defaults.get(email);
		}
		return explicit != null ? explicit : rolePermissions(role);
	}

	static Set<String> rolePermissions(String role) {
		Set<String> set = new HashSet<String>();
		if (role != null) {
			set.add("VIEW");
			set.add("PRINT");
			if (!role.equals("VIEWER")) {
				set.add("EDIT");
				set.add("EXTRACT_TEXT");
				set.add("NO_WATERMARK");
			}
			if (role.equals("ADMIN")) {
				set.add("OWNER");
			}
		}
		return set;
	}

	static byte[] bytes(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	static String hex(int n) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes(n)) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
