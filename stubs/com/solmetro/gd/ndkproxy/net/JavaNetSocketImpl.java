// Stand-in for the container library's JavaNetSocketImpl (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.net;

public class JavaNetSocketImpl {
}
