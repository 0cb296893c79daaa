// Stand-in for Google Mobile Ads' LoadAdError (an ad service, not served by the registry).
// The error every stand-in load reports: code AdRequest.ERROR_CODE_NO_FILL.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
