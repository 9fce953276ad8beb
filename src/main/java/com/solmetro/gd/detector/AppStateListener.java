/*
 * Callbacks for startup and shutdown, which BackgroundDetector turns into 1095 and 1094 messages.
 */
package com.solmetro.gd.detector;

public interface AppStateListener
{
  public abstract void onStartup();
  public abstract void onShutdown();
}
