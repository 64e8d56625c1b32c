// Stand-in for ExoPlayer's DataSource (obfuscated name f) and its Factory (a_2).
package com.google.android.exoplayer2.i;

public interface f {

    interface a_2 {
    }
}
