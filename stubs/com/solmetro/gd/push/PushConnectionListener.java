// Stand-in for the container library's PushConnectionListener: told when the push connection opens or closes.
package com.solmetro.gd.push;

public interface PushConnectionListener {
    void onStatus(int status);
}
