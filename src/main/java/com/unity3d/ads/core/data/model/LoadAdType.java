/*
 * Lists two ad load kinds and exposes them as a Kotlin EnumEntries list built once from values().
 */
package com.unity3d.ads.core.data.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LoadAdType {
    FULLSCREEN,
    REWARDED_OFFERS;

    private static final EnumEntries<LoadAdType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<LoadAdType> getEntries() {
        return $ENTRIES;
    }
}
