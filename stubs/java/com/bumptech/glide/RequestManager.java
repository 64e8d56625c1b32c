// Stand-in for Glide's RequestManager: load(url) starts a request chain.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public DrawableRequestBuilder load(String url) {
        return new DrawableRequestBuilder(context, url);
    }
}
