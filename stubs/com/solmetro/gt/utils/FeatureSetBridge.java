// Stand-in for the container library's FeatureSetBridge (its real code is not part of this app).
package com.solmetro.gt.utils;

public interface FeatureSetBridge {
}
