/*
 * Plain holder for three server facts: an appliance flag, a revision number and a version string.
 * They are filled through the three-argument constructor or through setters. The no-argument
 * constructor leaves isAppliance false and the other two fields null.
 */
package com.valnoro.android.model;

public class ServerProperties extends BaseModel {

	private boolean isAppliance;
	private Integer serverRevision;
	private String serverVersion;
	
	public ServerProperties(){
		super();
	}
	
	public ServerProperties(boolean isAppliance, Integer serverRevision, String serverVersion) {
		this.isAppliance = isAppliance;
		this.serverRevision = serverRevision;
		this.serverVersion = serverVersion;
	}
	
	public boolean isAppliance() {
		return isAppliance;
	}
	public void setAppliance(boolean isAppliance) {
		this.isAppliance = isAppliance;
	}
	public Integer getServerRevision() {
		return serverRevision;
	}
	public void setServerRevision(Integer serverRevision) {
		this.serverRevision = serverRevision;
	}
	public String getServerVersion() {
		return serverVersion;
	}
	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}
	
}
