// Stand-in for the ads SDK's interstitial load callback; the stand-in's load never calls it.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }
}
