package com.valnoro.android.model;

/**
 * Answer of the license call: the document license as XML text (see sealer.LicenseParser).
 */
public class LicenseWrapper extends BaseModel {

    private String license;

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }
}
