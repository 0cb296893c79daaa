package com.evlavex.app

import D0.A_2
import Q0.h_2
import Q0.u_2
import Q0.w_2
import android.util.Log
import androidx.media3.ui.PlayerView
import androidx.media3.ui.b_2
import app.backend.SwipeSeekListener
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Keeps the activity's controller state in sync with the controller's visibility.
 */
class ControllerVisibilityHandler(
    private val playerView: PlayerView,
    private val activity: PlayerActivity
) : b_2.m_2 {

    override fun D(visibility: Int) {
        if (PlayerActivity.controllerDisabled) {
            playerView.F()
            activity.controllerVisible = false
            return
        }
        // While input is locked the controller is not shown; only the delayed hide runs
        if (activity.inputLocked) {
            activity.controllerVisible = false
            activity.scheduleControllerHide()
            return
        }
        activity.controllerVisible = visibility == 0
    }
}

/**
 * Forwards swipe and seek gestures on the player view to the activity.
 */
class PlayerGestureHandler(
    playerView: PlayerView,
    private val activity: PlayerActivity
) : SwipeSeekListener(playerView) {

    override fun onSwipeLeft() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleHorizontalSwipe(-1)
        }
    }

    override fun onSwipeRight() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleHorizontalSwipe(1)
        }
    }

    override fun onSwipeUp() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleVerticalSwipe(-1)
        }
    }

    override fun onSwipeDown() {
        if (!activity.swipeDisabled && !activity.inputLocked) {
            activity.handleVerticalSwipe(1)
        }
    }

    override fun onSeek(offset: Int, done: Boolean) {
        if (!activity.inputLocked) {
            activity.handleSeek(offset, done)
        }
    }

    override fun onSeekStart(offset: Int) {
        if (!activity.inputLocked) {
            activity.handleSeekStart(offset)
        }
    }

    override fun onSeekEnd(offset: Int) {
        if (!activity.inputLocked) {
            activity.handleSeekEnd(offset)
        }
    }
}

/**
 * Sets the User-Agent and the stream's extra headers on every request.
 */
class StreamHeadersInterceptor(
    private val userAgent: String,
    private val headers: Map<String, String>
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder().header("User-Agent", userAgent)
        for ((key, value) in headers) {
            // Blank entries and keys starting with "X-Stream-" are not sent
            if (key.isNotBlank() && value.isNotBlank() && !key.startsWith("X-Stream-", ignoreCase = true)) {
                builder.header(key, value)
            }
        }
        return chain.proceed(builder.build())
    }
}

/**
 * Logs the URL, header names and response code of player requests.
 */
class PlayerLoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Log.d("PLAYER", "Request URL: ${request.url}")
        Log.d("PLAYER", "Request Headers: ${request.headers.names()}")
        val response = chain.proceed(request)
        Log.d("PLAYER", "Response code: ${response.code}")
        Log.d("PLAYER", "Response Headers: ${response.headers.names()}")
        return response
    }
}

/**
 * Returns the same prepared media source for any media item.
 */
class SingleMediaSourceFactory(private val mediaSource: h_2) : w_2 {

    override fun a(mediaItem: A_2): u_2 = mediaSource
}
