// Stand-in for ExoPlayer's AdaptiveTrackSelection (obfuscated name a_2) and its Factory (a_3).
package com.google.android.exoplayer2.h;

import com.google.android.exoplayer2.i.j;

public class a_2 {

    public static class a_3 implements f.a_2 {

        public a_3(j bandwidthMeter) {
        }
    }
}
