// Stand-in for the container library's SharedStoreSession (its real code is not part of this app).
package com.solmetro.gd.ndkproxy.ui.data;

public class SharedStoreSession {
}
