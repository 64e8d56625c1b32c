// Stand-in for Universal Image Loader's FadeInBitmapDisplayer (obfuscated name b); hands on to the
// real com.nostra13.universalimageloader displayer.
package com.c.a.b.c;

import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class b {

    /** animate */
    public static void a(View imageView, int durationMillis) {
        FadeInBitmapDisplayer.animate(imageView, durationMillis);
    }
}
