/*
 * String constants shared by the download code: path segments joined into REST paths under
 * /api/3.0, a query fragment and key names. DocumentDownloadHelper builds its original-file path
 * from FOLDER and WAP_DOWNLOAD, and its transient-workspace path from WAP_TRANSIENT_WORKSPACES and
 * WAP_DOWNLOAD.
 */
package com.valnoro.android.watchdoxapi.impl;

public class DocumentConstants {
    public static final String DOCUMENT_VERSION = "document_version";
    public static final String NON_SUBDOMAIN_LINK = "non_subdomain_link";
    public static final String USER_ADDRESSES_ANNOTATIONS_TO_DOWNLOAD = "userAddressesAnnotationsToDownload";
    public static final String FOLDER = "documents";
    public static final String DOCUMENT = "doc";
    public static final String WAP = "ngdox";
    /**
     * Begins with "&", so it can only be appended to a URL that already has a query string.
     */
    public static final String WAP_EDIT = "&edit=true";

    public static final String WAP_TRANSIENT_URI = "/transient/";
    public static final String WAP_IMANAGE_URI = "/iManage/";

    /**
     * Joins segments, as in documents/<guid>/download.
     */
    public static final String FOLDER_SEPARATOR = "/";

    public static final String WAP_WORKSPACES = "workspaces";
    /**
     * Contains its own slash, so it fills two path segments, as in
     * /api/3.0/transient/workspace/<workspace guid>/download.
     */
    public static final String WAP_TRANSIENT_WORKSPACES = "transient/workspace";
    public static final String WAP_IMANAGE_WORKSPACES = "iManage/workspace";
    public static final String WAP_INBOX = "exchange/inbox";
    public static final String WAP_OUTBOX = "exchange/sent";
    public static final String WAP_PERMISSION_REQUESTS = "permissionRequests/files";
    public static final String WAP_PERMISSION_REQUESTS_WS = "permissionRequests/workspaces";
    public static final String WAP_VIEWER = "viewer";
    public static final String WAP_DOWNLOAD = "download";
    public static final String GENERAL_SEPERATOR = "#";

    public static final String ANNOTATING_USER_ADDRESS = "annotating_user_address";
}
