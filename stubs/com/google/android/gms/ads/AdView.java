/*
 * Stand-in for Google Mobile Ads' banner AdView: a view that never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private final AdRequest.Loader loader = new AdRequest.Loader();

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        loader.listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // An unset ad unit id or size doesn't throw here, unlike Google Mobile Ads.
        loader.load();
    }
}
