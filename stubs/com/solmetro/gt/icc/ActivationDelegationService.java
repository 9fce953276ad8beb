// Stand-in for the container library's ActivationDelegationService (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface ActivationDelegationService {
    void sendActivationRequest(String activationRequest, String userID, String password, String keySizeInBits, String requestType, String activationId) throws com.solmetro.gt.icc.IccException;
    void setActivationListener(com.solmetro.gt.icc.ActivationListener listener) throws com.solmetro.gt.icc.IccListenerException;
}
