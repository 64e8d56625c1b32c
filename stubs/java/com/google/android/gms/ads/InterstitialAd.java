// Stand-in for Google Mobile Ads' InterstitialAd (obfuscated a = isLoaded, b = show): never fills.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** isLoaded */
    public boolean a() {
        return false;
    }

    /** show */
    public void b() {
    }
}
