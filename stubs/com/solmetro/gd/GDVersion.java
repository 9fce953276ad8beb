// Stand-in for the secure-container platform's entitlement version; the stand-in grants no entitlement, so no
// version is ever handed out.
package com.solmetro.gd;

public class GDVersion {
}
