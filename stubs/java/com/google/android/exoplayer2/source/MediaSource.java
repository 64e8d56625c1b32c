// Stand-in for ExoPlayer's MediaSource: the stand-in player plays nothing, so a source only has to
// be something it can record.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
