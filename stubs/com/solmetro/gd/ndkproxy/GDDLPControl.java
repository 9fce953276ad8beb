// Stand-in for the container library's GDDLPControl: the container's data-leakage policy. Without a container
// policy no keyboard restriction is set.
package com.solmetro.gd.ndkproxy;

public final class GDDLPControl {
    private static final GDDLPControl INSTANCE = new GDDLPControl();
    private final KeyboardPolicy keyboardPolicy = new KeyboardPolicy(false);

    /** The "prevent third-party keyboards" policy. */
    public static final class KeyboardPolicy {
        private final boolean detectionEnabled;

        KeyboardPolicy(boolean detectionEnabled) {
            this.detectionEnabled = detectionEnabled;
        }

        public boolean isAndroid3rdPartyKeyboardDetectionEnabled() {
            return detectionEnabled;
        }
    }

    public static GDDLPControl getInstance() {
        return INSTANCE;
    }

    public KeyboardPolicy getPreventAndroid3rdPartyKeyboards() {
        return keyboardPolicy;
    }
}
