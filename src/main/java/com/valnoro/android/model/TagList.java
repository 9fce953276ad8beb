/*
 * Groups tag values into three separate lists by kind: numeric, date and free-text string values.
 * Each setter stores the given list reference, and the getter returns that same reference. A list
 * stays null until its setter runs.
 */
package com.valnoro.android.model;

import java.util.List;

public class TagList extends BaseModel {
	
	private List<TagNumericValue> numericValues;
	private List<TagDateValue> dateValues;
	private List<TagStringValue> freeTextValues;
	
	public List<TagNumericValue> getNumericValues() {
		return numericValues;
	}

	public void setNumericValues(List<TagNumericValue> numericValues) {
		this.numericValues = numericValues;
	}

	public List<TagDateValue> getDateValues() {
		return dateValues;
	}

	public void setDateValues(List<TagDateValue> dateValues) {
		this.dateValues = dateValues;
	}

	public List<TagStringValue> getFreeTextValues() {
		return freeTextValues;
	}

	public void setFreeTextValues(List<TagStringValue> freeTextValues) {
		this.freeTextValues = freeTextValues;
	}
	
}
