package com.evlavex.app

import android.app.Application
import android.os.Looper
import app.ads.AdMobCoordinator
import app.context.AppInitializer
import context.initialize
import org.robolectric.Shadows.shadowOf

/**
 * The tests' Application. App.onCreate ends in the signature check, which the stand-in native
 * library always refuses (App then locks down), so tests begin behind it: this sets
 * App.currentApplication and does what App.onCreate does after the check.
 */
class TestApp : Application() {
    override fun onCreate() {
        super.onCreate()
        App::class.java.getDeclaredField("currentApplication").apply { isAccessible = true }.set(null, this)
        AppInitializer.initialize(this)
        MyFirebaseMessagingService.ensureChannel()
        AdMobCoordinator.whenSdkReady(this)
        // The stand-in SDK completes on the main looper: run it now, so that a test that never runs
        // the looper leaves no initialisation pending for the tests after it.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
