/*
 * Starts a plain HTTP server on the loopback interface that answers three API paths with fixed
 * JSON, registers an account with an auth token, puts a database helper into a static field of
 * ValnoRoComponentManager by reflection, and then initializes a ValnoRoApiManager against the
 * server's port. The first two tests read through the synced-cache client while the server runs.
 * They then stop the server and clear the active network, so the cache-only and web-and-cache
 * clients must answer from what the first read stored, while the web-only client must fail.
 * tearDown resets the static state the tests touch (the workspace list, the database and the
 * reflected field) so that it does not carry into the next test.
 */
package com.valnoro.android.watchdoxapinew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnoro.android.storage.db.ValnoRoSQLiteOpenHelper;
import com.valnoro.android.utils.ValnoRoComponentManager;
import com.valnoro.api.sdk.ValnoroSDKCommunicationErrorException;
import com.valnoro.api.sdk.ValnoroSDKException;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.common.ValnoroSdkCmis;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;
import com.valnoro.api.sdk.json.ListDocumentsVdrJson;
import com.valnoro.api.sdk.json.WorkspaceInfoJson;
import com.valnoro.connectors.common.BaseJson;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Signs a manager in against a plain HTTP server of the test on the loopback interface (the web
 * client takes the address it is given, so no TLS is needed) and reads workspaces through the web
 * and the cache clients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValnoRoApiManagerTest {

    private static final String ROOMS = "{\"items\" : ["
            + "{\"@class\" : \"com.valnoro.api.sdk.json.WorkspaceInfoJson\", \"id\" : \"12\", \"name\" : \"Alpha\", \"explicit\" : true, \"creationDate\" : 1700000000000},"
            + "{\"@class\" : \"com.valnoro.api.sdk.json.WorkspaceInfoJson\", \"id\" : \"7\", \"name\" : \"Beta\", \"explicit\" : true, \"creationDate\" : 1700000000000}]}";

    private Context context;
    /**
     * The handler runs on the server's thread and the test reads the value on its own thread, so
     * the value is kept in an AtomicReference; it holds the Authorization header of the latest
     * listRooms request.
     */
    private final AtomicReference<String> authorization = new AtomicReference<String>();
    private HttpServer server;
    private ValnoRoApiManager manager;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records the header so the test can check that the account's token is sent in Bearer
        // form.
        server.createContext("/api/3.0/rooms/listRooms", exchange -> {
            authorization.set(exchange.getRequestHeaders().getFirst("Authorization"));
            reply(exchange, ROOMS);
        });
        // Workspace 12 holds one folder followed by one document; the offline test relies on this
        // order when it casts items 0 and 1.
        server.createContext("/api/3.0/rooms/12/listDocuments", exchange -> reply(exchange, "{\"offset\" : 0, \"total\" : 2, \"items\" : ["
                + "{\"@class\" : \"com.valnoro.api.sdk.json.FolderJson\", \"id\" : 5, \"name\" : \"Plans\", \"room\" : \"12\", \"folder\" : \"/\"},"
                + "{\"@class\" : \"com.valnoro.api.sdk.json.DocumentJson\", \"guid\" : \"d1\", \"name\" : \"a.pdf\", \"filename\" : \"a.pdf\", \"room\" : \"12\", \"folder\" : \"/\", \"modifiedDate\" : 1700000000000}]}"));
        // Workspace 99 is answered with status 200 but with an error body, so the client has to
        // recognise the error from its messages (action ROOM_NOT_FOUND, code 300).
        server.createContext("/api/3.0/rooms/99/info", exchange -> reply(exchange,
                "{\"messages\" : [{\"action\" : \"ROOM_NOT_FOUND\", \"text\" : \"no such workspace\", \"code\" : 300}], \"severity\" : \"ERROR\"}"));
        server.start();

        Account account = new Account("user@example.com", "com.valnoro.android.authenticator");
        AccountManager accountManager = AccountManager.get(context);
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, "com.valnoro.android.authenticator", "token-1");

        // The field is static, so set() takes null as its target. The helper for the
        // "clients-test" database has to be in place before init runs below.
        wdSQL().set(null, new ValnoRoSQLiteOpenHelper(context, "clients-test"));

        manager = new ValnoRoApiManager();
        // The base address ends in "/api", and the handler paths add "/3.0/..." to it; init
        // reports success as a boolean.
        assertTrue(manager.init(context, account, "http://127.0.0.1:" + server.getAddress().getPort() + "/api", false));
    }

    /**
     * The helper ValnoRoComponentManager.getValnoRoApiManager would make for the account.
     */
    private static Field wdSQL() throws NoSuchFieldException {
        Field field = ValnoRoComponentManager.class.getDeclaredField("wdSQL");
        // setAccessible lets set() write the field whatever its declared access is.
        field.setAccessible(true);
        return field;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        // The length sent must be the number of UTF-8 bytes, not the number of characters, or the
        // response would be cut short or left hanging.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        // Closing the body stream completes the exchange for the client.
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        // The documents test fills this static list; clearing it keeps the list from leaking into
        // later tests.
        ValnoroSdkCmis.setAllWorkspaces(null);
        if (manager != null) {
            manager.closeDB();
        }
        wdSQL().set(null, null);
    }

    /**
     * Each item is cast to WorkspaceInfoJson, so a list holding any other item type throws
     * ClassCastException. Each entry reads "id name".
     */
    private static List<String> rooms(ItemListJson list) {
        List<String> rooms = new ArrayList<String>();
        for (BaseJson item : list.getItems()) {
            rooms.add(((WorkspaceInfoJson) item).getId() + " " + ((WorkspaceInfoJson) item).getName());
        }
        return rooms;
    }

    @Test
    public void workspacesFromTheServerAreListedFromTheCacheOffline() throws Exception {
        // The synced-cache client fetches the rooms over the web, and the offline assertions below
        // depend on this call having stored them.
        List<String> fromWeb = rooms(manager.getSyncedCacheApiClient().listRooms(false, false, false));
        assertEquals("Bearer token-1", authorization.get());
        assertEquals(2, fromWeb.size());
        assertTrue(fromWeb.contains("12 Alpha"));

        server.stop(0);
        // With no active network info the device counts as offline. Stopping the server alone
        // would only produce connection failures.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // Sets are compared because the cache need not return the workspaces in the order the
        // server sent them.
        assertEquals(new HashSet<String>(fromWeb), new HashSet<String>(rooms(manager.getCacheOnlyApiClient().listRooms(false, false, false))));
        assertEquals(new HashSet<String>(fromWeb), new HashSet<String>(rooms(manager.getWebAndCacheApiClient().listRooms(false, false, false))));
        try {
            // With no network, the web-only client has to fail with a communication error and not
            // return data.
            manager.getWebOnlyApiClient().listRooms(false, false, false);
            fail("the web client answered without a network");
        } catch (ValnoroSDKCommunicationErrorException expected) {
        }
    }

    @Test
    public void documentsOfAWorkspaceAreListedFromTheCacheOffline() throws Exception {
        // The known workspaces are filled in from a web-only listing before the documents are
        // synced; tearDown clears them again.
        ValnoroSdkCmis.setAllWorkspaces(manager.getWebOnlyApiClient().listRooms(false, false, false).getItems().stream()
                .map(item -> (WorkspaceInfoJson) item).collect(Collectors.toList()));
        PagingItemListJson synced = manager.getSyncedCacheApiClient().listDocuments("12", new ListDocumentsVdrJson());
        assertEquals(2, synced.getItems().size());

        server.stop(0);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The cache must return both items in their original order and with their types, a
        // FolderJson followed by a DocumentJson.
        PagingItemListJson cached = manager.getCacheOnlyApiClient().listDocuments("12", new ListDocumentsVdrJson());
        assertEquals("Plans", ((FolderJson) cached.getItems().get(0)).getName());
        assertEquals("d1", ((DocumentJson) cached.getItems().get(1)).getGuid());
    }

    @Test
    public void serverErrorReachesTheCaller() throws Exception {
        try {
            // Calls /rooms/99/info, whose 200 body carries only error messages; the exception must
            // expose the action as the error type and 300 as the error code.
            manager.getWebOnlyApiClient().getWorkspaceInfo("99");
            fail("no error");
        } catch (ValnoroSDKException e) {
            assertEquals("ROOM_NOT_FOUND", e.getErrorType());
            assertEquals(Integer.valueOf(300), e.getErrorCode());
        }
    }
}
