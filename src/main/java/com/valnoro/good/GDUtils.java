package com.valnoro.good;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.client.HttpClient;
import com.solmetro.gd.apache.http.client.methods.HttpGet;
import com.solmetro.gd.apache.http.client.methods.HttpPost;
import com.solmetro.gd.apache.http.entity.StringEntity;
import com.solmetro.gd.apache.http.message.BasicHeader;
import com.solmetro.gd.file.FileOutputStream;
import com.valnoro.android.sdk.R;
import com.valnoro.api.sdk.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class GDUtils {

    public static final String GDFILE_PREFIX = "gd://";

    /**
     * Recursively mirrors a local file or directory tree into the GD file system; each directory
     * is created with mkdirs before its children are copied, and an IOException is thrown if
     * creation fails.
     */
    public static void copyFile(File sourceLocation, com.solmetro.gd.file.File targetLocation) throws IOException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                if (!targetLocation.mkdirs()) {
                    throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
                }
            }

            String[] children = sourceLocation.list();
            for (int i = 0; i < children.length; i++) {
                // Each child name is resolved against both the source and the target directory, so
                // the relative layout of the tree is kept.
                copyFile(new File(sourceLocation, children[i]),
                        new com.solmetro.gd.file.File(targetLocation, children[i]));
            }
        } else {
            // For a plain file the target's parent must exist before FileOutputStream opens it; a
            // null parent skips the check.
            File parentFile = targetLocation.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                if (!parentFile .mkdirs()) {
                    throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
                }
            }

            // Try-with-resources closes both streams even when a read or write throws; the loop
            // copies in 1024-byte chunks until read reports no more bytes.
            try (InputStream in = new FileInputStream(sourceLocation);
                 FileOutputStream out = new FileOutputStream(targetLocation)) {
                // Copy the bits from input stream to output stream
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    /**
     * Returns the first Content-Type header's value, or null when the response has none; any later
     * duplicates are ignored.
     */
    private static String getContentType(HttpResponse response) {
        Header[] contentTypes = response.getHeaders("Content-Type");
        return contentTypes.length > 0 ? contentTypes[0].getValue() : null;
    }

    /**
     * True only in a GD app whose config holds preventPasteFromNonGDApps as true; a missing key or
     * a non-GD app gives false.
     */
    public static boolean isGoodBlockCopyToApp(Context context) {
        if (isFenveRaApp(context)) {
            Map<String, Object> appConfig = GDAndroid.getInstance().getApplicationConfig();
            Object preventPasteFromNonGDApps = appConfig.get("preventPasteFromNonGDApps");

            return preventPasteFromNonGDApps != null && ((Boolean) preventPasteFromNonGDApps);
        }
        return false;
    }

    /**
     * Same pattern for the copyPasteOn key: missing key or non-GD app gives false.
     */
    public static boolean isGoodBlockCopyFromApp(Context context) {
        if (isFenveRaApp(context)) {
            Map<String, Object> appConfig = GDAndroid.getInstance().getApplicationConfig();
            Object copyPasteOn = appConfig.get("copyPasteOn");

            return copyPasteOn != null && ((Boolean) copyPasteOn);
        }
        return false;
    }

    public static String setGoodFile(String file) {
        return GDFILE_PREFIX + file;
    }

    public static boolean isGoodFile(String file) {
        return file.startsWith(GDFILE_PREFIX);
    }

    public static String getGoodFileName(String file) {
        return isGoodFile(file) ? file.substring(GDFILE_PREFIX.length()) : file;
    }

    /**
     * Outside a GD app uploads are always allowed; inside, the raw policy string must contain the
     * text cameraAndGallery": true exactly as written, with one space after the colon, and a null
     * policy denies the upload.
     */
    public static boolean isUploadFromLocalStorageAllowed(Context context) {
        if (isFenveRaApp(context)) {
            String applicationPolicyString = GDAndroid.getInstance().getApplicationPolicyString();
            return applicationPolicyString != null && applicationPolicyString.contains("cameraAndGallery\": true");
        } else {
            return true;
        }
    }

    public static boolean isFenveRaApp(Context context) {
        // Only the exact resource text "true" counts, so "True" or "1" gives false.
        String isGDApp = context.getString(R.string.dynamics_app);
        if (isGDApp.equals("true")){
            return true;
        }
        return false;
    }

    public static boolean isFenveRaAppOnLocalEnv(Context context) {
        // Same exact-text check, applied to the local_dynamics_env resource.
        String isGDLocalEnv = context.getString(R.string.local_dynamics_env);
        if (isGDLocalEnv.equals("true")){
            return true;
        }
        return false;
    }

    // Performs a WebView GET request through the Dynamics HTTP client
    public static WebResourceResponse makeGetRequest(WebResourceRequest request, boolean isGDApp) throws IOException {
        WebResourceResponse findCookieResponse = null;

        HttpClient httpclient = (HttpClient) Util.initHttpClient(false, isGDApp);
        HttpGet getRequest = new HttpGet(request.getUrl().toString());

        // Copies every WebView request header into an array sized to the header map, in the map's
        // iteration order; headers are set on the request only when there is at least one.
        BasicHeader[] headers = new BasicHeader[request.getRequestHeaders().size()];
        int arrayIndex = 0;
        for(Map.Entry<String,String> entry :   request.getRequestHeaders().entrySet()){
            headers[arrayIndex] = new BasicHeader(entry.getKey(), entry.getValue());
            arrayIndex += 1;
        }
        if(headers.length>0){
            getRequest.setHeaders(headers);
        }

        HttpResponse response = httpclient.execute(getRequest);
        // The body stream is handed to the WebView unread, and the charset is always given as
        // UTF-8; unlike the POST path, no status code or response headers are passed on.
        InputStream responseStream = response.getEntity() != null ? response.getEntity().getContent() : null;

        findCookieResponse = new WebResourceResponse(
                getContentType(response),
                "UTF-8",
                responseStream
        );
        return findCookieResponse;
    }

    // Performs a WebView POST request through the Dynamics HTTP client
    public static WebResourceResponse makePostRequest(WebResourceRequest request, StringEntity body, boolean isGDApp) throws IOException {
        HttpClient httpclient = (HttpClient) Util.initHttpClient(false, isGDApp);
        HttpPost postRequest = new HttpPost(request.getUrl().toString());

        BasicHeader[] headers = new BasicHeader[request.getRequestHeaders().size()];
        int arrayIndex = 0;
        for(Map.Entry<String,String> entry :   request.getRequestHeaders().entrySet()){
            headers[arrayIndex] = new BasicHeader(entry.getKey(), entry.getValue());
            arrayIndex += 1;
        }
        if(headers.length>0){
            postRequest.setHeaders(headers);
        }
        // A null body sends the POST with no entity.
        if (null != body){
            postRequest.setEntity(body);
        }
        HttpResponse response = httpclient.execute(postRequest);

        InputStream responseStream = response.getEntity() != null ? response.getEntity().getContent() : null;

        // Response headers go into a HashMap keyed by name, so when a name repeats, as with
        // several Set-Cookie headers, only the last value is kept.
        Map<String, String> mapHeaders = new HashMap<>();
        for (Header header : response.getAllHeaders()){
            mapHeaders.put(header.getName(), header.getValue());
        }
        // This constructor also passes the status code, reason phrase and headers to the WebView.
        WebResourceResponse resourceResponse = new WebResourceResponse(
                getContentType(response),
                "UTF-8",
                response.getStatusLine().getStatusCode(),
                response.getStatusLine().getReasonPhrase(),
                mapHeaders,
                responseStream
        );
        return resourceResponse;
    }
    /**
     * A top-level workspacesSite policy value wins and is converted with toString; otherwise the
     * nested "update" map is checked for WorkspacesSite, then workspacesSite. A null policy, a
     * missing update map or neither key gives null.
     */
    public static String getWorkspacesServerFromDynamics(){
        Map applicationPolicy = GDAndroid.getInstance().getApplicationPolicy();
        if (applicationPolicy != null) {
            if (applicationPolicy.get("workspacesSite") != null) {
                return applicationPolicy.get("workspacesSite").toString();
            }
            Map update = (Map) applicationPolicy.get("update");
            if (update == null) {
                return null;
            }
            String tmpServer = (String) update.get("WorkspacesSite");
            if (tmpServer == null) {
                tmpServer = (String) update.get("workspacesSite");
            }

            if (tmpServer != null) {
                return tmpServer;
            }
        }
        return  null;
    }

}
