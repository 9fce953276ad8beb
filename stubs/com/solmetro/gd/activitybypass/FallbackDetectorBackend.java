// Stand-in for the container library's FallbackDetectorBackend (its real code is not part of this app).
package com.solmetro.gd.activitybypass;

public class FallbackDetectorBackend {
}
