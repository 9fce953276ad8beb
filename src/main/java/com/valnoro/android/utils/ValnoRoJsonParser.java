/*
 * parseLazyJson ignores its arguments and always returns null.
 */
package com.valnoro.android.utils;

public class ValnoRoJsonParser {

	public static <T> T parseLazyJson(String json, Class<T> clazz){
		return null;
	}

}
