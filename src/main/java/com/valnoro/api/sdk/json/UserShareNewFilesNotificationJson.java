/*
 * Carries a list of DocumentNotificationDataJson entries as notification data; the accessors share
 * one list reference, and their names end in List while the field's does not.
 */
package com.valnoro.api.sdk.json;

import java.util.List;

public class UserShareNewFilesNotificationJson extends BaseNotificationDataJson {
    private List<DocumentNotificationDataJson> documentNotificationDataJsons;

    public List<DocumentNotificationDataJson> getDocumentNotificationDataJsonList()
    {
        return documentNotificationDataJsons;
    }

    public void setDocumentNotificationDataJsonList(List<DocumentNotificationDataJson> documentNotificationDataJsons)
    {
        this.documentNotificationDataJsons = documentNotificationDataJsons;
    }
}
