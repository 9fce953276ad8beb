/*
 * Adds an integer state query to the authenticator contract and a result listener that also
 * receives completion and raw byte callbacks. AuthErrorCode holds three mode constants, 1 to 3,
 * which its private array lists in primary, secondary, tertiary order.
 */
package com.solmetro.gd.auth;

public interface FingerprintStateSource extends FingerprintAuthenticator {
    int getState();

    public interface FingerprintResultListener extends AuthListener {
        void onComplete();

        void onBytesReceived(byte[] bytes);
    }

    public static final class AuthErrorCode {
        public static final int MODE_SECONDARY = 2;
        public static final int MODE_TERTIARY = 3;
        public static final int MODE_PRIMARY = 1;
        private static final int[] MODES = new int[]{
                MODE_PRIMARY, MODE_SECONDARY, MODE_TERTIARY
        };

        protected AuthErrorCode() {
        }
    }
}
