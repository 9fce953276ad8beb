package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Base of the data objects that push notifications carry.
 */
public class BaseNotificationDataJson extends BaseJson {
}
