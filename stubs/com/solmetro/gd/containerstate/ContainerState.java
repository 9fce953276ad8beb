// Stand-in for the container library's ContainerState (its real code is not part of this app).
package com.solmetro.gd.containerstate;

public class ContainerState {
}
