// Stand-in for the container library's aqvd (its real code is not part of this app).
package com.solmetro.gd.utils;

import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;

import java.util.List;

public interface aqvd {
    List<GDServiceProvider> zdxmr(String serviceID, String serviceVersion, GDServiceType type) throws GDNotAuthorizedError;
}
