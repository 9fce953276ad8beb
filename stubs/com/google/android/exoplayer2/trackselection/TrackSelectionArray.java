// Stand-in for the video player library (not served by any registry): the selected tracks (never reported).
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
