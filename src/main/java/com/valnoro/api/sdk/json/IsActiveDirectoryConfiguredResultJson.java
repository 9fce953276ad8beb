/*
 * Read-only result holding one flag, which reads false unless filled because it is a primitive
 * boolean.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class IsActiveDirectoryConfiguredResultJson extends BaseJson {
    private boolean configured;

    public boolean isConfigured() {
        return configured;
    }
}
