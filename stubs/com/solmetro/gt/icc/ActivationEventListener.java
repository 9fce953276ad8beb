// Stand-in for the container library's ActivationEventListener (its real code is not part of this app).
package com.solmetro.gt.icc;

public interface ActivationEventListener {
}
