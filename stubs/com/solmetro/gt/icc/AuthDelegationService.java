// Stand-in for the container library's AuthDelegationService (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface AuthDelegationService {
    void setAuthDelegationListener(com.solmetro.gt.icc.AuthDelegationListener listener) throws com.solmetro.gt.icc.IccListenerException;
}
