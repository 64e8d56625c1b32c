// Stand-in for the ExoPlayer type (obfuscated name b) whose listener a_2 hears a media source's
// load errors.
package com.google.android.exoplayer2.f;

import java.io.IOException;

public class b {

    public interface a_2 {
        /** onLoadError */
        void a(IOException error);
    }
}
