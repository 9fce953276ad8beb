/*
 * Builds a reauthentication request's parameters from a loosely typed map by matching each known
 * key to a typed public field through the safe-cast helper.
 */
package com.solmetro.gt.ndkproxy.icc.reauth;

import com.solmetro.gt.utils.IccAnnotationSafeCastHelper;

import java.util.Map;

public class ReauthReqParams {
	public byte[] serverPublic;
	public Integer enterpriseUserNumber;
	public Integer migratedFrom;
	public String token;
	public String title;
	public String message;
	public Long endTime;
	public Long startTime;
	public Integer gracePeriod;
	public Boolean enforced;
	public Boolean requirePassword;

	/**
	 * Keys not matched below are ignored, and a key absent from the map leaves its field null, so
	 * callers must null-check every field before use.
	 */
	public ReauthReqParams(Map<String, Object> params) {
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			String key = entry.getKey();
			Object value = entry.getValue();

			// Matching uses String.equals, so it is exact and case-sensitive; a key spelled
			// ServerPublic would be skipped.
			if("serverPublic".equals(key)) {
				serverPublic = IccAnnotationSafeCastHelper.safeCastToByteArray(value);
			}
			else if ("enterpriseUserNumber".equals(key)) {
				enterpriseUserNumber = IccAnnotationSafeCastHelper.safeCastToInt(value);
			}
			else if ("migratedFrom".equals(key)) {
				migratedFrom = IccAnnotationSafeCastHelper.safeCastToInt(value);
			}
			else if ("reAuthToken".equals(key)) {
				token = IccAnnotationSafeCastHelper.safeCastToString(value);
			}
			else if ("reAuthTitle".equals(key)) {
				title = IccAnnotationSafeCastHelper.safeCastToString(value);
			}
			else if ("reAuthMessage".equals(key)) {
				message = IccAnnotationSafeCastHelper.safeCastToString(value);
			}
			else if ("reAuthEndTime".equals(key)) {
				endTime = IccAnnotationSafeCastHelper.safeCastToLong(value);
			}
			else if ("reAuthStartTime".equals(key)) {
				startTime = IccAnnotationSafeCastHelper.safeCastToLong(value);
			}
			else if ("reAuthGracePeriod".equals(key)) {
				gracePeriod = IccAnnotationSafeCastHelper.safeCastToInt(value);
			}
			else if ("reAuthEnforced".equals(key)) {
				enforced = IccAnnotationSafeCastHelper.safeCastToBool(value);
			}
			else if ("reAuthRequirePassword".equals(key)) {
				requirePassword = IccAnnotationSafeCastHelper.safeCastToBool(value);
			}
		}
	}
}
