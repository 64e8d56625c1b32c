// Stand-in for ExoPlayer's ExoPlayer interface (obfuscated name e_2): its EventListener (a_2) and
// ExoPlayerMessage (c).
package com.google.android.exoplayer2;

public interface e_2 {

    interface a_2 {
        /** onLoadingChanged */
        void a(boolean isLoading);

        /** onTimelineChanged */
        void a(p timeline, Object manifest);

        /** onPlayerStateChanged; state 3 is ready */
        void a(boolean playWhenReady, int playbackState);

        /** onPlayerError */
        void a(d_2 error);

        /** onPositionDiscontinuity */
        void a();
    }

    class c {
    }
}
