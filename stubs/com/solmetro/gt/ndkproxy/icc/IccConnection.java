// Stand-in for the container library's IccConnection (its real code is not part of this app).
package com.solmetro.gt.ndkproxy.icc;

import org.json.JSONObject;

public class IccConnection {
    public int send(JSONObject message, String[] recipients) { return 0; }
}
