/*
 * Counts down whole seconds on the main looper, reporting each remaining second to the listener
 * given to setListener and calling onFinished once zero is reached.
 */
package app.backend

import android.os.Handler
import android.os.Looper
import com.evlavex.app.App

class CountdownTicker {
    private val context = App.currentApplication

    interface TickListener {
        fun onTick(secondsLeft: Int){}

        fun onFinished()
    }

    fun post(runnableCode: Runnable) {
        Handler(context.mainLooper)
            .post(runnableCode)
    }

    private var handler: Handler? = null
    private var listener: TickListener? = null
    fun startCountdown(seconds: Int) {
        // A restart replaces the earlier run's ticks.
        cancel()
        handler = Handler(Looper.getMainLooper())
        // For seconds = 3, ticks of 2, 1 and 0 are queued at 1000, 2000 and 3000 ms; zero or
        // negative seconds queue nothing, so onFinished never fires.
        for (i in 1..seconds) {
            val secondsLeft = seconds - i
            handler?.postDelayed({
                post { notifyTick(secondsLeft) }
            }, (i * 1000).toLong())
        }
    }

    private fun notifyTick(secondsLeft: Int) {
        listener!!.onTick(secondsLeft)
        if (secondsLeft == 0) {
            listener!!.onFinished()
        }
    }

    fun cancel() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    fun setListener(l: TickListener): CountdownTicker {
        listener = l
        return this
    }
}
