/*
 * Static view-binding helpers that load images through Glide, toggle visibility from string values
 * and run a start-time countdown. setCountdown cancels any earlier timer, parses the input with
 * TimeParser, tags both text views with one CountdownTimer and runs it. The timer then reposts
 * itself on a shared main-thread handler until five minutes before the start, then shows the live
 * state and stops. A timer acts only while both views still carry it under R.id.countdown_timer,
 * so rebinding or cancelCountdowns retires it.
 */
package app.ui.binding

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.backend.ServerTimeSync
import app.model.ContentSection
import app.web.TimeParser
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evlavex.app.R
import com.evlavex.app.utils.ConfigUtils
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ViewBindings {
    /**
     * Every timer shares this handler, so removeCallbacks here can cancel a timer posted from any
     * earlier binding.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * The views are held weakly; once either has been collected, run returns without reposting,
     * which ends the loop.
     */
    class CountdownTimer(
        private val targetDate: String,
        private val targetTime: Long,
        private val countdownViewRef: WeakReference<TextView>,
        private val dateViewRef: WeakReference<TextView>
    ) : Runnable {
        @Volatile private var cancelled = false
        fun setCancelled(value: Boolean) { cancelled = value }
        override fun run() {
            if (cancelled) return
            val countdownTv = countdownViewRef.get() ?: return
            val dateTv = dateViewRef.get() ?: return
            // CountdownTimer does not override equals, so this != is an identity check like the
            // === used below. A view rebound to another timer turns this run into a no-op.
            if (countdownTv.getTag(R.id.countdown_timer) != this || dateTv.getTag(R.id.countdown_timer) != this) return
            val context = countdownTv.context ?: return
            val cachedServer = ServerTimeSync.cachedServerTime(context)
            val now: Long
            if (cachedServer != null) {
                now = cachedServer
            } else {
                // Re-run on the main thread once the server time is known, if still bound
                ServerTimeSync.enqueueCallback(context) { _ ->
                    mainHandler.post {
                        if (!cancelled && countdownTv.getTag(R.id.countdown_timer) === this && dateTv.getTag(R.id.countdown_timer) === this) this.run()
                    }
                }
                // Until the server time arrives, this tick uses the device clock, and the queued
                // callback repeats the tick once server time is known.
                now = System.currentTimeMillis()
            }
            // Checks the binding again before any view is written, because the checks above ran
            // before the server-time lookup.
            if (cancelled || countdownTv.getTag(R.id.countdown_timer) !== this || dateTv.getTag(R.id.countdown_timer) !== this) return
            val diff = targetTime - now
            // The event counts as live from 300 000 ms (five minutes) before targetTime. A diff of
            // 400 000 shows Upcoming, and a diff of 300 000 shows Live Now.
            if (diff > 300_000) {
                countdownTv.text = "Upcoming"
                countdownTv.setTextColor(android.graphics.Color.GRAY)
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                sdf.timeZone = TimeZone.getDefault()
                val startTimeFormatted = sdf.format(java.util.Date(targetTime))
                dateTv.text = startTimeFormatted
                val timeUntilLive = diff - 300_000
                // Tick more often as the live time approaches
                val nextDelayMs = when {
                    // Ticks speed up near the threshold. A timeUntilLive of 8 000 ms repeats every
                    // second, and 45 000 ms repeats every 5 s.
                    timeUntilLive <= 10_000 -> 1000L
                    timeUntilLive <= 60_000 -> 5000L
                    else -> {
                        // Here timeUntilLive exceeds 60 000, so diff - 299 500 exceeds 60 500 and
                        // the delay comes out as 15 000. For example, a diff of 400 000 gives
                        // min(100 500, 15 000) = 15 000.
                        val immediate = minOf(diff - 299_500, 15_000L)
                        immediate.coerceAtLeast(1000L)
                    }
                }
                // Removing first keeps a single pending post of this timer when run is also
                // reached through the server-time callback.
                mainHandler.removeCallbacks(this)
                mainHandler.postDelayed(this, nextDelayMs)
            } else {
                countdownTv.text = "Live Now"
                countdownTv.setTextColor(android.graphics.Color.RED)
                dateTv.text = "In Progress"
                // Nothing is posted again once the event is live, so the views keep this state
                // until they are rebound.
                mainHandler.removeCallbacks(this)
            }
            countdownTv.visibility = View.VISIBLE
            dateTv.visibility = View.VISIBLE
        }
    }

    /**
     * Each view is handled on its own because the two tags may hold different timers if only one
     * view was rebound.
     */
    @JvmStatic
    fun cancelCountdowns(countdownTv: View?, dateTv: View?) {
        (countdownTv?.getTag(R.id.countdown_timer) as? CountdownTimer)?.let { t ->
            t.setCancelled(true)
            mainHandler.removeCallbacks(t)
            countdownTv.setTag(R.id.countdown_timer, null)
        }
        (dateTv?.getTag(R.id.countdown_timer) as? CountdownTimer)?.let { t ->
            t.setCancelled(true)
            mainHandler.removeCallbacks(t)
            dateTv.setTag(R.id.countdown_timer, null)
        }
    }

    @JvmStatic
    fun loadImage(view: ImageView, url: String?) {
        // Clearing cancels any earlier Glide request for this view, so an older image cannot
        // arrive after the new one.
        Glide.with(view.context).clear(view)
        view.setImageResource(R.drawable.default_poster)
        if (url.isNullOrEmpty()) {
            view.setImageResource(R.drawable.default_thumbnail)
        } else {
            Glide.with(view.context).load(url)
                .placeholder(R.drawable.default_poster)
                .error(R.drawable.default_thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(view)
        }
    }

    @JvmStatic
    fun loadThumbnails(container: LinearLayout, input: String?) {
        container.removeAllViews()
        // A null input leaves the container empty, and only the first two comma-separated entries
        // are used. For example, "a.jpg, b.jpg,c.jpg" builds two views for a.jpg and b.jpg.
        val urls = (input ?: return).split(",").take(2)
        val context = container.context
        // A zero width with weight 1 splits the row equally between the images.
        val baseParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
        urls.forEachIndexed { index, raw ->
            val url = raw.trim()
            val params = LinearLayout.LayoutParams(baseParams).apply {
                // A 4 dp gap follows every image except the last.
                marginEnd = if (index < urls.lastIndex) Installer.dpToPx(4, context) else 0
            }
            ImageView(context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                adjustViewBounds = true
                layoutParams = params
                Glide.with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.default_poster)
                    .error(R.drawable.default_landscape)
                    .into(this)
            }.also { container.addView(it) }
        }
    }

    @JvmStatic
    fun setCategoryTextColor(textView: TextView, category: ContentSection, selectedCategory: ContentSection?) {
        val selectedName = selectedCategory?.name
        // The match is by name, so a different instance with the same name is still highlighted.
        textView.setTextColor(if (selectedName != null && category.name == selectedName) android.graphics.Color.YELLOW else android.graphics.Color.WHITE)
    }

    @JvmStatic
    fun setCountdown(textView: TextView, input: String?, dateView: TextView) {
        // Cancelling first stops a reused view from ticking for its previous input.
        cancelCountdowns(textView, dateView)
        if (input.isNullOrEmpty()) {
            textView.visibility = View.GONE
            dateView.visibility = View.GONE
            textView.text = ""
            dateView.text = ""
            return
        }
        textView.text = ""
        dateView.text = ""
        val targetTimeMillis = TimeParser.parse(input)
        // Input that TimeParser cannot parse is shown as-is under an Upcoming label, and no timer
        // is started.
        if (targetTimeMillis == null) {
            textView.text = "Upcoming"
            textView.setTextColor(android.graphics.Color.GRAY)
            dateView.text = input
            textView.visibility = View.VISIBLE
            dateView.visibility = View.VISIBLE
            return
        }
        val timer = CountdownTimer(input, targetTimeMillis, WeakReference(textView), WeakReference(dateView))
        // Both views hold the same instance, and run acts only while both tags still point to it.
        textView.setTag(R.id.countdown_timer, timer)
        dateView.setTag(R.id.countdown_timer, timer)
        // The first tick runs synchronously during binding, and later ticks come from mainHandler.
        timer.run()
    }

    @JvmStatic
    fun setVisibleIfNotEmpty(view: View, value: String?) {
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun setStartTime(textView: TextView, input: String?) {
        if (input.isNullOrEmpty()) {
            textView.visibility = View.GONE
            textView.text = ""
            return
        }
        val context = textView.context
        try {
            val targetTimeMillis = TimeParser.parse(input)
            if (targetTimeMillis == null) {
                textView.text = input
                textView.visibility = View.VISIBLE
                return
            }
            val cachedServer = ServerTimeSync.cachedServerTime(context)
            val now = cachedServer ?: run {
                ServerTimeSync.enqueueCallback(context)
                System.currentTimeMillis()
            }
            // This uses the same five-minute threshold as CountdownTimer. A start at 12:00 shows
            // the formatted time until 11:55, then In Progress.
            if (now < targetTimeMillis - 300_000) {
                val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                sdf.timeZone = TimeZone.getDefault()
                textView.text = sdf.format(java.util.Date(targetTimeMillis))
            } else {
                textView.text = "In Progress"
            }
            textView.visibility = View.VISIBLE
        } catch (_: Exception) {
            // Any exception from parsing or formatting falls back to showing the raw input.
            textView.text = input
            textView.visibility = View.VISIBLE
        }
    }

    @JvmStatic
    fun showIfConfigValueMatches(view: View, value: String?) {
        // The view is visible only when value equals the toString() of the cached premium flag,
        // and a null or empty value hides it.
        view.visibility = if (!value.isNullOrEmpty() && value == ConfigUtils.isCachedPremiumFlag().toString()) View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun showIfConfigValueMatchesAlt(view: View, value: String?) {
        // This gives the same result as showIfConfigValueMatches, written as the negated
        // condition.
        view.visibility = if (value.isNullOrEmpty() || value != ConfigUtils.isCachedPremiumFlag().toString()) View.GONE else View.VISIBLE
    }

    @JvmStatic
    fun showIfTrue(view: View, value: String?) {
        // The match is exact and case-sensitive, so "True" or " true" hides the view.
        view.visibility = if (!value.isNullOrEmpty() && value == "true") View.VISIBLE else View.GONE
    }

    @JvmStatic
    fun hideIfTrue(view: View, value: String?) {
        // This is the inverse of showIfTrue: a null or empty value, or anything other than "true",
        // leaves the view visible.
        view.visibility = if (!value.isNullOrEmpty() && value == "true") View.GONE else View.VISIBLE
    }
}
