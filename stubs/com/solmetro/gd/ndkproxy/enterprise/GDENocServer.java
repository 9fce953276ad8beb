// Stand-in for the container library's GDENocServer (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.enterprise;

public class GDENocServer {
}
