package com.valnoro.android.model;

/**
 * A tag name paired with a numeric value.
 */
public class TagNumericValue extends BaseModel {

	private String tagName;
	private Double tagValue;

	public String getTagName() {
		return tagName;
	}
	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
	public Double getTagValue() {
		return tagValue;
	}
	public void setTagValue(Double tagValue) {
		this.tagValue = tagValue;
	}
}
