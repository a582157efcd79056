/*
 * Stand-in for Facebook Audience Network's InterstitialAd: it never loads, so it never shows.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }

    /**
     * Holds nothing to release.
     */
    public void destroy() {
    }
}
