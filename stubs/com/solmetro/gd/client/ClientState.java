// Stand-in for the container library's ClientState (its real code is not part of this app).
package com.solmetro.gd.client;

public class ClientState {
    private static final ClientState INSTANCE = new ClientState();

    public static ClientState getInstance() { return INSTANCE; }
}
