/*
 * Stand-in for Google Mobile Ads' InterstitialAd: it never loads, so it never shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdRequest.Loader loader = new AdRequest.Loader();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        loader.listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // An unset ad unit id doesn't throw here, unlike Google Mobile Ads.
        loader.load();
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
