package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Answer of the annotation list call: the addresses of the users who annotated the document.
 */
public class DocumentAnnotationList extends BaseModel {

	@JsonProperty
	private List<String> userAddressesAnnotationsToDownload;

	public List<String> getUserAddressesAnnotationsToDownload() {
		return userAddressesAnnotationsToDownload;
	}
}
