// Stand-in for Universal Image Loader's ImageLoadingListener (obfuscated name c); the loader's
// results reach it through com.c.a.b.d_2. Implementers override only what they need.
package com.c.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface c {
    /** onLoadingComplete */
    default void a(String imageUri, View view, Bitmap loadedImage) {
    }
}
