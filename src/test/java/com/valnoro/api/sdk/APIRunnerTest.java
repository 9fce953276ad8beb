/*
 * Each test registers one handler path on a loopback server, points APIRunner's static address at
 * that server, and calls sendAPIRequest with a method, path, body, content type, token and API
 * version "3.0". The handler stores the request's method, Authorization header and body in a
 * shared field, so each test checks both what was sent and how the answer was read. The cases are
 * a paged list whose items come back typed, an error body that becomes an exception, and an empty
 * 204 answer that becomes an empty string.
 */
package com.valnoro.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.valnoro.api.sdk.common.PagingItemListJson;
import com.valnoro.api.sdk.json.DocumentJson;
import com.valnoro.api.sdk.json.FolderJson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sends requests through APIRunner to a server of the test's own on the loopback interface.
 */
@RunWith(RobolectricTestRunner.class)
public class APIRunnerTest {

    private HttpServer server;
    /**
     * Written on the server's thread and read by the test, so it is kept in an AtomicReference.
     */
    private final AtomicReference<String> request = new AtomicReference<String>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        // Address and user agent are static in APIRunner. A call with version "3.0" and path
        // "/rooms/12/documents/list" reaches "/api/3.0/rooms/12/documents/list".
        APIRunner.setApiAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/api");
        APIRunner.setUserAgent("test");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Answers every request to path with status and body, noting method, auth header and body. */
    private void serve(String path, final int status, final String body) {
        // An HttpServer context matches every request path that starts with the given path.
        server.createContext(path, exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream sent = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads the whole request body before replying.
            for (int n; (n = in.read(buf)) > 0; ) sent.write(buf, 0, n);
            // Records a string such as "POST Bearer tok {\"pageSize\":25}"; when there is no body
            // it ends in a space, and a missing header appears as "null".
            request.set(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Authorization") + " " + sent.toString("UTF-8"));
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Test
    public void readsPagedListWithFolderAndDocument() throws Exception {
        // The @class names come from another package than the client's classes, and the document
        // carries unknownField. The assertions require both items to be mapped onto FolderJson and
        // DocumentJson, with the unknown field ignored.
        serve("/api/3.0/rooms/12/documents/list", 200, "{\n"
                + "  \"@class\" : \"com.confidela.api.common.PagingItemListJson\",\n"
                + "  \"total\" : 2,\n"
                + "  \"items\" : [ {\n"
                + "    \"@class\" : \"com.confidela.api.json.vdr.FolderJson\",\n"
                + "    \"id\" : 7,\n    \"name\" : \"Reports\",\n    \"room\" : \"12\"\n"
                + "  }, {\n"
                + "    \"@class\" : \"com.confidela.api.json.DocumentJson\",\n"
                + "    \"guid\" : \"d-1\",\n    \"name\" : \"plan.pdf\",\n    \"room\" : \"12\",\n    \"unknownField\" : true\n"
                + "  } ]\n}");

        // POST with a JSON body and content type, token "tok", null for the seventh argument, and
        // version "3.0".
        PagingItemListJson list = APIRunner.sendAPIRequest(PagingItemListJson.class, APIHttpMethod.POST,
                "/rooms/12/documents/list", "{\"pageSize\":25}", "application/json", "tok", null, "3.0");

        // The token is sent as "Bearer tok" and the body arrives unchanged.
        assertEquals("POST Bearer tok {\"pageSize\":25}", request.get());
        assertEquals(2, list.getTotal());
        assertEquals(2, list.getItems().size());
        FolderJson folder = (FolderJson) list.getItems().get(0);
        assertEquals(Integer.valueOf(7), folder.getId());
        assertEquals("Reports", folder.getName());
        DocumentJson document = (DocumentJson) list.getItems().get(1);
        assertEquals("d-1", document.getGuid());
        assertEquals("plan.pdf", document.getName());
        assertEquals("12", document.getRoom());
    }

    @Test
    public void readsErrorBodyAsException() {
        // A 404 whose body is a messages array; its action, text and code have to reach the
        // exception's fields.
        serve("/api/3.0/documents/d-9", 404, "{\n  \"messages\" : [ {\n    \"severity\" : \"ERROR\",\n"
                + "    \"action\" : \"DOCUMENT_NOT_FOUND\",\n    \"text\" : \"No such document\",\n    \"code\" : 304\n  } ]\n}");
        try {
            APIRunner.sendAPIRequest(DocumentJson.class, APIHttpMethod.GET, "/documents/d-9", null, null, "tok", null, "3.0");
            fail("expected ValnoroSDKException");
        } catch (ValnoroSDKException e) {
            assertEquals(Integer.valueOf(304), e.getErrorCode());
            assertEquals("DOCUMENT_NOT_FOUND", e.getErrorType());
            assertEquals("No such document", e.getErrorText());
            // The request reaches the server before the error is raised, so its method and header
            // are still recorded.
            assertTrue(request.get().startsWith("GET Bearer tok"));
        }
    }

    @Test
    public void readsAnswerWithoutBody() throws Exception {
        // A 204 with no body; asking for a String result has to give "" and not null or an
        // exception.
        serve("/api/3.0/documents/d-1", 204, "");

        assertEquals("", APIRunner.sendAPIRequest(String.class, APIHttpMethod.DELETE, "/documents/d-1", null, null, "tok", null, "3.0"));
        assertTrue(request.get().startsWith("DELETE Bearer tok"));
    }
}
