// Stand-in for the video player library (not served by any registry): a playback failure; type TYPE_SOURCE when the stream can't be read.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(IOException cause) {
        super(cause);
        type = TYPE_SOURCE;
    }
}
