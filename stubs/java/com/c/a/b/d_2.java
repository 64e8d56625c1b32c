// Stand-in for Universal Image Loader's ImageLoader (obfuscated name d_2); hands the work on to the
// real com.nostra13.universalimageloader ImageLoader.
package com.c.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.a.c;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class d_2 {
    private static final d_2 instance = new d_2();

    /** getInstance */
    public static d_2 a() {
        return instance;
    }

    /** init */
    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.configuration);
    }

    /** displayImage */
    public void a(String uri, ImageView imageView, c_2 options, final c listener) {
        ImageLoader.getInstance().displayImage(uri, imageView, options.options,
                listener == null ? null : new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        listener.a(imageUri, view, loadedImage);
                    }
                });
    }
}
