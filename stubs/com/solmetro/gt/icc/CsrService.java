// Stand-in for the container library's CsrService (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface CsrService {
}
