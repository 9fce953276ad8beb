package com.valnoro.android.watchdoxapi.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.valnoro.android.model.DocumentAnnotationList;
import com.valnoro.android.model.UserAddressesAnnotationsToDownload;

import java.io.IOException;

/**
 * JSON of the app's own models (com.valnoro.android.model) for the older request stack: bodies are
 * written from getters, answers read into annotated fields or setters; unknown keys are skipped.
 */
public class JSONMapper {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public static String getJsonDataFromObject(Object object) {
		try {
			return MAPPER.writeValueAsString(object);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("JSON marshalling failed", e);
		}
	}

	public static <T> T getObjectFromJsonData(String json, Class<T> type) throws IOException {
		return MAPPER.readValue(json, type);
	}

	/**
	 * Reads the annotation list answer into the download request body; null when nobody has
	 * annotated the document or the text is no such answer.
	 */
	public static UserAddressesAnnotationsToDownload getListOfAnnotatingUserAddress(String json) {
		try {
			DocumentAnnotationList list = getObjectFromJsonData(json, DocumentAnnotationList.class);
			if (list == null || list.getUserAddressesAnnotationsToDownload() == null
					|| list.getUserAddressesAnnotationsToDownload().isEmpty()) {
				return null;
			}
			UserAddressesAnnotationsToDownload request = new UserAddressesAnnotationsToDownload();
			request.setUserAddressesAnnotationsToDownload(list.getUserAddressesAnnotationsToDownload());
			return request;
		} catch (IOException e) {
			return null;
		}
	}
}
