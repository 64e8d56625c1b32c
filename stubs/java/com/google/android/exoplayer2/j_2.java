// Stand-in for ExoPlayer's LoadControl (obfuscated name j_2).
package com.google.android.exoplayer2;

public interface j_2 {
}
