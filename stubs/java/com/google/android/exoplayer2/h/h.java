// Stand-in for ExoPlayer's TrackSelector (obfuscated name h).
package com.google.android.exoplayer2.h;

public abstract class h {
}
