// Stand-in for the container library's ReauthRequestBaseCommand (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc.reauth;

public class ReauthRequestBaseCommand {
}
