// Stand-in for the container library's UIEvent (its real code is not part of this app).
package com.solmetro.gd.uimessages;

public class UIEvent {
    public boolean getType() { return false; }
}
