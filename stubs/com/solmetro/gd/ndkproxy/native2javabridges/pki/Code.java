// Stand-in for the container library's Code (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.native2javabridges.pki;

public class Code {
}
