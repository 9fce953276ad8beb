/*
 * Builds the two stock dialog configs, for activating fingerprint and for login. Both use the hint
 * overload, so each shows one button with the icon frame visible.
 */
package com.solmetro.gd.fingerprint2;

public final class FingerprintDialogPresets
{
  // Preset
  public static FingerprintDialogConfig activateFingerprintConfig()
  {
    FingerprintDialogConfig config = new FingerprintDialogConfig("Activate fingerprint", "Confirm fingerprint to continue", "CANCEL", "Touch sensor", (byte) 0);
    return config;
  }

  // Preset
  public static FingerprintDialogConfig loginConfig()
  {
    FingerprintDialogConfig config = new FingerprintDialogConfig("Login", "Confirm fingerprint to continue", "USE PASSWORD", "Touch sensor", (byte) 0);
    return config;
  }


}
