/*
 * Empty type with no fields or methods of its own beyond BaseJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class IsActiveDirectorySettingsEnabledJson extends BaseJson {

}
