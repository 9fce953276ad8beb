// Stand-in for the container library's ActivationDelegationService (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface ActivationDelegationService {
}
