// Stand-in for the container platform's native socket implementation behind a GDSocket. That native side is not
// part of this app (GDSocket connects directly), so it carries no state.
package com.solmetro.gd.ndkproxy.net;

public final class JavaNetSocketImpl {
}
