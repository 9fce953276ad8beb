// Stand-in for the container library's IccListenerException (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccListenerException extends RuntimeException {
}
