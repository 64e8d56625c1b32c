// Stand-in for ExoPlayer's TrackSelection (obfuscated name f) and its Factory (a_2).
package com.google.android.exoplayer2.h;

public interface f {

    interface a_2 {
    }
}
