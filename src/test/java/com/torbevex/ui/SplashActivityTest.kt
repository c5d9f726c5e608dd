package com.torbevex.ui

import app.network.NetworkModule
import com.torbevex.StartApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun newCustomerGoesFromTheLauncherToSignIn() {
        // The backend is local to the test, with try/finally, so it stops and the property clears
        // even on failure.
        val backend = Backend.start(0)
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend.baseUrl())
        try {
            val splash = StartApp.launch()
            assertTrue(splash is SplashActivity)
            // Past the animation, the network and version checks: no session, so the state
            // request answers 401 and the sign-in screen opens in place of the splash.
            val next = StartApp.runUntilSettled(splash)
            // Matched by class-name string, so renaming or moving the sign-in activity breaks this
            // check.
            assertEquals("com.torbevex.ui.MobileNumberActivity", next?.component?.className)
            assertTrue(splash.isFinishing)
        } finally {
            backend.stop()
            System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
        }
    }
}
