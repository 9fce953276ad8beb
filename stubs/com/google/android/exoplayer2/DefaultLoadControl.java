// Stand-in for the video player library (not served by any registry): buffering policy; the stand-in reads the whole stream.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
