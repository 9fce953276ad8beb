/*
 * Holds a license string; it can be read through its getter but has no setter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class DocumentLicenseJson extends BaseJson {
    private String license;

    public String getLicense() {
        return license;
    }
}
