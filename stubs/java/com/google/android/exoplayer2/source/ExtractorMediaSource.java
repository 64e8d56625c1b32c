// Stand-in for ExoPlayer's ExtractorMediaSource: records the media URI; loads nothing.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.c.i;
import com.google.android.exoplayer2.f.b;
import com.google.android.exoplayer2.i.f;

public class ExtractorMediaSource implements MediaSource {
    private final Uri uri;

    public ExtractorMediaSource(Uri uri, f.a_2 dataSourceFactory, i extractorsFactory,
                                Handler eventHandler, b.a_2 eventListener) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
