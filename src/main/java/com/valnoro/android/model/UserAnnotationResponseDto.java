/*
 * Read-only response entry tying one user address to that user's annotations and an update date.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class UserAnnotationResponseDto extends BaseModel{

	@JsonProperty
	private UserAnnotationsDto userAnnotations;

	@JsonProperty
	private String userAddress;

    private Date updateDate;

	public Date getUpdateDate()
	{
		return this.updateDate;
	}
	
	public String getUserAddress() {
		return userAddress;
	}

	public UserAnnotationsDto getUserAnnotations() 
	{
		return userAnnotations;
	}


}
