// Stand-in for the ad service's interstitial ad: a load makes it loaded, a show uses it up.
// No ad is fetched or drawn.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    /** The ad itself: a() tells whether one is loaded, b() shows it. */
    public final Ad a = new Ad();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        a.loaded = true;
    }

    /**
     * The listener is dropped, so no ad event fires, unlike the real SDK.
     */
    public void setAdListener(AdListener listener) {
    }

    public static final class Ad {

        private boolean loaded;

        public boolean a() {
            return loaded;
        }

        public void b() {
            loaded = false;
        }
    }
}
