package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionTemplateNameRequest;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;

public class PermissionsTemplateRequestJson extends BaseJson {
    private boolean comment;
    private Date expirationDate;
    private PermissionTemplateNameRequest templateName;
    private boolean watermark;

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setTemplateName(PermissionTemplateNameRequest templateName) {
        this.templateName = templateName;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }
}
