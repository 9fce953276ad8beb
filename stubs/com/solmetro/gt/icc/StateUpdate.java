// Stand-in for the container library's StateUpdate: a change of the container's ICC state (0 = stopped).
package com.solmetro.gt.icc;

public final class StateUpdate {
    private final int state;

    public StateUpdate(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "StateUpdate(" + state + ")";
    }
}
