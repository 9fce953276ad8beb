// Stand-in for the container library's PushConnectionListener (its real code is not part of this app).
package com.solmetro.gd.push;

public class PushConnectionListener {
}
