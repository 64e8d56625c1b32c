// Stand-in for Glide (obfuscated name e_2) and its request chain: with(context).load(url)
// .thumbnail(f).crossFade().diskCacheStrategy(s).into(imageView). Hands the work on to the real
// com.nostra13.universalimageloader ImageLoader.
package com.b.a;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.d.b.b_2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class e_2 {
    private final Context context;
    private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true);
    private String url;

    private e_2(Context context) {
        this.context = context;
    }

    /** with */
    public static e_2 a(Context context) {
        return new e_2(context);
    }

    /** load */
    public e_2 a(String url) {
        this.url = url;
        return this;
    }

    /** thumbnail: the loader shows the full image only */
    public e_2 a(float sizeMultiplier) {
        return this;
    }

    /** crossFade */
    public e_2 c() {
        options.displayer(new FadeInBitmapDisplayer(300));
        return this;
    }

    /** diskCacheStrategy */
    public e_2 a(b_2 strategy) {
        options.cacheOnDisk(strategy == b_2.ALL);
        return this;
    }

    /** into */
    public void a(ImageView imageView) {
        // Glide needs no set-up; the loader does.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
