// Stand-in for the secure-container platform's socket, which the real platform routes through its enterprise
// proxy; here a direct java.net.Socket.
package com.solmetro.gd.net;

import java.net.Socket;

public class GDSocket extends Socket {
}
