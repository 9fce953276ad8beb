// Stand-in for the container library's GDServiceErrorCode (its real code is not part of this app): the error kinds
// the app's service code names, with the number each sends.
package com.solmetro.gd.icc;

public enum GDServiceErrorCode {
    GDServicesErrorInvalidParams(1), GDServicesErrorCustom(-1);

    private final int value;

    GDServiceErrorCode(int value) { this.value = value; }

    public int getValue() { return value; }
}
