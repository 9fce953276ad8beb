// Stand-in for the container library's IccException (its real code is not part of this app): a failed inter-app
// request, with its kind.
package com.solmetro.gt.icc;

public class IccException extends RuntimeException {
    public enum IccExceptionKind { SERVICES_GENERAL, SERVICES_IN_USE, SERVICES_SENDING_APP_IN_BACKGROUND }

    private final IccExceptionKind kind;

    public IccException(IccExceptionKind kind) {
        super(kind.name());
        this.kind = kind;
    }

    public IccExceptionKind getKind() { return kind; }
}
