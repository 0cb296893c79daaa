// Stand-in for the Unity Ads SDK's UnityAds (an ad service, not served by the registry).
// Initialisation completes at once, every load fails with NO_FILL and every show fails with
// NOT_READY; listeners are called on the main looper and nothing reaches a network.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public enum UnityAdsInitializationError {
    }

    public enum UnityAdsLoadError {
        NO_FILL
    }

    public enum UnityAdsShowError {
        NOT_READY
    }

    public enum UnityAdsShowCompletionState {
    }

    private UnityAds() {
    }

    public static void initialize(Context context, String gameId,
            IUnityAdsInitializationListener initializationListener) {
        MAIN.post(initializationListener::onInitializationComplete);
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        MAIN.post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL,
                "No fill for placement " + placementId));
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener showListener) {
        MAIN.post(() -> showListener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY,
                "Placement " + placementId + " is not ready"));
    }
}
