// Stand-in for the Unity Ads SDK's IUnityAdsInitializationListener (an ad service, not served by
// the registry). The stand-in UnityAds.initialize always calls onInitializationComplete.
package com.unity3d.ads;

public interface IUnityAdsInitializationListener {
    void onInitializationComplete();

    void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message);
}
