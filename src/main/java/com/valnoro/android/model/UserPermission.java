/*
 * Permissions a license can grant; UserLicense checks its set for OWNER and REQUIRES_PIN.
 */
package com.valnoro.android.model;

public enum UserPermission {
	VIEW, PRINT, EDIT, EXTRACT_TEXT, NO_WATERMARK, HORIZONTAL_WATERMARK, REQUIRES_PIN, OWNER,
}
