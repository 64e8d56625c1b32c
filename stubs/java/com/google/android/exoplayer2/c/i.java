// Stand-in for ExoPlayer's ExtractorsFactory (obfuscated name i).
package com.google.android.exoplayer2.c;

public interface i {
}
