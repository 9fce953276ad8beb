// Stand-in for the secure-container platform's application server entry (host, port, priority).
package com.solmetro.gd;

public class GDAppServer {
    public String server;
    public int port;
    public int priority;
}
