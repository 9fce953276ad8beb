/*
 * Supplies client-defined disclaimer, wipe and block message texts to UI wrappers.
 */
package com.solmetro.gd.ndkproxy.ui.data;

public interface ClientDefinedStrings {
    String getParsedDisclaimerMessage();

    String getWipeMessage();

    String getBlockMessage();
}
