// Stand-in for the container library's PrimaryDetectorBackend (its real code is not part of this app).
package com.solmetro.gd.detector;

public class PrimaryDetectorBackend {
}
