/*
 * Carries a file name and a URL, both readable but not settable through this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentNotificationDataJson extends BaseJson {
    private String fileName;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
