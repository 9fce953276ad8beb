// Stand-in for the container library's LogUploadNetworkState: the network state a log upload starts with.
package com.solmetro.gd.ui.log_upload;

public enum LogUploadNetworkState {
    CONNECTED, DISCONNECTED
}
