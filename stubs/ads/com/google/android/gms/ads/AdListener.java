// Stand-in for Google Mobile Ads' AdListener (the ads SDK can't be had here): told when an
// InterstitialAd has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
