// Stand-in for ExoPlayer's ExoPlayerFactory (obfuscated name f_2).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.h.h;

public class f_2 {

    /** newSimpleInstance */
    public static o a(Context context, h trackSelector, j_2 loadControl) {
        return new o();
    }
}
