/*
 * Builds ads for one context. It makes an adaptive anchored banner and an interstitial from one
 * network, each loaded with a default request before it is returned, and a fixed 50-dp-high banner
 * from a second network. Ad unit IDs come from string resources.
 */
package status.saver.storysaver.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import status.saver.storysaver.R;

public class AdsHelper
{

    private final Context context;

    public AdsHelper( Context context)
    {
        this.context = context;
    }

    private AdRequest createAdRequest()
    {
        return new AdRequest.Builder().build();
    }

    /**
     * The width in dp is pixels divided by density; for example, 1080 px at density 3.0 gives 360
     * dp, which the anchored adaptive size uses for the current orientation.
     */
    private com.google.android.gms.ads.AdSize createAdSize()
    {
        //Determine the screen width (less decorations) to use for the ad width.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (windowManager != null) {
            display = windowManager.getDefaultDisplay();
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (display != null) {
            display.getMetrics(outMetrics);
        }
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        // Get adaptive ad size and return for setting on the ad view.

        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    public AdView createBannerAd()
    {
        AdView adView = new AdView(context);
        adView.setAdUnitId( context.getString(R.string.bannerAdID));
        adView.setAdSize( createAdSize());
        // Loading starts before the caller receives the view, so any listener is attached after
        // the request has begun.
        adView.loadAd(createAdRequest());
        return adView;
    }

    public com.facebook.ads.AdView createAdView()
    {
        com.facebook.ads.AdView adView = new com.facebook.ads.AdView( context, context.getString(R.string.FbBannerID), AdSize.BANNER_HEIGHT_50);
        // This load call runs before the view is returned, so callers receive a banner that is
        // already loading.
        adView.loadAd();
        return adView;
    }

    public InterstitialAd createInterstitialAd()
    {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitialAdID));
        interstitialAd.loadAd(createAdRequest());
        return interstitialAd;
    }
}
