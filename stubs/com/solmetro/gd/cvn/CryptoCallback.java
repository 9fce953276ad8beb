// Stand-in for the container library's CryptoCallback (its real code is not part of this app).
package com.solmetro.gd.cvn;

public class CryptoCallback {
}
