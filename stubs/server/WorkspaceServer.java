// Stands in for the workspace server the app signs in to and works against: HTTPS on loopback
// with a certificate made at start, the sign-in pages and the /api/3.0 calls, on an in-memory Store.
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.valnoro.connectors.common.BaseJson;
import com.valnoro.connectors.common.JacksonContextResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Start: {@code WorkspaceServer.start(0)} (a free port) or the main method. The server's
 * certificate is put into this JVM's trust store when the first server starts, so the app's HTTPS
 * clients in the same JVM accept it.
 */
public class WorkspaceServer {

	public static final String SEED_EMAIL = "user@example.com";
	public static final String SEED_NAME = "Example User";
	public static final String SEED_PASSWORD = "password";
	static final ObjectMapper JSON = new JacksonContextResolver().getContext(BaseJson.class);
	private static final char[] STORE_PASSWORD = "changeit".toCharArray();
	private static SSLContext sslContext;

	private final HttpsServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "workspace-server");
		t.setDaemon(true);
		return t;
	});
	final Store store;
	final Api api;

	private WorkspaceServer(int port, Store store) throws Exception {
		this.store = store;
		http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http.setExecutor(threads);
		api = new Api(this);
		http.createContext("/", api::handle);
		http.start();
	}

	/** Starts a server seeded with the one user SEED_EMAIL; port 0 picks a free port. */
	public static WorkspaceServer start(int port) throws Exception {
		return new WorkspaceServer(port, new Store(SEED_EMAIL, SEED_NAME, SEED_PASSWORD));
	}

	/** "127.0.0.1:PORT", what the user types into the sign-in screen's site field. */
	public String getAddress() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	public String getUrl() {
		return "https://" + getAddress();
	}

	public Store getStore() {
		return store;
	}

	public void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	/**
	 * The TLS context with a self-signed certificate for 127.0.0.1, made once per JVM with the
	 * JDK's keytool; the certificate becomes the JVM's trust store and default SSL context.
	 */
	static synchronized SSLContext tls() throws Exception {
		if (sslContext == null) {
			File dir = java.nio.file.Files.createTempDirectory("workspace-server").toFile();
			File keys = new File(dir, "server.p12");
			File trust = new File(dir, "trust.p12");
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
					"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", keys.getPath(), "-storepass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed: " + out);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keys)) {
				ks.load(in, STORE_PASSWORD);
			}
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("workspace-server", ks.getCertificate("server"));
			try (OutputStream o = new FileOutputStream(trust)) {
				ts.store(o, STORE_PASSWORD);
			}
			keys.deleteOnExit();
			trust.deleteOnExit();
			dir.deleteOnExit();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASSWORD);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ts);
			SSLContext server = SSLContext.getInstance("TLS");
			server.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			System.setProperty("javax.net.ssl.trustStore", trust.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			SSLContext.setDefault(server);
			HttpsURLConnection.setDefaultSSLSocketFactory(server.getSocketFactory());
			sslContext = server;
		}
		return sslContext;
	}

	/** Writes obj as the app's JSON: Jackson with its default "key" : value spacing. */
	static String json(Object obj) {
		try {
			return JSON.writerWithDefaultPrettyPrinter().writeValueAsString(obj);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** One of the app's JSON classes with the given properties. */
	static <T> T bean(Class<T> type, Map<String, ?> values) {
		return JSON.convertValue(values, type);
	}

	static <T> T bean(Class<T> type, Object... keyValues) {
		return bean(type, new Store.Item(keyValues));
	}

	static JsonNode tree(byte[] body, Class<?> type) {
		try {
			return JSON.valueToTree(JSON.readValue(body.length == 0 ? "{}".getBytes() : body, type));
		} catch (Exception e) {
			throw new Api.Fail(400, "INVALID_PARAMETER", "Malformed request: " + e.getMessage(), 103);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
		return q;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static byte[] read(HttpExchange ex) throws java.io.IOException {
		return ex.getRequestBody().readAllBytes();
	}

	/** Runs a server on the port given (default 8443) until the process ends. */
	public static void main(String[] args) throws Exception {
		WorkspaceServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Workspace server at " + server.getUrl() + " (site field: " + server.getAddress() + ")");
		System.out.println("User: " + SEED_EMAIL + " / " + SEED_PASSWORD + "; mails at " + server.getUrl() + "/mail");
		System.out.println("File-share repository \"" + server.store.repository.name + "\": " + server.store.repositoryUser + " / " + server.store.repositoryPassword);
		Thread.currentThread().join();
	}
}
