// Stand-in for the video player library (not served by any registry): the media timeline (never reported).
package com.google.android.exoplayer2;

public class Timeline {
}
