package com.soltadex.common.classes;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the full-screen (interstitial) advertisement.
 */
public class SoltadexAdManager {

    private static SoltadexAdManager instance;

    public static SoltadexAdManager getInstance() {
        if (instance == null) {
            instance = new SoltadexAdManager();
        }
        return instance;
    }

    /**
     * Loads an interstitial in the activity and shows it once it has loaded.
     */
    public void getOnLoadAdvertisement(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
