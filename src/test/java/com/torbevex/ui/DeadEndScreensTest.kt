/*
 * Robolectric tests for the rejection, technical-issue and mark-for-closure screens, each run
 * against a Backend whose base URL reaches NetworkModule through a system property. Each test
 * first signs a customer in through StartApp.repository() and keeps the session token in AppPrefs.
 * It then uses the backend's stub/hold endpoint to pin the workflow state the screens will read.
 * Screens are built directly or from the intent that StartApp.launch() settles on, and the screens
 * they start are read from Robolectric's shadow activity.
 */
package com.torbevex.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.net.URL
import java.time.Duration

/** The screens a customer lands on when the workflow holds, rejects or closes. */
@RunWith(RobolectricTestRunner::class)
class DeadEndScreensTest {
    /**
     * JUnit makes a new instance per test, so each test gets its own Backend. The property is set
     * in this initializer, so it is already in place when StartApp.repository() is called two
     * lines below.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val repository = StartApp.repository()
    private val mobile = "9800000001"

    @After
    fun stop() {
        // Stopping the backend and clearing the property keeps the next test from inheriting this
        // test's base URL.
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /**
     * A new customer signs in (the session kept as the sign-in screen keeps it) and, with [apply],
     * gives the location and applies: the workflow then asks for the personal details.
     */
    private fun signIn(apply: Boolean = false) = runBlocking {
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        val otp = backend.code("login:$mobile")
        // The cast and both !! turn a failed sign-in, or a reply without the xcc-auth header, into
        // an exception that fails the test.
        val token = (repository.submitOtp(SubmitOTPRequest(mobile, otp)) as SuccessResult).headers!!["xcc-auth"]!!
        // commit() writes synchronously, so the token is already stored when a screen is built
        // right after this returns.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        if (apply) {
            repository.initialAppPermission(token, UpdateLocationUpdateRequest(12.9, 77.6))
            repository.createCustomerApplication(token, UpdateLocationUpdateRequest(12.9, 77.6))
        }
    }

    /** The stand-in's own switch: holds the customer's workflow in [state] (empty: releases it). */
    private fun hold(state: String) = URL("${backend.baseUrl()}stub/hold?mobile=$mobile&state=$state").readText()

    /**
     * Fails the test when StartApp.runUntil gives up, with 20 as its bound, before done returns
     * true.
     */
    private fun runUntil(done: () -> Boolean) = assertTrue(StartApp.runUntil(20, done))

    @Test
    fun rejectedCustomerSeesTheOfferedAppsAndMayApplyAgain() {
        signIn()
        // The state text goes into the query string unescaped, so its '&' adds reapplyInDays=0 as
        // a second parameter of the hold request.
        hold("TERMINATED&reapplyInDays=0")
        val screen = Robolectric.buildActivity(ActivityLoanRejection::class.java).setup().get()
        val reapply = screen.findViewById<View>(R.id.reapply)
        // Waiting until reapply is visible also gives the screen's requests time to finish before
        // the app list is read.
        runUntil { reapply.visibility == View.VISIBLE }
        val apps = screen.findViewById<ViewGroup>(R.id.alternate_apps)
        // Children are read in layout order, so both the names and their order are checked.
        assertEquals(listOf("QuickCash", "LoanPe", "RupeeNow"),
            (0 until apps.childCount).map { (apps.getChildAt(it) as TextView).text.toString() })

        reapply.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, unlike
        // peekNextStartedActivity.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals("com.torbevex.ui.ActivityWelcome", next.component?.className)
        assertTrue(next.getBooleanExtra("isEligibleToReapply", false))
    }

    @Test
    fun waitingCustomerIsAskedForAtTheScreensIntervalAndMovesOnWhenTheWaitEnds() {
        signIn(apply = true)
        hold("ATTR_SERVER_INTERRUPTED")
        // The app starts and the state it asks for sends the customer to the technical-issue screen
        val opened = StartApp.runUntilSettled(StartApp.launch())!!
        assertEquals(ActivityTechnicalIssue::class.java.name, opened.component?.className)
        val screen = Robolectric.buildActivity(ActivityTechnicalIssue::class.java, opened).setup().get()
        // PROCESSING is set before Try again so that tap gets a still-waiting answer. The workflow
        // is released only once that answer has arrived.
        hold("PROCESSING")
        screen.findViewById<View>(R.id.button_try_again).performClick()
        runUntil { screen.getViewModel().getStateResponse.value is SuccessResult<*> }
        hold("")
        // Not asked again before the interval: still here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(screen.pollIntervalMillis - 100))
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).peekNextStartedActivity())
        // Letting the clock run on reaches the poll, which now sees the released workflow and
        // forwards to personal details.
        runUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals("personal-details", next.getStringExtra("redirection"))
        // The screen closes itself once it has forwarded the customer.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun loanMarkedForClosureShowsItsScreenAndContinuesTheWorkflow() {
        signIn(apply = true)
        hold("mark-for-closure")
        val opened = StartApp.runUntilSettled(StartApp.launch())!!
        assertEquals(ActivityMarkForClosure::class.java.name, opened.component?.className)
        val screen = Robolectric.buildActivity(ActivityMarkForClosure::class.java, opened).setup().get()
        // Continue is expected to move the workflow on, and the test waits for the screen it
        // starts.
        screen.binding.continueButton.performClick()
        runUntil { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals("personal-details", shadowOf(screen).nextStartedActivity.getStringExtra("redirection"))
    }
}
