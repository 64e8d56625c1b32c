// Stand-in for ExoPlayer's ExoPlaybackException (obfuscated name d_2).
package com.google.android.exoplayer2;

public class d_2 extends Exception {
}
