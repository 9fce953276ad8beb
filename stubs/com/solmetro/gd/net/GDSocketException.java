// Stand-in for the container library's GDSocketException (its real code is not part of this app).
package com.solmetro.gd.net;

public class GDSocketException extends RuntimeException {
}
