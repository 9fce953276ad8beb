// Stand-in for the container library's CipherOperation (its real code is not part of this app).
package com.solmetro.gd.fingerprint;

public class CipherOperation {
}
