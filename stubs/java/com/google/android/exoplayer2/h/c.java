// Stand-in for ExoPlayer's DefaultTrackSelector (obfuscated name c).
package com.google.android.exoplayer2.h;

import android.os.Handler;

public class c extends h {

    public c(Handler eventHandler, f.a_2 adaptiveTrackSelectionFactory) {
    }
}
