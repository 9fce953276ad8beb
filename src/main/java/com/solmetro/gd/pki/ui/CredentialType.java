package com.solmetro.gd.pki.ui;

import com.solmetro.gd.ndkproxy.GDLog;

/**
 * Enumeration of possible credential types
 */
public enum CredentialType {
    Unknown(0),
    AppBased(1),
    DeviceKeystore(2),
    UserCertificate(3),
    AssistedSCEP(4),
    Entrust(5),
    PKIConnector(6);

    /**
     * Value that other code passes in. from() maps it back, so values must stay unique or from()
     * returns the first match in declaration order.
     */
    private final int value;

    private CredentialType(final int value) {
        this.value = value;
    }

    /**
     * Returns enum identifying the credential, specified by integer value
     * @param value Value for the searched credential
     * @return Enumeration value corresponding to specified value
     * @throws IllegalArgumentException if there is no enum matching specified value
     */
    public static CredentialType from(final int value) {
        // Linear scan over all constants. An unmatched value is logged, then rejected with an
        // exception.
        for (CredentialType type : values()) {
            if (type.value == value) {
                return type;
            }
        }

        GDLog.DBGPRINTF(12, "Cannot find type with value " + value + "\n");
        throw new IllegalArgumentException("Cannot find type with value " + value);
    }

    public int getValue() {
        return value;
    }
}
