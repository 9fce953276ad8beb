// Stand-in for the container library's StateListener (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface StateListener {
    void onStateUpdate(StateUpdate state);
}
