/*
 * Thirteen external repository kinds; IManageUtil.isImanage treats IMANAGE and IMANAGE_CLOUD as
 * one family.
 */
package com.valnoro.api.sdk.enums;

public enum ExternalRepositoryShowValue {
    CIFS,
    CMIS,
    DROPBOX,
    GEMS_CIFS,
    GEMS_CMIS,
    GEMS_CMIS_ONLINE,
    GEMS_ONE_DRIVE,
    GEMS_SHAREPOINT,
    GEMS_SHAREPOINT_ONLINE,
    GOOGLE_DRIVE,
    IMANAGE,
    IMANAGE_CLOUD,
    SHAREPOINT
}
