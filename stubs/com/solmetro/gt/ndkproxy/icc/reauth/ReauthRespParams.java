// Stand-in for the container library's ReauthRespParams (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc.reauth;

public class ReauthRespParams {
    public Object errorCode;
    public Object authError;
    public Object errorMessage;
    public Object clientPublic;
    public Object securePackage;
}
