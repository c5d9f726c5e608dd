package com.torbevex.ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    @Test
    fun communicationPreferenceFlippedIsKeptWhenTheScreenIsMadeAgain() {
        val controller = Robolectric.buildActivity(ActivityCommunicationPreferences::class.java).setup()
        controller.get().binding.emailSwitch.performClick()
        assertEquals("On", controller.get().binding.emailSwitch.text)

        // The screen is destroyed and made again from its saved state (as on rotation, or when
        // the system brings the app back): the switches keep what the customer set.
        val again = controller.recreate().get()
        assertTrue(again.binding.emailSwitch.isChecked)
        assertEquals("On", again.binding.emailSwitch.text)
        assertFalse(again.binding.smsSwitch.isChecked)
        assertEquals("Off", again.binding.smsSwitch.text)
    }
}
