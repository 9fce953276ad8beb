// Stand-in for the container library's ReauthRespParams: the fields of a re-authentication reply.
package com.solmetro.gt.ndkproxy.icc.reauth;

import com.solmetro.gt.utils.IccAnnotationSafeCastHelper;

import java.util.Map;

public final class ReauthRespParams {
    public final Integer errorCode;
    public final Boolean authError;
    public final String errorMessage;
    public final byte[] clientPublic;
    public final byte[] securePackage;

    public ReauthRespParams(Map<String, Object> params) {
        errorCode = IccAnnotationSafeCastHelper.safeCastToInt(params.get("errorCode"));
        authError = IccAnnotationSafeCastHelper.safeCastToBool(params.get("authError"));
        errorMessage = IccAnnotationSafeCastHelper.safeCastToString(params.get("errorMessage"));
        clientPublic = IccAnnotationSafeCastHelper.safeCastToByteArray(params.get("clientPublic"));
        securePackage = IccAnnotationSafeCastHelper.safeCastToByteArray(params.get("securePackage"));
    }
}
