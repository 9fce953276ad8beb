/*
 * Callbacks for the app moving to the foreground or background.
 */
package com.solmetro.gd.detector;

public abstract interface TransitionListener
{
  public abstract void onForegroundEntering();
  
  public abstract void onBackgroundEntering();
}
