// Stand-in for ExoPlayer's DefaultBandwidthMeter (obfuscated name j).
package com.google.android.exoplayer2.i;

public class j {
}
