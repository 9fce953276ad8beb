// Stand-in for the container library's Certificate (its real code is not part of this app).
package com.solmetro.gd.pki;

public class Certificate {
}
