/*
 * Stand-in for Google Mobile Ads' AdRequest. No ad server is asked.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /**
     * The error code of a request that no ad filled.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Holds an ad's listener and, for each load, tells it that no ad came: on the main thread,
     * once the caller's loadAd has returned, so the listener set by then hears it.
     */
    static final class Loader {

        AdListener listener;

        void load() {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                    }
                }
            });
        }
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
