/*
 * Builds a per-device-model key once at class load by stripping non-alphanumerics and
 * upper-casing: maker "ab.c" and model "x-1 y" give "ABC_X1Y".
 */
package com.solmetro.launcher.personalization;

import android.os.Build;

import java.util.Locale;

class DeviceKey {

	static final String key = String.format("%s_%s",
			sanitize(Build.MANUFACTURER).toUpperCase(Locale.ENGLISH),
			sanitize(Build.MODEL).toUpperCase(Locale.ENGLISH));

	private static String sanitize(String data) {
		return data.replaceAll("[^A-Za-z0-9]", "");
	}
}
