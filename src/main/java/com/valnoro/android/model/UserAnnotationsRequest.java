/*
 * Request body listing the user addresses whose annotations to fetch; the given list is stored and
 * serialized through @JsonProperty.
 */
package com.valnoro.android.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class UserAnnotationsRequest extends BaseModel {

	@JsonProperty
	private List<String> userAddressesAnnotationsToDownload;

	public UserAnnotationsRequest(final List<String> userAddresses) {
		this.userAddressesAnnotationsToDownload = userAddresses;
	}
}
