/*
 * Reports a network's name, type code, and connection and availability state.
 */
package com.solmetro.gd.ndkproxy.ui.data;

public interface NetworkInfoProvider {
    String getTypeName();

    int getType();

    boolean isConnected();

    boolean isAvailable();
}
