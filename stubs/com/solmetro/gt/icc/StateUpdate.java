// Stand-in for the container library's StateUpdate (its real code is not part of this app).
package com.solmetro.gt.icc;

public class StateUpdate {
    public boolean getState() { return false; }
}
