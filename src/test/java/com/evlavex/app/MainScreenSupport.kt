package com.evlavex.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backend.ServerTimeSync
import app.model.AppConfig
import com.evlavex.app.utils.ConfigUtils
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stub.StubServer
import java.time.Duration

/** Runs the main looper a little: posted work, layout passes, the data binding frame. */
fun settle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Starts the launcher on a cold start (nothing loaded) and waits until it has opened the next screen. */
fun startSplash(): SplashActivity {
    AppConfig.instance = AppConfig()
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    idleUntil { splash.isFinishing }
    return splash
}

/**
 * Starts MainActivity after the splash, against the stand-in backend, with items whose
 * premium text is "true" premium and a cached server time, and waits until ready holds (by
 * default: the first playlist load has filled the category list).
 */
fun startMainScreen(
    server: StubServer,
    ready: (MainActivity) -> Boolean = { it.binding.featuredList.adapter != null },
): MainActivity {
    ConfigUtils.putBooleanValue("cache_premium_flag", true)
    ServerTimeSync.parseHttpDate(App.appContext, "Wed, 16 Dec 2026 10:00:00 GMT")
    shadowOf(startSplash()).nextStartedActivity // the MainActivity built below
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    settle()
    idleUntil { ready(activity) }
    settle()
    return activity
}

/** Clicks the item at position (or the view of it that pick chooses). */
fun RecyclerView.clickItem(position: Int, pick: (View) -> View = { it }) {
    settle()
    pick(findViewHolderForAdapterPosition(position)!!.itemView).performClick()
    settle()
}

/** The text each item shows in the view that text picks (by default the item view itself). */
fun RecyclerView.itemTexts(text: (RecyclerView.ViewHolder) -> View = { it.itemView }): List<String> {
    settle()
    return (0 until adapter!!.itemCount).map {
        (text(findViewHolderForAdapterPosition(it)!!) as TextView).text.toString()
    }
}

/** The first view of this type in this view's tree. */
fun <T : View> View.find(type: Class<T>): T? = when {
    type.isInstance(this) -> type.cast(this)
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
    else -> null
}
