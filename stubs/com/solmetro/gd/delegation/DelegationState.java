// Stand-in for the container library's DelegationState (its real code is not part of this app).
package com.solmetro.gd.delegation;

public class DelegationState {
    private static final DelegationState INSTANCE = new DelegationState();

    public static DelegationState getInstance() { return INSTANCE; }
    public void reset() { }
}
