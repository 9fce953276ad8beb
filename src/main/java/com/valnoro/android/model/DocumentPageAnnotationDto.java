package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * The annotations of one page; each annotation stays in its JSON form (see DocumentAnnotationParser).
 */
public class DocumentPageAnnotationDto extends BaseModel {

	@JsonProperty
	private int annotationsPageNo;

	@JsonProperty
	private List<Map<String, Object>> pageAnnotations;

	public int getAnnotationsPageNo() {
		return annotationsPageNo;
	}

	public List<Map<String, Object>> getPageAnnotations() {
		return pageAnnotations;
	}
}
