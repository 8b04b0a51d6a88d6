// Stand-in for Google Mobile Ads' banner AdView (the ads SDK can't be had here): a plain
// FrameLayout for layouts; loadAd shows the banner at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        Log.d("AdView", "Banner ad loaded and shown.");
        setVisibility(VISIBLE);
    }
}
