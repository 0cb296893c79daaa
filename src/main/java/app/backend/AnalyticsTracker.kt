/*
 * Sends Firebase Analytics screen_view and view_item events built from caller-supplied strings,
 * and drops a repeat of the same event key that arrives within a short window. Each method keeps
 * its own last key and elapsedRealtime stamp in the object's shared fields, so one method never
 * suppresses the other. The fields are plain vars with no synchronization.
 */
package app.backend

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsTracker {
    private var lastScreenKey: String? = null
    private var lastScreenTime: Long = 0L
    private var lastItemKey: String? = null
    private var lastItemTime: Long = 0L

    fun logScreenView(
        firebaseAnalytics: FirebaseAnalytics,
        screenName: String,
        screenClass: String,
        extras: Bundle? = null
    ) {
        val key = "$screenClass|$screenName"
        val now = android.os.SystemClock.elapsedRealtime()
        // A repeat of the same class and name within 1000 ms is dropped: calls at 5000 ms and 5800
        // ms log once, while a third call at 6900 ms logs again.
        if (lastScreenKey == key && now - lastScreenTime < 1000L) return
        lastScreenKey = key
        lastScreenTime = now

        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName.take(100))
            putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClass.take(100))
            extras?.let { putAll(it) }
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    fun logItemView(
        firebaseAnalytics: FirebaseAnalytics,
        itemId: String?,
        title: String?,
        contentType: String,
        itemCategory: String? = null
    ) {
        // Nothing is logged when both id and title are missing or blank. If only one is present,
        // the other falls back to contentType below.
        if (itemId.isNullOrBlank() && title.isNullOrBlank()) return
        val safeItemId = itemId?.trim().orEmpty()
        val safeTitle = title?.trim().orEmpty()
        val key = "$contentType|$safeItemId|$safeTitle"
        val now = android.os.SystemClock.elapsedRealtime()
        // The item window is 1500 ms and keys on the trimmed id and title, so values that differ
        // only in surrounding spaces count as the same item.
        if (lastItemKey == key && now - lastItemTime < 1500L) return
        lastItemKey = key
        lastItemTime = now

        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, safeItemId.ifBlank { contentType }.take(100))
            putString(FirebaseAnalytics.Param.ITEM_NAME, safeTitle.ifBlank { contentType }.take(100))
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.take(100))
            itemCategory?.trim()?.takeIf { it.isNotBlank() }?.let { category ->
                putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category.take(100))
            }
        }
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle)
    }
}
