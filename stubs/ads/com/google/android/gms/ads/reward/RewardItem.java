// Stand-in for Google Mobile Ads' RewardItem (the ads SDK can't be had here): the reward handed to
// onRewarded when a rewarded video has been watched; the app reads nothing from it.
package com.google.android.gms.ads.reward;

public class RewardItem {
}
