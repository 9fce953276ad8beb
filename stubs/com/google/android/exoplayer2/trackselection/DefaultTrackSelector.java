// Stand-in for the video player library (not served by any registry): track selection; the stand-in decodes no tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
