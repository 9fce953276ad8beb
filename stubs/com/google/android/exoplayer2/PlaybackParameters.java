// Stand-in for the video player library (not served by any registry): playback speed and pitch (never reported).
package com.google.android.exoplayer2;

public class PlaybackParameters {
}
