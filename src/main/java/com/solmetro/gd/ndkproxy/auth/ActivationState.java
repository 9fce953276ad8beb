package com.solmetro.gd.ndkproxy.auth;

/**
 * Bit set of fingerprint unlock state flags
 * for warm start and cold start.
 */
class ActivationState {
    private int flags = 0;

    public ActivationState(int flags) {
        this.flags = flags;
    }

    public ActivationState() {
        flags = 0;
    }

    /**
     * Disable flag.
     *
     * @param flag Flags to disable.
     */
    public void disableFlag(int flag) {
        // Only bits set in the argument are cleared. Clearing a flag that is already off changes
        // nothing.
        flags &= ~flag;
    }

    /**
     * Enable flag.
     *
     * @param flag Flag to enable.
     */
    public void enableFlag(int flag) {
        flags |= flag;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ActivationState)) {
            return false;
        }
        ActivationState that = (ActivationState) o;
        // Two states are equal exactly when all their flag bits match.
        return that.flags == flags;
    }

    /**
     * Get the flags.
     *
     * @return Flags.
     */
    public int getFlags() {
        return flags;
    }

    /**
     * Check whether the provided flags are enabled.
     *
     * @param flags Flags to check.
     * @return True if the flags are enabled and false otherwise.
     */
    public boolean hasFlags(int flags) {
        // Every bit in the argument must be set. For example, flags 0x5 gives hasFlags(0x5) true
        // and hasFlags(0x3) false. hasFlags(0) is always true.
        return (this.flags & flags) == flags;
    }

    @Override
    public String toString() {
        // Warm-start flags use the low byte (0x1 to 0x4) and cold-start flags the second byte
        // (0x100 to 0x400).
        return "UNLOCK_STATE_WARM_START_ALLOWED = " + ((flags & 0x1) != 0) + "\n" +
                "UNLOCK_STATE_WARM_START_DECLINED = " + ((flags & 0x2) != 0) + "\n" +
                "UNLOCK_STATE_WARM_START_ACTIVATED = " + ((flags & 0x4) != 0) + "\n" +
                "UNLOCK_STATE_COLD_START_ALLOWED = " + ((flags & 0x100) != 0) + "\n" +
                "UNLOCK_STATE_COLD_START_DECLINED = " + ((flags & 0x200) != 0) + "\n" +
                "UNLOCK_STATE_COLD_START_ACTIVATED = " + ((flags & 0x400) != 0) + "\n";
    }
}
