/*
 * Enumerates three room access levels: admin, viewer and contributor.
 */
package com.valnoro.android.model;

public enum RoomAccessLevel {
	ADMIN, VIEWER, CONTRIBUTOR
}
