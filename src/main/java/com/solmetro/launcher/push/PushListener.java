/*
 * Receives push channel events: the channel opening, after its token has been stored, and an
 * incoming message.
 */
package com.solmetro.launcher.push;

public interface PushListener {

    void onChannelOpen();
    void onMessage();
}
