// Stand-in for the Unity Ads SDK's IUnityAdsLoadListener (an ad service, not served by the
// registry). The stand-in UnityAds.load always calls onUnityAdsFailedToLoad with NO_FILL.
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
