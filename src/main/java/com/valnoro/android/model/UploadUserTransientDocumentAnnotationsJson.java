/*
 * Request body for uploading a user's annotations for a document identified by workspace guid and
 * path. By default problem reporting is off, the device type is ANDROID_APP and action logging is
 * on. The annotations field holds JSON already built as a string.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonRawValue;
import com.valnoro.api.sdk.enums.DeviceType;

import java.io.Serializable;

public class UploadUserTransientDocumentAnnotationsJson extends BaseModel implements Serializable {

	private String workspaceGuid;

	private Boolean reportProblematicAnnotations = false;

	private DeviceType deviceType = DeviceType.ANDROID_APP;

	private String path;

	private boolean logAction = true;

	private String annotations;

	public String getWorkspaceGuid() {
		return workspaceGuid;
	}

	public void setWorkspaceGuid(String workspaceGuid) {
		this.workspaceGuid = workspaceGuid;
	}

	public Boolean getReportProblematicAnnotations() {
		return reportProblematicAnnotations;
	}

	public void setReportProblematicAnnotations(Boolean reportProblematicAnnotations) {
		this.reportProblematicAnnotations = reportProblematicAnnotations;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLogAction() {
		return logAction;
	}

  public void setLogAction(boolean logAction) {
		this.logAction = logAction;
	}

  //Serialized as raw JSON, not as a quoted string
	@JsonRawValue
	public String getAnnotations() {
		return annotations;
	}

  //The JSON is prepared on the java side as string
	public void setAnnotations(String annotations) {
		// Whatever string is set here is written unescaped into the serialized body, so malformed
		// text yields malformed JSON.
		this.annotations = annotations;
	}
}
