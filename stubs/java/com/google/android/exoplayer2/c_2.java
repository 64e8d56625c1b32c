// Stand-in for ExoPlayer's DefaultLoadControl (obfuscated name c_2).
package com.google.android.exoplayer2;

public class c_2 implements j_2 {
}
