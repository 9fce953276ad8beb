/*
 * Wraps the list of per-page annotation DTOs, which Jackson fills through @JsonProperty; it is
 * read-only afterwards.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserAnnotationsDto extends BaseModel{

	@JsonProperty
	private List<DocumentPageAnnotationDto> documentPageAnnotations;

	public List<DocumentPageAnnotationDto> getDocumentPageAnnotations() 
	{
		return documentPageAnnotations;
	}


}
