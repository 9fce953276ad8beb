/*
 * Twelve connector repository types; IManageUtil.isIManageConnector accepts IMANAGE and
 * IMANAGE_CLOUD only.
 */
package com.valnoro.api.sdk.enums;

public enum ExternalRepositoryType {
    CMIS,
    DROPBOX,
    GEMS_CIFS,
    GEMS_CMIS,
    GEMS_CMIS_ONLINE,
    GEMS_ONE_DRIVE,
    GEMS_SHAREPOINT,
    GEMS_SHAREPOINT_ONLINE,
    IMANAGE,
    IMANAGE_CLOUD,
    SHAREPOINT,
    SHAREPOINT_V30
}
