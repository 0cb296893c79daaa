// Stand-in for the Unity Ads SDK's BannerErrorInfo (an ad service, not served by the registry).
// The no-fill error that the stand-in BannerView reports.
package com.unity3d.services.banners;

public class BannerErrorInfo {
    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
