// Stand-in for the video player library (not served by any registry): container-format extractors; the stand-in parses no format.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
