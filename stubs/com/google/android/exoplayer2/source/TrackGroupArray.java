// Stand-in for the video player library (not served by any registry): the tracks of a source (never reported).
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
