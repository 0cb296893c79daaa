package com.evlavex.app

import app.ads.AdLoader

/**
 * Only requests a load; nothing is shown here.
 */
fun MainActivity.showAppOpenAdIfNeeded() {

    // Load again when nothing is stored yet or the stored one has expired
    if (AdLoader.loadedAppOpenAd(this) == null ||
        AdLoader.isExpired(this)
    ) {
        AdLoader.loadAppOpenAd(this)
    }
}
