// Stand-in for the Unity Ads SDK's IUnityAdsShowListener (an ad service, not served by the
// registry). The stand-in UnityAds.show always calls onUnityAdsShowFailure with NOT_READY.
package com.unity3d.ads;

public interface IUnityAdsShowListener {
    void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message);

    void onUnityAdsShowStart(String placementId);

    void onUnityAdsShowClick(String placementId);

    void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state);
}
