/*
 * Stand-in for Facebook Audience Network (audience-network-sdk), which is not served here. There
 * is no ad server behind it: banners are plain placeholders, interstitials never load.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
