// Stand-in for Glide's entry point: with(context) gives the RequestManager whose request chain
// hands the work on to the real com.nostra13.universalimageloader ImageLoader. The real Glide 3
// needs the support library's own FragmentActivity and Fragment, which the support stand-in
// (built on the framework's fragments) cannot give.
package com.bumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
