// Stand-in for the container library's ForegroundOptionMapper (its real code is not part of this app).
package com.solmetro.gd.csr;

public class ForegroundOptionMapper {
}
