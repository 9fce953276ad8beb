/*
 * Abstract SubmitJson that adds a settable version guid to the inherited document fields.
 */
package com.valnoro.android.model;

public abstract class SubmitVersionJson extends SubmitJson{

	private String versionGuid;

	public String getVersionGuid() {
		return versionGuid;
	}

	public void setVersionGuid(String versionGuid) {
		this.versionGuid = versionGuid;
	}
	
}
