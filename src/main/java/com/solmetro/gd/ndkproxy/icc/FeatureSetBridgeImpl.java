/*
 * Implements FeatureSetBridge by forwarding each call to a native method. The feature set is read
 * from native code, and a received one is passed down unchanged.
 */
package com.solmetro.gd.ndkproxy.icc;

import com.solmetro.gt.utils.FeatureSetBridge;

public class FeatureSetBridgeImpl implements FeatureSetBridge {

    private native String getFeatureSetNative();

    public String getFeatureSet() {
        return getFeatureSetNative();
    }

    private native void onFeatureSetReceivedNative(String featureSet);

    public void onFeatureSetReceived(String featureSet) {
        onFeatureSetReceivedNative(featureSet);
    }
}
