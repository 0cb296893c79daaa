/*
 * Estimates trusted wall-clock time. A sync from NTP or from an HTTP Date header records the
 * server time together with elapsedRealtime at that moment, and later reads add the time elapsed
 * since that anchor. The pair is held in volatile fields and mirrored to default SharedPreferences
 * with the boot count, so it survives a process restart but is discarded after a reboot or 24
 * hours. getServerTime answers from the cache while it is under 30 minutes old and otherwise syncs
 * on a new thread. enqueueCallback folds concurrent requests into one background sync and hands
 * its result to every queued callback.
 */
package app.backend

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.provider.Settings
import androidx.preference.PreferenceManager
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ServerTimeSync {

    private val NTP_SERVERS = listOf(
        "time.google.com",
        "time.cloudflare.com",
        "pool.ntp.org",
        "time.windows.com",
        "time.apple.com"
    )
    private const val PREF_SERVER_TIME_MS = "ts_server_at_sync"
    private const val PREF_ANCHOR_ELAPSED_MS = "ts_anchor_elapsed"
    private const val PREF_LAST_SYNC_MS = "ts_last_sync"
    private const val PREF_LAST_KNOWN_SERVER_MS = "ts_last_known_server_time"
    private const val PREF_BOOT_COUNT = "ts_boot_count"
    private const val PREF_OFFSET_MS = "ts_offset_ms"

    /**
     * After 30 minutes a resync is due, yet cachedServerTime still serves the estimate for up to
     * MAX_AGE_MS (24 hours).
     */
    private const val SYNC_TTL_MS = 30 * 60 * 1000L
    private const val MAX_AGE_MS = 24 * 60 * 60 * 1000L

    private const val SYNC_TIMEOUT_FAST_MS = 1_200
    private const val SYNC_RETRIES_FAST = 1

    @Volatile private var serverTimeAtSync: Long = 0L
    @Volatile private var anchorElapsed: Long = 0L
    @Volatile private var syncing: Boolean = false
    private val pendingCallbacks = mutableListOf<(Long?) -> Unit>()
    private val lock = Any()

    private fun prefs(ctx: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * Returns -1 when the setting can't be read; callers treat -1 as unknown, never as a reboot.
     */
    fun getBootCount(context: Context): Int =
        runCatching { Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT, -1) }
            .getOrDefault(-1)

    fun needsResync(ctx: Context): Boolean {
        val now = SystemClock.elapsedRealtime()
        val ram = anchorElapsed
        if (ram > 0) {
            val d = now - ram
            // A negative difference means the anchor came from an earlier boot, because
            // elapsedRealtime restarts at boot.
            if (d !in 0..SYNC_TTL_MS) return true
        }
        val diskAnchor = prefs(ctx).getLong(PREF_ANCHOR_ELAPSED_MS, Long.MIN_VALUE)
        if (diskAnchor == Long.MIN_VALUE) return true
        val d = now - diskAnchor
        return d < 0 || d > SYNC_TTL_MS
    }

    fun cachedServerTime(ctx: Context): Long? {
        val now = SystemClock.elapsedRealtime()

        val ramServer = serverTimeAtSync
        val ramAnchor = anchorElapsed
        // Example: server 1_000_000, anchor 5_000 and now 65_000 give 1_060_000.
        if (ramServer > 0 && ramAnchor > 0) {
            val d = now - ramAnchor
            if (d in 0..MAX_AGE_MS) return ramServer + d
        }

        val p = prefs(ctx)
        val server = p.getLong(PREF_SERVER_TIME_MS, Long.MIN_VALUE)
        val anchor = p.getLong(PREF_ANCHOR_ELAPSED_MS, Long.MIN_VALUE)
        val savedBoot = p.getInt(PREF_BOOT_COUNT, -1)
        val currentBoot = getBootCount(ctx)

        if (server == Long.MIN_VALUE || anchor == Long.MIN_VALUE) return null

        // A reboot counts only when both boot counts are known and they differ.
        val rebooted = (currentBoot != -1 && savedBoot != -1 && currentBoot != savedBoot)
        if (rebooted || now < anchor) {
            clearCachedTime(ctx)
            return null
        }

        val d = now - anchor
        if (d < 0 || d > MAX_AGE_MS) {
            clearCachedTime(ctx)
            return null
        }

        // Restores the in-memory pair, so the next call skips the preferences read.
        serverTimeAtSync = server
        anchorElapsed = anchor
        return server + d
    }

    fun clearCachedTime(ctx: Context) {
        serverTimeAtSync = 0L
        anchorElapsed = 0L
        val e = prefs(ctx).edit()
        listOf(PREF_SERVER_TIME_MS, PREF_ANCHOR_ELAPSED_MS, PREF_BOOT_COUNT, PREF_OFFSET_MS).forEach { k ->
            e.remove(k)
        }
        e.apply()
    }

    fun syncWithRetries(ctx: Context, maxAttempts: Int = 3, timeoutMs: Int = 2000): Boolean {
        repeat(maxAttempts) {
            // Each round tries every server twice with a 2 s timeout; after all rounds fail it
            // falls back to the HTTP Date header.
            if (syncFromNtp(ctx, timeoutMs, retriesPerServer = 2)) return true
        }
        return syncFromHttpDate(ctx)
    }

    fun syncFromNtp(ctx: Context, timeoutMs: Int = SYNC_TIMEOUT_FAST_MS, retriesPerServer: Int = SYNC_RETRIES_FAST): Boolean {
        val client = NtpClient()
        val samples = mutableListOf<NtpClient.Result>()
        outer@ for (server in NTP_SERVERS) {
            repeat(retriesPerServer) {
                val s = runCatching { client.query(server, timeoutMs) }.getOrNull()
                if (s != null) {
                    samples += s
                    // A round trip of 300 ms or less is taken as good enough, and all further
                    // querying stops.
                    if (s.roundTripMs <= 300L) break@outer
                }
            }
        }
        if (samples.isEmpty()) return false
        // Median by round trip when there are enough samples, otherwise the fastest one.
        val best = if (samples.size >= 3) {
            // With 4 samples the sorted list is indexed at 2, the upper of the two middle values.
            samples.sortedWith(compareBy { it.roundTripMs })[samples.size / 2]
        } else {
            samples.minBy { it.roundTripMs }
        }
        saveSync(ctx, best.unixTimeMs)
        return true
    }

    fun syncFromHttpDate(ctx: Context): Boolean {
        for (url in listOf("https://www.google.com", "https://1.1.1.1")) {
            runCatching {
                val conn = URL(url).openConnection() as HttpURLConnection
                // A HEAD request with no redirects, since only the Date header of the first
                // response is used.
                conn.requestMethod = "HEAD"
                conn.connectTimeout = 1500
                conn.readTimeout = 1500
                conn.instanceFollowRedirects = false
                conn.connect()
                val dateHeader = conn.getHeaderField("Date")
                conn.disconnect()
                // This return leaves the whole function from inside the lambda; an exception
                // instead moves on to the next URL.
                if (!dateHeader.isNullOrBlank() && parseHttpDate(ctx, dateHeader)) return true
            }
        }
        return false
    }

    fun parseHttpDate(ctx: Context, rfc1123: String): Boolean {
        runCatching {
            // A fresh formatter per call, since SimpleDateFormat keeps parse state and this is
            // reached from the interceptor and from sync threads.
            val fmt = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
            fmt.timeZone = TimeZone.getTimeZone("GMT")
            val millis = fmt.parse(rfc1123)?.time ?: return false
            saveSync(ctx, millis)
            return true
        }
        return false
    }

    private fun saveSync(ctx: Context, serverTimeMs: Long) {
        val now = SystemClock.elapsedRealtime()
        serverTimeAtSync = serverTimeMs
        anchorElapsed = now
        val boot = getBootCount(ctx)
        prefs(ctx).edit().apply {
            putLong(PREF_SERVER_TIME_MS, serverTimeMs)
            putLong(PREF_ANCHOR_ELAPSED_MS, now)
            putLong(PREF_LAST_SYNC_MS, System.currentTimeMillis())
            putInt(PREF_BOOT_COUNT, boot)
            // Keeps the highest server time ever seen, which reportServerTime uses as a floor when
            // no cached time exists.
            val prev = prefs(ctx).getLong(PREF_LAST_KNOWN_SERVER_MS, 0L)
            if (serverTimeMs > prev) putLong(PREF_LAST_KNOWN_SERVER_MS, serverTimeMs)
            apply()
        }
    }

    fun getServerTime(ctx: Context, onReady: (Long?) -> Unit) {
        cachedServerTime(ctx)?.let { cached ->
            if (!needsResync(ctx)) { onReady(cached); return }
        }
        // onReady runs on this background thread, not on the caller's thread.
        Thread { reportServerTime(ctx, onReady) }.start()
    }

    private fun reportServerTime(ctx: Context, onReady: (Long?) -> Unit) {
        runCatching { syncWithRetries(ctx) }
        val time = cachedServerTime(ctx) ?: run {
            val p = prefs(ctx)
            val last = p.getLong(PREF_LAST_KNOWN_SERVER_MS, 0L)
            val local = System.currentTimeMillis()
            // Falls back to the local clock, but never to a value earlier than the last known
            // server time.
            if (local >= last) local else last
        }
        onReady(time)
    }

    fun enqueueCallback(ctx: Context, onReady: ((Long?) -> Unit)? = null) {
        synchronized(lock) {
            onReady?.let(pendingCallbacks::add)
            // Only the first caller since the last sync finished starts a thread; later callers
            // only queue their callback.
            if (syncing) return
            syncing = true
        }
        Thread { runSyncAndNotify(ctx) }.start()
    }

    private fun runSyncAndNotify(ctx: Context) {
        runCatching {
            // A single fast round: one try per NTP server with a 1.2 s timeout, then the HTTP Date
            // fallback.
            if (!syncFromNtp(ctx)) syncFromHttpDate(ctx)
        }
        val cached = cachedServerTime(ctx)
        val callbacks: List<(Long?) -> Unit>
        // Clearing the flag and draining the queue under one lock means a callback added meanwhile
        // is either in this batch or starts a new sync.
        synchronized(lock) {
            syncing = false
            callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
        }
        // Each callback is isolated from failures in the others, and any of them may receive null.
        callbacks.forEach { cb -> runCatching { cb(cached) } }
    }
}
