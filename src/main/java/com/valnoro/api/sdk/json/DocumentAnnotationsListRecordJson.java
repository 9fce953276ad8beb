/*
 * One annotation record: the address of the annotating user and the date of the update. Both are
 * read-only here and stay null until filled from outside this class.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class DocumentAnnotationsListRecordJson extends BaseJson {
    private String annotatingUserAddress;
    private Date annotationUpdateDate;

    public String getAnnotatingUserAddress() {
        return annotatingUserAddress;
    }

    public Date getAnnotationUpdateDate() {
        return annotationUpdateDate;
    }
}
