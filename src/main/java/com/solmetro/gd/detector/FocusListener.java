/*
 * Callbacks for when the app gains or loses focus.
 */
package com.solmetro.gd.detector;

public abstract interface FocusListener
{
  public abstract void onFocusLost();
  
  public abstract void onFocused();
}
