// Stand-in for the container library's CsrService (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface CsrService {
    void sendCsrRequest(String csrRequest, String signCertID,             String issuerDN, String subjectDN, String authCertThumbPrint, String userPassword, String oldCsrRequest, String alias) throws com.solmetro.gt.icc.IccException;
    void setCsrListener(com.solmetro.gt.icc.CsrListener listener) throws com.solmetro.gt.icc.IccListenerException;
}
