/*
 * Runnable that writes the current time as "HH.mm | zone id" into the activity's clock view, then
 * reposts itself on the activity's handler. It uses the activity's serverTime when that is set and
 * the device wall clock otherwise.
 */
package com.evlavex.app

import android.os.SystemClock
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class ClockUpdater(
    private val activity: MainActivity,
    private val useNetworkTime: Boolean,
) : Runnable {
    override fun run() {

        val timeZone = TimeZone.getDefault()
        val formatter =
            SimpleDateFormat("HH.mm", Locale.getDefault()).apply {
                this.timeZone = timeZone
            }

        val serverTime = activity.serverTime
        // The server time is advanced by the monotonic time elapsed since clockStartMs; for
        // example, serverTime 1,000,000 with 5,000 ms elapsed gives 1,005,000, unaffected by
        // changes to the device clock.
        val currentTime =
            if (serverTime != null)
                serverTime +
                        (SystemClock.elapsedRealtime() - activity.clockStartMs)
            else
                System.currentTimeMillis()

        // The " (device)" suffix depends only on useNetworkTime, not on whether serverTime was
        // null.
        activity.clockView.text =
            "${formatter.format(Date(currentTime))} | ${timeZone.id}" +
                    if (useNetworkTime) "" else " (device)"

        // Reschedules itself every second until removed from the activity's handler.
        activity.handler.postDelayed(this, 1000)
    }
}
