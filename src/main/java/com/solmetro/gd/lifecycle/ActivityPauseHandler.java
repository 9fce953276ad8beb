package com.solmetro.gd.lifecycle;

import android.app.Activity;

import com.solmetro.gd.ndkproxy.ui.UiScreen;
import com.solmetro.gd.screen.ScreenBase;
import com.solmetro.gd.screen.ScreenState;

public abstract class ActivityPauseHandler extends ScreenBase
{
    /**
     * Constructor.
     * @param uiScreen the corresponding UiScreen object.
     * @param screenHandle the screen handle.
     */
    public ActivityPauseHandler(UiScreen uiScreen, long screenHandle)
    {
        super(uiScreen, screenHandle);
    }
    
    /**
     * Applies the paused state to the given activity.
     * @param activity activity being paused
     * @return whether the paused state has been applied.
     */
    public abstract boolean applyPausedState(Activity activity);

    public final void pauseActivity()
    {
        // Only records the paused state on the screen; applying it to an Activity is left to
        // applyPausedState.
        setState(ScreenState.STATE_PAUSED);
    }

    @Override
    public final boolean isModal()
    {
        return true;
    }
}
