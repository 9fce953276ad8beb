/*
 * Asks for more permission on one document: its uuid and the request kind, which the enum type
 * limits to comment, time extension or view.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestTypeExternalInterface;
import com.valnoro.connectors.common.BaseJson;

public class AddDocumentPermissionRequestJson extends BaseJson {
    private String docUUID;
    private PermissionRequestTypeExternalInterface requestType;

    public void setDocUUID(String docUUID) {
        this.docUUID = docUUID;
    }

    public void setRequestType(PermissionRequestTypeExternalInterface requestType) {
        this.requestType = requestType;
    }
}
