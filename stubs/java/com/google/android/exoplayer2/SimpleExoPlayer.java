// Stand-in for ExoPlayer's SimpleExoPlayer. It decodes nothing: it records the media source it is
// prepared with, the window it is sent to and the play flag, and reports to its listeners as a
// player does: once prepared, timeline changed and then ready (state 3) with the current play flag,
// posted on the main looper; a changed play flag at once with the current state.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    private static final int STATE_IDLE = 1, STATE_BUFFERING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ExoPlayer.EventListener> listeners = new ArrayList<>();
    private MediaSource mediaSource;
    private int windowIndex;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(ExoPlayer.EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        this.mediaSource = mediaSource;
        playbackState = STATE_BUFFERING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                    // A bare Timeline and null manifest, not the media source's own as in
                    // ExoPlayer.
                    listener.onTimelineChanged(new Timeline(), null);
                }
                playbackState = ExoPlayer.STATE_READY;
                for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
            }
        });
    }

    public void seekToDefaultPosition(int windowIndex) {
        this.windowIndex = windowIndex;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (ExoPlayer.EventListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    /** Nothing to move: no position is kept. */
    public void seekToDefaultPosition() {
    }

    /** No renderers take messages. */
    public void sendMessages(ExoPlayer.ExoPlayerMessage... messages) {
    }

    public void release() {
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
