/*
 * Contract for a backend that detects app events and reports them to the attached listeners.
 */
package com.solmetro.gd.detector;

import android.os.Message;

import com.solmetro.gd.bgconfig.ActivityBypassCheck;
import com.solmetro.gd.utils.DetectorCallback;

public abstract interface DetectorBackend
{
  /**
   * BackgroundDetector replaces a backend whose initialize returns false with a fallback.
   */
  public abstract boolean initialize(ActivityBypassCheck bypassCheck);
  
  public abstract void registerCallback(DetectorCallback callback);

  public abstract void attach(TransitionListener transitionListener, FocusListener focusListener,
                              AppStateListener appStateListener);

  public abstract void dispatch(Message message);
}
