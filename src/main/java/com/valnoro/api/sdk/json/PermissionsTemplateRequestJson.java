/*
 * Names a permission template together with comment and watermark flags and an optional expiry
 * date; ResolveActionForDocumentPermissionRequestJson holds one of these as the template an
 * approval uses.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionsTemplateRequestJson extends BaseJson {
    /**
     * comment and watermark are primitives and default to false, while expirationDate and
     * templateName stay null until set.
     */
    private boolean comment;
    private Date expirationDate;
    private PermissionTemplateNameRequest templateName;
    private boolean watermark;

    public boolean getComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public PermissionTemplateNameRequest getTemplateName() {
        return templateName;
    }

    public void setTemplateName(PermissionTemplateNameRequest templateName) {
        this.templateName = templateName;
    }

    public boolean getWatermark() {
        return watermark;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }
}
