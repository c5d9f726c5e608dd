/*
 * Checks that the app reports an uncaught exception and a captcha picture that can't be decoded,
 * each tagged with the signed-in customer's id. Before each test, signIn points StartApp's error
 * reports at the local Backend and signs in through the repository. It stores the token and id in
 * preferences the way the app does. stop() shuts the server and clears the base URL property. The
 * event() method reads the reports back by polling the server's stub/events list and matching on
 * the exception text.
 */
package com.torbevex.utils

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import app.kyc.flow.OkycInitFragment
import app.network.NetworkModule
import app.network.SuccessResult
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.torbevex.PhoneTestRunner
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.ui.LoanStepsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.backend.Backend
import java.net.URL

/**
 * The app's crash and error reports, with Firebase and Sentry started by the manifest's providers
 * as on a phone, and Sentry's reports going to the backend stand-in's stand-in of its server.
 */
@RunWith(PhoneTestRunner::class)
class CrashReportsTest {
    /**
     * Port 0 takes a free port. The property is set while the test instance is built, so it is
     * already in place when signIn asks StartApp for a repository.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val mobile = "9800000022"
    /**
     * Filled in by signIn from the customerid response header; both tests expect each event's user
     * to equal it.
     */
    private lateinit var customer: String

    /** A customer signs in, the session and id kept as the OTP screen keeps them. */
    @Before
    fun signIn() {
        // Sends reports to this server, so event() can later read them from stub/events.
        StartApp.reportErrorsTo(backend)
        val repository = StartApp.repository()
        val signedIn = runBlocking {
            repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
            // backend.code gives the login OTP that initiateOtp just created; the cast makes setup
            // fail at once if sign-in did not succeed.
            repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult
        }
        customer = signedIn.headers!!["customerid"]!!
        // The xcc-auth token is what the server checks on every customer call, so the screens
        // opened later must find it here.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
            .putString("xcc-auth", signedIn.headers!!["xcc-auth"]).putString("userId", customer).commit()
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    @Test
    fun anUncaughtExceptionIsReportedWithTheCustomersIdThenGoesOnToThePreviousHandler() {
        val crash = IllegalStateException("the app broke")
        // join() waits until the thread has died, so its uncaught exception has gone through the
        // installed handlers before the assertions run.
        Thread { throw crash }.apply { start(); join() }

        // assertSame demands the very exception object, not an equal one.
        assertSame(crash, PhoneTestRunner.ProcessEnd.crash)
        val event = event("IllegalStateException: the app broke")
        assertEquals("fatal", event["level"].asString)
        assertEquals(customer, event["user"].asString)
        assertEquals("uncaught_exception", event["tags"].asJsonObject["exception_type"].asString)
    }

    @Test
    fun aCaptchaPictureThatCantBeDecodedIsReportedAsAWarningOfTheStep() {
        // Moves the customer to init-okyc on the server, so the screen's redirection matches the
        // server's current step.
        URL("${backend.baseUrl()}stub/step?mobile=$mobile&name=init-okyc").readText()
        val intent = Intent(app, LoanStepsActivity::class.java).putExtra("redirection", "init-okyc")
        val screen: FragmentActivity = Robolectric.buildActivity(LoanStepsActivity::class.java, intent).setup().get()
        // The fragment exists only after setup() has taken the activity through its lifecycle.
        val step = screen.supportFragmentManager.findFragmentById(R.id.fragment_container_view) as OkycInitFragment
        // The step's state as the service answers it, with a captcha picture cut off one character
        // into a Base64 group
        val state = Gson().fromJson("""{"response":{"data":{"state":"WAITING_FOR_INPUT","atrWorkflowModuleStatus":"ALLOWED",
            "module":{"name":"init-okyc","data":{"captcha":{"image":"iVBORw0KGgoAA"}}}}}}""", CustomerStateResponse::class.java)
        // The state is handed straight to the step, with no network call in between.
        step.handleResponse(SuccessResult(state))

        // The expected text is the class's simple name, a colon, then the message, built from the
        // same string resource as the app uses.
        val event = event("BusinessLogicException: " + screen.getString(R.string.captcha_decode_error))
        assertEquals("warning", event["level"].asString)
        assertEquals(customer, event["user"].asString)
        val tags = event["tags"].asJsonObject
        assertEquals("caught_exception", tags["exception_type"].asString)
        assertEquals("Business Logic", tags["context"].asString)
    }

    /** The event that the stand-in of Sentry's server got for [exception], waited for up to 20 s. */
    private fun event(exception: String): JsonObject {
        var found: JsonObject? = null
        // Each pass fetches the whole event list again; events without an "exception" field give
        // null and never match.
        StartApp.runUntil(20) {
            val events = JsonParser.parseString(URL("${backend.baseUrl()}stub/events").readText()) as JsonArray
            found = events.map { it.asJsonObject }.firstOrNull { it["exception"]?.asString == exception }
            found != null
        }
        // On timeout, the failure message includes every event the server holds.
        return found ?: throw AssertionError("no report of $exception; the stand-in has " + URL("${backend.baseUrl()}stub/events").readText())
    }
}
