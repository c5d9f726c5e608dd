/*
 * Robolectric tests of the consent and welcome steps. Each test starts a Backend, marks the
 * network validated, reports battery optimisation as ignored and simulates a GPS location, then
 * signs a customer in over raw HTTP and stores the token. PermissionActivity and ActivityWelcome
 * are built either from the intent a launch settles on or directly. answerPermissions() plays the
 * system permission dialog, granting or denying one request at a time through the shadow. Stub
 * URLs put an application on hold and release it, and post() sends consent so a test can start
 * past the permission step.
 */
package com.torbevex.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.PowerManager
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.NetworkModule
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.utils.ApiResultHandler
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import java.net.URL
import java.time.Duration

/** A new customer, signed in, on the permissions screen and then the welcome screen. */
@RunWith(RobolectricTestRunner::class)
class WelcomeAndPermissionsTest {
    private lateinit var backend: Backend
    /**
     * Because this is a getter, each use asks RuntimeEnvironment for the current application
     * rather than holding one from construction.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        backend = Backend.start(0)
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend.baseUrl())
        StartApp.validatedNetwork()
        shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
        // Where the phone is: the location stand-in hands it on.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.97; longitude = 77.59; time = 1 }
        // The shadow location manager hands this position, 12.97 and 77.59 from the GPS provider,
        // on to the app.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
    }

    @After
    fun tearDown() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    @Test
    fun newCustomerGivesConsentAndMovesOnToTheWelcomeScreen() {
        // The customer is signed in with no step done, so the state's first step is the permission
        // screen.
        signIn("9876500001")
        // The launcher asks for the state: the first step is the initial app permission.
        val next = StartApp.runUntilSettled(StartApp.launch())!!
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, next).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvPermissionTypes)
        // The list shows six permission types, while only four are asked for below.
        assertEquals(6, list.adapter!!.itemCount)
        // Allow without consent asks for nothing and says so (until the message goes).
        screen.findViewById<TextView>(R.id.btnAllow).performClick()
        // Without the consent tick, no permission is requested.
        assertEquals(null, shadowOf(screen).lastRequestedPermission)
        shadowOf(Looper.getMainLooper()).idle()
        // The message's view, found even before a layout pass has made it visible
        assertEquals(screen.getString(R.string.accept_terms), screen.window.decorView
            .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString())
        // Five seconds of looper time let the snackbar time out before the second click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        screen.findViewById<CheckBox>(R.id.policyCheckbox).isChecked = true
        screen.findViewById<TextView>(R.id.btnAllow).performClick()
        // With consent, four single-permission requests follow one after another, all granted.
        assertEquals(4, answerPermissions(screen, granted = true))
        // Settling from the permission screen ends at the welcome screen.
        val welcome = StartApp.runUntilSettled(screen)
        assertEquals(ActivityWelcome::class.java.name, welcome?.component?.className)
    }

    @Test
    fun allowAgainAfterARefusedLocationSendsItAgainAndMovesOn() {
        signIn("9876500004")
        // Puts this customer's application on hold in state PROCESSING; the same URL without state
        // releases it below.
        URL(backend.baseUrl() + "stub/hold?mobile=9876500004&state=PROCESSING").readText()
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        screen.findViewById<CheckBox>(R.id.policyCheckbox).isChecked = true
        screen.findViewById<TextView>(R.id.btnAllow).performClick()
        answerPermissions(screen, granted = true)
        // The stand-in refuses the location while the application is on hold
        assertTrue(StartApp.runUntil(20) { screen.window.decorView.findViewById<TextView>(
            com.google.android.material.R.id.snackbar_text)?.text?.startsWith("Your application is on hold") == true })
        // Releasing the hold lets a second Allow click send the location again and move on.
        URL(backend.baseUrl() + "stub/hold?mobile=9876500004").readText()
        screen.findViewById<TextView>(R.id.btnAllow).performClick()
        assertEquals(ActivityWelcome::class.java.name, StartApp.runUntilSettled(screen)?.component?.className)
    }

    @Test
    fun theConsentLinksOpenNothingWhenTheContentHasNoAddressForThem() {
        // The consent text contains the two titles the screen turns into links, and the dynamic
        // content has no address for either.
        val consent = "I agree to the ${app.getString(R.string.terms_of_use)} and the ${app.getString(R.string.title_privacy_policy)}"
        // This is written with commit() before the screen is built, so the screen reads this
        // content.
        app.getSharedPreferences("AppPrefs", 0).edit().putString("dynamic_content",
            """{"response":{"ENABLE_PERMISSIONS":{"INITIAL_APP_PERMISSION":"$consent"}}}""").commit()
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        // As on a phone, a link that no app can open fails
        shadowOf(app).checkActivities(true)
        val text = screen.findViewById<CheckBox>(R.id.policyCheckbox).text as android.text.Spanned
        val links = text.getSpans(0, text.length, android.text.style.ClickableSpan::class.java)
        // There is one ClickableSpan for each of the two titles.
        assertEquals(2, links.size)
        links.forEach { it.onClick(screen.findViewById(R.id.policyCheckbox)) }
        // With no address, clicking either link starts nothing.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
    }

    @Test
    fun welcomeSendsTheLocationAndMovesOn() {
        val token = signIn("9876500002")
        // Sending the initial consent with a latitude and longitude moves this customer past the
        // permission step, so the launch settles on the welcome screen.
        post("log-app-consent/initial-app-permission", token, """{"latitude":1.0,"longitude":2.0}""")
        val next = StartApp.runUntilSettled(StartApp.launch())!!
        val screen = Robolectric.buildActivity(ActivityWelcome::class.java, next).setup().get()
        // The amount and the lender come from the Backend's offer for this customer.
        assertEquals("₹ 20000", screen.findViewById<TextView>(R.id.welcome_amount).text.toString())
        assertEquals("Demo Lender", screen.findViewById<TextView>(R.id.welcome_lender).text.toString())
        screen.findViewById<TextView>(R.id.welcome_location_button).performClick()
        // Exactly one permission request follows the location button.
        assertEquals(1, answerPermissions(screen, granted = true))
        val after = StartApp.runUntilSettled(screen)
        // After the location is sent, the next step is personal details, passed as the REDIRECTION
        // extra.
        assertEquals("personal-details", after?.getStringExtra(ApiResultHandler.REDIRECTION))
    }

    @Test
    fun deniedLocationShowsTheDialog() {
        signIn("9876500003")
        // The screen is built directly with an empty intent, not from a launch.
        val screen = Robolectric.buildActivity(ActivityWelcome::class.java, Intent()).setup().get()
        screen.findViewById<TextView>(R.id.welcome_location_button).performClick()
        answerPermissions(screen, granted = false)
        // A denial must open exactly one message dialog; single() fails on none or several.
        val dialog = StartApp.messageDialogs().single()
        assertTrue(StartApp.texts(dialog.window!!.decorView).contains("Permissions Required"))
    }

    /** Answers each permission request the screen makes, one at a time; returns how many were asked. */
    private fun answerPermissions(screen: Activity, granted: Boolean): Int {
        // asked counts the requests, and last holds the previous request object to tell a new
        // request from the one the shadow still holds.
        var asked = 0
        var last: Any? = null
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // A null here means the screen never asked.
            val request = shadowOf(screen).lastRequestedPermission ?: return asked
            // The comparison is by identity: the shadow keeps returning its last request until a
            // new one is made, so the same object means no further request.
            if (request === last) return asked
            last = request
            asked++
            assertEquals(1, request.requestedPermissions.size)
            // Granting on the shadow application makes later permission checks pass, as the system
            // would after the dialog.
            if (granted) shadowOf(app).grantPermissions(*request.requestedPermissions)
            val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
            // The result is delivered by calling the activity's callback directly, which may make
            // the screen ask for the next permission.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            // A denial stops after the first answer; for example, a refused location returns 1.
            if (!granted) return asked
        }
    }

    /** A new customer signed in as the OTP screen leaves one: the token kept under xcc-auth. */
    private fun signIn(mobile: String): String {
        // Signing in uses raw HTTP calls, so it needs no app code; the OTP is the Backend's code
        // for login:<mobile>.
        post("auth/initiate-otp", null, """{"mobileNumber":"$mobile","countryCode":"+91"}""")
        val answer = post("auth/submit-otp", null, """{"mobileNumber":"$mobile","otp":"${backend.code("login:$mobile")}"}""")
        // The token is the xcc-auth header, and the !! fails the test if it is missing.
        val token = answer.header("xcc-auth")!!
        // The token is stored in AppPrefs with commit() so that screens built afterwards find it.
        app.getSharedPreferences("AppPrefs", 0).edit().putString("xcc-auth", token).commit()
        return token
    }

    /**
     * Sends a JSON POST to baseUrl plus path, with the token as an xcc-auth header when one is
     * given. The response is closed at once, and only its headers are read afterwards.
     */
    private fun post(path: String, token: String?, json: String) =
        OkHttpClient().newCall(
            Request.Builder().url(backend.baseUrl() + path).apply { if (token != null) header("xcc-auth", token) }
                .post(json.toRequestBody("application/json".toMediaType())).build()
        ).execute().also { it.close() }
}
