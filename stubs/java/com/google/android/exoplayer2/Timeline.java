// Stand-in for ExoPlayer's Timeline: the stand-in player reports one when it
// is prepared; it carries nothing.
package com.google.android.exoplayer2;

public class Timeline {
}
