// Stand-in for the container library's IccStartupTask (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc;

public class IccStartupTask {
}
