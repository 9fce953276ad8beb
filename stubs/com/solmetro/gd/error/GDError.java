// Stand-in for the container library's GDError (its real code is not part of this app).
package com.solmetro.gd.error;

public class GDError extends RuntimeException {
}
