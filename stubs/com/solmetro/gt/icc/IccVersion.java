// Stand-in for the container library's IccVersion (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccVersion {
}
