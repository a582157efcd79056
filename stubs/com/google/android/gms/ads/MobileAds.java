/*
 * Stand-in for Google Mobile Ads (play-services-ads), which is not served here. There is no ad
 * server behind it: every load fails, so the app's fallbacks run.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
