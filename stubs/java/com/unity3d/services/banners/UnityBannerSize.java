// Stand-in for the Unity Ads SDK's UnityBannerSize (an ad service, not served by the registry).
// No banner is ever shown, so the size is not read.
package com.unity3d.services.banners;

public class UnityBannerSize {
    public UnityBannerSize(int width, int height) {
    }
}
