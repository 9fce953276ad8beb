// Stand-in for the container library's GTServicesException (its real code is not part of this app).
package com.solmetro.gt.icc;

public class GTServicesException extends RuntimeException {
}
