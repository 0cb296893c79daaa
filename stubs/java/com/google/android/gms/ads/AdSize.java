// Stand-in for Google Mobile Ads' AdSize (an ad service, not served by the registry).
// Only the standard banner size; no banner is ever shown, so the size is not read.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    public AdSize(int width, int height) {
    }
}
