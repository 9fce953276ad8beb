/*
 * Holds a single sender view URI, which can only be read through its one getter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocuSignURLJson extends BaseJson {
    private String senderViewUri;

    public String getSenderViewUri() {
        return senderViewUri;
    }
}
