/*
 * Wraps a document's annotation records in a Collection that has a getter only, so it stays null
 * until it is filled from outside this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Collection;

public class DocumentAnnotationsListJson extends BaseJson {
    private Collection<DocumentAnnotationsListRecordJson> annotationRecordJsons;

    public Collection<DocumentAnnotationsListRecordJson> getAnnotationRecordJsons() {
        return annotationRecordJsons;
    }
}
