// Stand-in for ExoPlayer's SimpleExoPlayer (obfuscated name o). It decodes nothing: it records the
// media source it is prepared with, the window it is sent to and the play flag, and reports to its
// listeners as a player does: once prepared, timeline changed and then ready (state 3) with the
// current play flag, posted on the main looper; a changed play flag at once with the current state.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class o {
    private static final int STATE_IDLE = 1, STATE_BUFFERING = 2, STATE_READY = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<e_2.a_2> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int windowIndex;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    o() {
    }

    /** addListener */
    public void a(e_2.a_2 listener) {
        listeners.add(listener);
    }

    /** prepare */
    public void a(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        playbackState = STATE_BUFFERING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (e_2.a_2 listener : new ArrayList<>(listeners)) {
                    listener.a(new p(), null);
                }
                playbackState = STATE_READY;
                for (e_2.a_2 listener : new ArrayList<>(listeners)) {
                    listener.a(playWhenReady, playbackState);
                }
            }
        });
    }

    /** seekToDefaultPosition(windowIndex) */
    public void a(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    /** setPlayWhenReady */
    public void a(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (e_2.a_2 listener : new ArrayList<>(listeners)) {
                listener.a(playWhenReady, playbackState);
            }
        }
    }

    /** seekToDefaultPosition() of the current window: nothing to move, no position is kept */
    public void c() {
    }

    /** sendMessages: no renderers take messages */
    public void a(e_2.c... messages) {
    }

    /** release */
    public void d() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    public MediaSource getMediaSource() {
        return mediaSource;
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isReleased() {
        return released;
    }
}
