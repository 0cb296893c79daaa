/*
 * Builds the real App by hand, attaches it to Robolectric's application context and calls
 * onCreate. A SecurityManager records and refuses System.exit during the test. The test checks
 * that the refused signature wipes the license key and session, switches to login mode, shows a
 * toast and later asks to exit with status 1. restore removes the SecurityManager and puts
 * Robolectric's application back into App's static currentApplication field for later tests.
 */
package com.evlavex.app

import android.app.Application
import android.content.Context
import app.backend.AppPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class SignatureLockdownTest {

    /**
     * A copy-on-write list is used because checkExit may run on a different thread from the
     * assertions.
     */
    private val exits = CopyOnWriteArrayList<Int>()

    @After
    fun restore() {
        System.setSecurityManager(null)
        App::class.java.getDeclaredField("currentApplication").apply { isAccessible = true }
            .set(null, RuntimeEnvironment.getApplication())
    }

    @Test
    fun refusedSignatureWipesActivationAndHaltsStart() {
        val prefs = AppPreferences().apply {
            setLicenseKey("KEY-123")
            authToken = "session"
            isLoginMode = false
        }
        val app = App()
        // attach is not public API. It is invoked by reflection to give the hand-built App its
        // base context.
        Application::class.java.getDeclaredMethod("attach", Context::class.java)
            .apply { isAccessible = true }.invoke(app, RuntimeEnvironment.getApplication())
        // The lockdown kills the process a second later; this test's JVM refuses the exit instead.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit refused in test")
            }
        })

        // The SecurityException thrown out of onCreate carries the lockdown reason as its message.
        val error = assertThrows(SecurityException::class.java) { app.onCreate() }

        assertEquals("Illegal Activity Detected: invalid_app_signature", error.message)
        assertNull(prefs.licenseKey)
        assertNull(prefs.authToken)
        assertTrue(prefs.isLoginMode)
        // The exit request arrives later, so the test waits until checkExit has recorded it.
        idleUntil { exits.isNotEmpty() }
        assertEquals(listOf(1), exits)
        assertEquals("Illegal Activity Detected", ShadowToast.getTextOfLatestToast())
    }
}
