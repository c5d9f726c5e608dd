/*
 * Robolectric tests of sign-in, in which MobileNumberActivity requests an OTP and OTPActivity
 * submits it, against a Backend started for each test. otpScreenFor drives the number screen as a
 * user would and returns the intent it starts. The OTP tests build OTPActivity from that intent
 * and enter codes read back from the backend through enter. Results are checked in AppPrefs, in
 * started intents, and in snackbars or dialogs, each awaited with waitFor, which idles the main
 * looper between checks.
 */
package com.torbevex.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.network.NetworkModule
import com.torbevex.R
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.MessageDialogFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/** A new customer signs in: the mobile number screen, then the OTP screen, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Set in the initializer, so every screen built in a test uses this test's own Backend.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    /**
     * Mode 0 is Context.MODE_PRIVATE, the same AppPrefs file the app writes the session to.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", 0)

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    @Test
    fun nextStaysOffUntilConsentIsTickedAndTheNumberHasTenDigits() {
        // Worked cases: nine digits with consent leave Next off, ten digits without consent leave
        // it off, and both together turn it on.
        val b = Robolectric.buildActivity(MobileNumberActivity::class.java).setup().get().binding
        b.mobileNumberInput.setText("987654321")
        b.checkboxConfirm.isChecked = true
        assertFalse(b.nextButton.isEnabled)
        b.checkboxConfirm.isChecked = false
        b.mobileNumberInput.setText("9876543210")
        assertFalse(b.nextButton.isEnabled)
        b.checkboxConfirm.isChecked = true
        assertTrue(b.nextButton.isEnabled)
    }

    @Test
    fun aNewNumberGetsAnOtpAndTheOtpScreenOpensAndTheStandInsRefusalShows() {
        val screen = Robolectric.buildActivity(MobileNumberActivity::class.java).setup().get()
        screen.binding.checkboxConfirm.isChecked = true
        // Ten characters, so Next is on, but not ten digits: the stand-in refuses it.
        screen.binding.mobileNumberInput.setText("98765 4321")
        screen.binding.nextButton.performClick()
        assertEquals("Enter a valid 10-digit mobile number", waitFor { snackbar(screen) })
        // The refused number must start no screen.
        assertNull(shadowOf(screen).nextStartedActivity)

        // The same screen is reused, so the OTP request follows the refusal on one activity.
        val otpScreen = otpScreenFor("9876543210", screen)
        assertEquals("9876543210", otpScreen.getStringExtra("mobile_number"))
        // The login code has four digits, one for each OTP field that enter fills.
        assertEquals(4, backend.code("login:9876543210").length)
    }

    @Test
    fun aWrongOtpIsRefusedWithTheStandInsMessage() {
        val screen = Robolectric.buildActivity(OTPActivity::class.java, otpScreenFor("9876543210")).setup().get()
        val otp = backend.code("login:9876543210")
        // Each digit is raised by one, with 9 wrapping to 0; for example 1234 becomes 2345, so no
        // digit matches.
        enter(screen, otp.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        val dialog = waitFor { screen.supportFragmentManager.findFragmentByTag("OtpErrorDialog") as MessageDialogFragment? }
        // The message is awaited as well, because the dialog's views may not exist as soon as the
        // fragment is found.
        assertEquals("Incorrect OTP", waitFor { dialog.dialog?.findViewById<TextView>(R.id.dialog_message)?.text?.toString() })
        // A refused OTP must leave no token stored.
        assertNull(prefs.getString("xcc-auth", null))
        assertNull(shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun theRightOtpSignsInAndOpensTheScreenThatTheWorkflowNames() {
        val screen = Robolectric.buildActivity(OTPActivity::class.java, otpScreenFor("9876543210")).setup().get()
        enter(screen, backend.code("login:9876543210"))
        val next = waitFor { shadowOf(screen).nextStartedActivity }
        assertTrue(prefs.getString("xcc-auth", null)!!.isNotEmpty())
        assertEquals("C1", prefs.getString("userId", null))
        assertTrue(prefs.getBoolean("user_logged_in", false))
        // A new customer's workflow starts at the initial app permission.
        assertEquals("initial-app-permission", next.getStringExtra(ApiResultHandler.REDIRECTION))
        // ApiResultHandler.screens maps a redirection name to the class name of the screen that
        // opens for it.
        assertEquals(ApiResultHandler.screens["initial-app-permission"], next.component?.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun resendAsksTheStandInForANewOtpThatSignsIn() {
        val screen = Robolectric.buildActivity(OTPActivity::class.java, otpScreenFor("9876543210")).setup().get()
        assertFalse(screen.binding.resendButton.isEnabled)
        // Moving the looper clock by the resend interval is what enables the resend button.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(screen.resendIntervalMillis))
        screen.binding.resendButton.performClick()
        assertFalse(screen.binding.resendButton.isEnabled)
        // Waiting for the resend to succeed makes backend.code return the new code rather than the
        // first one.
        waitFor { screen.viewModel.resendResponse.value as? app.network.SuccessResult<*> }
        enter(screen, backend.code("login:9876543210"))
        assertEquals(ApiResultHandler.screens["initial-app-permission"], waitFor { shadowOf(screen).nextStartedActivity }.component?.className)
    }

    /** Asks for an OTP on the mobile number screen as a user does; the intent that opens the OTP screen. */
    private fun otpScreenFor(number: String, screen: MobileNumberActivity =
        Robolectric.buildActivity(MobileNumberActivity::class.java).setup().get()): Intent {
        screen.binding.checkboxConfirm.isChecked = true
        screen.binding.mobileNumberInput.setText(number)
        screen.binding.nextButton.performClick()
        // nextStartedActivity removes the intent from the queue, so a later read on this screen
        // sees only newer screens.
        val next = waitFor { shadowOf(screen).nextStartedActivity }
        assertEquals(OTPActivity::class.java.name, next.component?.className)
        return next
    }

    private fun enter(screen: OTPActivity, otp: String) {
        // Each field gets one character in order. An OTP shorter than four characters makes
        // substring throw.
        listOf(screen.binding.otp1, screen.binding.otp2, screen.binding.otp3, screen.binding.otp4)
            .forEachIndexed { i, field -> field.setText(otp.substring(i, i + 1)) }
        screen.binding.actionButton.performClick()
    }

    private fun snackbar(activity: Activity): String? = activity.window.decorView
        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Returns the first non-null value. Up to 400 rounds, each with a 10 ms sleep, give about 4
     * seconds before it fails.
     */
    private fun <T> waitFor(value: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // repeat is inline, so this return leaves waitFor itself with the value.
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
