// Stand-in for the secure-container platform's push channel state.
package com.solmetro.gd.push;

public enum PushChannelState {
    None, Open, Closed
}
