/*
 * Request body naming the user addresses whose annotations to download, plus a device type string
 * and an include-new flag. That flag starts true.
 */
package com.valnoro.android.model;

import java.util.List;

public class UserAddressesAnnotationsToDownload extends BaseModel {
	private List<String> userAddressesAnnotationsToDownload;
	private String deviceType;
	/**
	 * Boxed, so a caller can set it to null as well as true or false.
	 */
	private Boolean includeNewAnnotations = true;

	public Boolean getIncludeNewAnnotations() {
		return includeNewAnnotations;
	}

	public void setIncludeNewAnnotations(Boolean includeNewAnnotations) {
		this.includeNewAnnotations = includeNewAnnotations;
	}

	public List<String> getUserAddressesAnnotationsToDownload() {
		return userAddressesAnnotationsToDownload;
	}

	public void setUserAddressesAnnotationsToDownload(
			List<String> userAddressesAnnotationsToDownload) {
		this.userAddressesAnnotationsToDownload = userAddressesAnnotationsToDownload;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
