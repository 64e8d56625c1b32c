package com.ralvano.app.utils;

import com.ralvano.app.MainActivity;

public class AppUtils {

    /**
     * At the start of an episode, shows the interstitial ad when one is loaded.
     */
    public static void onEpisodeStart() {
        // Nothing is shown when no ad has loaded yet. The ad is the one created in
        // MainActivity.onCreate.
        if (MainActivity.interstitialAd.isLoaded()) {
            MainActivity.interstitialAd.show();
        }
    }
}
