// Stand-in for Glide's DrawableRequestBuilder: thumbnail(f).crossFade().diskCacheStrategy(s)
// .into(imageView), handed on to the real com.nostra13.universalimageloader ImageLoader.
package com.bumptech.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class DrawableRequestBuilder {
    private final Context context;
    private final String url;
    private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true);

    DrawableRequestBuilder(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /** The loader shows the full image only. */
    public DrawableRequestBuilder thumbnail(float sizeMultiplier) {
        return this;
    }

    public DrawableRequestBuilder crossFade() {
        options.displayer(new FadeInBitmapDisplayer(300));
        return this;
    }

    public DrawableRequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        options.cacheOnDisk(strategy == DiskCacheStrategy.ALL);
        return this;
    }

    /**
     * This returns nothing, whereas Glide's into(ImageView) returns the Target it loads into.
     */
    public void into(ImageView imageView) {
        // Glide needs no set-up; the loader does.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        ImageLoader.getInstance().displayImage(url, imageView, options.build());
    }
}
