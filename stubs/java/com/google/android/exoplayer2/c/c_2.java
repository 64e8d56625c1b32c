// Stand-in for ExoPlayer's DefaultExtractorsFactory (obfuscated name c_2).
package com.google.android.exoplayer2.c;

public class c_2 implements i {
}
