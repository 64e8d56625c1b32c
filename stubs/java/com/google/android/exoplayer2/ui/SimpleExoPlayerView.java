// Stand-in for ExoPlayer's SimpleExoPlayerView: a FrameLayout showing a play/pause Button that
// sets the player's play flag; its label follows the flag.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.d_2;
import com.google.android.exoplayer2.e_2;
import com.google.android.exoplayer2.o;
import com.google.android.exoplayer2.p;

public class SimpleExoPlayerView extends FrameLayout {
    private final Button playPauseButton;
    private o player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new Button(context);
        playPauseButton.setText("Play");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    player.a(!player.getPlayWhenReady());
                }
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }

    public void setPlayer(o player) {
        this.player = player;
        playPauseButton.setText(player.getPlayWhenReady() ? "Pause" : "Play");
        player.a(new e_2.a_2() {
            @Override
            public void a(boolean isLoading) {
            }

            @Override
            public void a(p timeline, Object manifest) {
            }

            @Override
            public void a(boolean playWhenReady, int playbackState) {
                playPauseButton.setText(playWhenReady ? "Pause" : "Play");
            }

            @Override
            public void a(d_2 error) {
            }

            @Override
            public void a() {
            }
        });
    }
}
