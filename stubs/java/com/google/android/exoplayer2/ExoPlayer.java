// Stand-in for ExoPlayer's ExoPlayer interface: its EventListener, ExoPlayerMessage and the ready
// state.
package com.google.android.exoplayer2;

public interface ExoPlayer {

    int STATE_READY = 3;

    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    final class ExoPlayerMessage {
    }
}
