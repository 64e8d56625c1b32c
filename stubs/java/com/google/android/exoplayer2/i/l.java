// Stand-in for ExoPlayer's DefaultDataSourceFactory (obfuscated name l).
package com.google.android.exoplayer2.i;

import android.content.Context;

public class l implements f.a_2 {

    public l(Context context, String userAgent, j listener) {
    }
}
