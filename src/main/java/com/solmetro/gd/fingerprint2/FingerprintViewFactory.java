/*
 * Picks the FingerprintView implementation from the biometric helper's API type: 3 gives
 * BiometricFingerprintView, while 1, 2 and any other value give FingerprintController.
 */
package com.solmetro.gd.fingerprint2;

import com.solmetro.gd.ndkproxy.auth.GDFingerprintAuthenticationManager;

public abstract class FingerprintViewFactory
{
  public static FingerprintView create()
  {
    switch (GDFingerprintAuthenticationManager.getInstance().getBiometricHelper().getApiType())
    {
      case 1:
      case 2:
        return new FingerprintController();

      case 3:
        return new BiometricFingerprintView();

      default:
        return new FingerprintController();

    }
  }
}
