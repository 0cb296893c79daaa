/*
 * When the device finishes booting and the launch-at-boot preference is on, this starts
 * MainActivity in a new task; every other broadcast is ignored.
 */
package com.evlavex.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.backend.AppPreferences

class LaunchAtBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A new AppPreferences is created for each broadcast received.
        val appPreferences = AppPreferences()
        if (intent.action == Intent.ACTION_BOOT_COMPLETED && appPreferences.isLaunchAtBoot) {
            val launchIntent = Intent(context, MainActivity::class.java).apply {
                // A receiver's context is not an activity, so starting an activity from it
                // requires NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(launchIntent)
        }
    }
}
