// Stand-in for the container library's StatusDispatcher (its real code is not part of this app).
package com.solmetro.gd.status;

public class StatusDispatcher {
    public static StatusDispatcher getInstance() { return null; }
}
