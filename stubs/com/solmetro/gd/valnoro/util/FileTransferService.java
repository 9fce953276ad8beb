// Stand-in for the secure-container platform's sample helper listing the container apps that take files.
package com.solmetro.gd.valnoro.util;

import android.content.Context;

public class FileTransferService extends ServiceProviderList {
    public FileTransferService(Context context) {
        super("com.solmetro.gdservice.transfer-file");
    }
}
