package com.ralvano.app.utils;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * The episodes of a list as one playlist for the player; window i is mediaSources[i].
 */
public class PlaylistMediaSource implements MediaSource {

    private final MediaSource[] mediaSources;

    public PlaylistMediaSource(MediaSource[] mediaSources) {
        this.mediaSources = mediaSources;
    }
}
