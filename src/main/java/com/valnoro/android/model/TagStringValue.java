package com.valnoro.android.model;

/**
 * A tag name paired with a free-text value.
 */
public class TagStringValue extends BaseModel {

	private String tagName;
	private String tagValue;

	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public String getTagValue() {
		return tagValue;
	}
	public void setTagValue(String tagValue) {
		this.tagValue = tagValue;
	}
}
