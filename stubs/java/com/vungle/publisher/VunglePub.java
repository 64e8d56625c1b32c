// Stand-in for the Vungle publisher SDK entry point: there is never an ad to play.
package com.vungle.publisher;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public void playAd(AdConfig config) {
    }
}
