// Stand-in for the container library's IccRequestListener (its real code is not part of this app).
package com.solmetro.gt.icc;

public class IccRequestListener {
}
