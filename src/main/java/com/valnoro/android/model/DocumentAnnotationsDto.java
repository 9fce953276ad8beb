package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Answer of the annotation download: one entry per annotating user.
 */
public class DocumentAnnotationsDto extends BaseModel {

	@JsonProperty
	private List<UserAnnotationResponseDto> userAnnotations;

	public List<UserAnnotationResponseDto> getUserAnnotations() {
		return userAnnotations;
	}
}
