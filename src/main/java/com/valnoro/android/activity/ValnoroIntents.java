/*
 * Shared string constants: one custom intent action name plus extra keys for guid, account,
 * folder, document name, resource id and workspace.
 */
package com.valnoro.android.activity;

public interface ValnoroIntents {


    String NAVIGATE = "com.valnoro.intent.NAVIGATE";

    String GUID = "guid";

    String ACCOUNT = "account";
    String FOLDER = "folder";
    String DOCUMENT_RESOURCE_ID = "document-resource-id";
    String DOCUMENT_NAME = "document-name";
    String WORKSPACE = "workspace";
}
