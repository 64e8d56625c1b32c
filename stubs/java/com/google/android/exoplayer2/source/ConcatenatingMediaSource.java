// Stand-in for ExoPlayer's ConcatenatingMediaSource: the episodes of a list as one playlist for
// the player; window i is mediaSources[i].
package com.google.android.exoplayer2.source;

public class ConcatenatingMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        this.mediaSources = mediaSources;
    }
}
