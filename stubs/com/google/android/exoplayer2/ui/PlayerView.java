// Stand-in for the video player library (not served by any registry): the view that shows a player and its controls.
// The stand-in player decodes no video, so this view draws nothing and its control settings have no effect.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(Player player) {}

    public void setUseController(boolean useController) {}

    public void showController() {}

    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {}

    public void setControllerHideOnTouch(boolean controllerHideOnTouch) {}

    public void setFastForwardIncrementMs(int fastForwardIncrementMs) {}

    public void setRewindIncrementMs(int rewindIncrementMs) {}
}
