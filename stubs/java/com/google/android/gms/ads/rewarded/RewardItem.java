// Stand-in for Google Mobile Ads' RewardItem (an ad service, not served by the registry).
// The reward a rewarded ad grants; no stand-in ad grants one.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
