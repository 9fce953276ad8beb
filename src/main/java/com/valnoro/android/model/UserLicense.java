/*
 * Immutable license for one document and user. It holds a guid, a user address, a content key, a
 * permission set, the current version id and two time values. Permission checks query the set
 * directly, so it must be non-null. toString masks the key as <key> and leaves out the version and
 * times.
 */
package com.valnoro.android.model;

import android.content.Context;

import com.valnoro.android.utils.ValnoroSDKUtils;

import java.util.Set;

public class UserLicense extends BaseModel {

	private final String guid;
	private final String userAddress;
	/**
	 * The array reference is kept and handed out as is, so changes made through getContentKey
	 * reach this object.
	 */
	private final byte[] contentKey;
	private final Set<UserPermission> permissions;
	private final String currentVersionId;
	private final long expirationTime;
	private final long validUntil;

	public UserLicense(final String guid,
					   final String userAddress,
					   final byte[] contentKey,
					   final Set<UserPermission> permissions,
					   final String currentVersionId,
					   final long expirationTime,
					   final long validUntil) {
		this.guid = guid;
		this.userAddress = userAddress;
		this.contentKey = contentKey;
		this.permissions = permissions;
		this.currentVersionId = currentVersionId;
		this.expirationTime = expirationTime;
		this.validUntil = validUntil;
	}

	public String getGuid() {
		return guid;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public byte[] getContentKey() {
		return contentKey;
	}

	public Set<UserPermission> getPermissions() {
		return permissions;
	}

	public boolean hasPermission(final UserPermission permission) {
		return permissions.contains(permission);
	}

	public boolean isOwner() {
		return permissions.contains(UserPermission.OWNER);
	}

	public String getCurrentVersionId() {
		return currentVersionId;
	}

	public long getExpirationTime() {
		return expirationTime;
	}

	public long getValidUntil() {
		return validUntil;
	}

	@Override
	public String toString(){
		return "UserLicense[" + getGuid() + "," + userAddress + ",<key>," + permissions + "]";
	}

	/**
	 * Needs both a non-MDM environment and REQUIRES_PIN in the set. Inside an MDM environment it
	 * returns false even when REQUIRES_PIN is granted.
	 */
	public boolean isPinRequired(Context mContext){
		return !ValnoroSDKUtils.isMDMEnvironment(mContext) && permissions.contains(UserPermission.REQUIRES_PIN);
	}
}
