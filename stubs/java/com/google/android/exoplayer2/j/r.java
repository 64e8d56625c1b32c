// Stand-in for ExoPlayer's Util (obfuscated name r).
package com.google.android.exoplayer2.j;

import android.content.Context;
import android.os.Build;

public class r {

    /** getUserAgent */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
