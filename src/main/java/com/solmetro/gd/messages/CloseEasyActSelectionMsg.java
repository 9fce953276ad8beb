/*
 * Carries one boolean flag fixed at construction and readable through getEnabled; toString returns
 * just the class name.
 */
package com.solmetro.gd.messages;

public final class CloseEasyActSelectionMsg
{
    private boolean enabled = false;
    
    public CloseEasyActSelectionMsg(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final boolean getEnabled()
    {
        return enabled;
    }

    @Override
    public final String toString()
    {
        return "CloseEasyActSelectionMsg";
    }
}
