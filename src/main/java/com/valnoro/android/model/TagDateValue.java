/*
 * Mutable holder pairing a tag name with a Date value; both fields stay null until set.
 */
package com.valnoro.android.model;

import java.util.Date;

public class TagDateValue extends BaseModel {

	private String tagName;
	private Date tagValue;
	
	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public Date getTagValue() {
		return tagValue;
	}
	public void setTagValue(Date tagValue) {
		this.tagValue = tagValue;
	}
	
	
	
}
