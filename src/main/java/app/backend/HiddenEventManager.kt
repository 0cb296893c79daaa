/*
 * Keeps a process-wide set of keys that mark events as hidden, loaded once from AppPreferences and
 * written back on each hide. hideEvent builds "id:", "drm:" and "name:" keys from a channel and
 * the given id and name, and adds them to the set. It then removes matching channels from the
 * given section and from every config category whose name starts with "event". isHidden treats a
 * channel as hidden when any one of its keys is in the set.
 */
package app.backend

import android.util.Log
import app.model.AppConfig
import app.model.ChannelConfig
import app.model.ContentSection
import java.util.Collections
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object HiddenEventManager {

    private const val TAG = "HiddenEventManager"
    /**
     * Backed by a ConcurrentHashMap, so adds and lookups from different threads need no lock.
     */
    private val hiddenKeys: MutableSet<String> = Collections.newSetFromMap(ConcurrentHashMap())
    @Volatile
    private var hiding = false

    init {
        // A failure while reading preferences is swallowed and leaves the set empty.
        runCatching {
            hiddenKeys.addAll(AppPreferences().hiddenEventKeys)
            Log.d(TAG, "Loaded ${hiddenKeys.size} hidden event keys from preferences")
        }
    }

    fun clearHiding() {
        hiding = false
    }

    fun isHiding(): Boolean = hiding

    fun hideEvent(channel: ChannelConfig?, eventSection: ContentSection?, itemId: String?, name: String?) {
        val keys = mutableListOf<String>().apply {
            channel?.let { addAll(keysForChannel(it)) }
            // The drm id is passed as null, so this call adds only id and name keys; itemId " 42 "
            // and name "Final" give "id:42" and "name:final".
            addAll(HiddenEventManager.buildKeys(itemId, null, name))
        }
        // distinct drops keys that the channel and the explicit arguments share.
        val normalized = keys.distinct().filter { it.isNotBlank() }
        if (normalized.isEmpty()) {
            Log.w(TAG, "Cannot hide event: no identifiable keys available")
            return
        }
        Log.i(TAG, "Hiding event keys: $normalized")
        hiddenKeys.addAll(normalized)
        hiding = true
        // The whole set is persisted; a failure here is ignored, so hiding still holds for this
        // process.
        runCatching { AppPreferences().hiddenEventKeys = hiddenKeys }
        eventSection?.channels?.removeAll { isHidden(it) }
        filterHiddenEvents(AppConfig.instance.categories)
    }

    fun isHidden(channel: ChannelConfig?): Boolean {
        if (channel == null) return false
        val keys = keysForChannel(channel)
        if (keys.isEmpty()) return false
        return keys.any { hiddenKeys.contains(it) }
    }

    fun filterHiddenEvents(sections: List<ContentSection>?) {
        // With no hidden keys nothing can match, so no section is scanned.
        if (sections.isNullOrEmpty() || hiddenKeys.isEmpty()) return
        val eventSections = sections.filter { section ->
            section.name?.trim()?.startsWith("event", ignoreCase = true) == true
        }
        eventSections.forEach { section ->
            section.channels?.removeAll { isHidden(it) }
        }
    }

    private fun buildKeys(itemId: String?, drmId: String?, name: String?): List<String> {
        val keys = mutableListOf<String>()
        itemId?.trim()?.takeIf { it.isNotBlank() }?.let { keys += "id:$it" }
        drmId?.trim()?.takeIf { it.isNotBlank() }?.let { keys += "drm:$it" }
        // Lowercased with Locale.ROOT, so names match regardless of case and of the device locale.
        name?.trim()?.takeIf { it.isNotBlank() }?.lowercase(Locale.ROOT)?.let { keys += "name:$it" }
        return keys
    }

    private fun keysForChannel(channel: ChannelConfig): List<String> {
        return buildKeys(channel.itemId, channel.drmId, channel.name)
    }
}
