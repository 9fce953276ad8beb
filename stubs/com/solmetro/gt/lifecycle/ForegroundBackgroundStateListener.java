// Stand-in for the container library's ForegroundBackgroundStateListener (its real code is not part of this app).
package com.solmetro.gt.lifecycle;

public interface ForegroundBackgroundStateListener {
}
