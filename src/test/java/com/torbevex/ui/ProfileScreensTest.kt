/*
 * Robolectric tests of the profile area. A customer is signed in and named through the loan
 * repository against a Backend started for the test, and then ActivityProfile is built and its
 * menu rows are tapped. Each tap goes through open(), which runs the tap on the activity and takes
 * the intent that tap started from the shadow. This lets the started screen and its extras be
 * checked without launching it. The Help, Legal, communication preferences and eligibility screens
 * are also built directly from intents and driven the same way.
 */
package com.torbevex.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import app.callbacks.ProfileActivityCallback
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.CustomerProfileResponse
import com.torbevex.models.FullRequest
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.models.UpdateLocationUpdateRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {

    @Test
    fun signedInCustomerSeesTheirProfileFromTheStandInAndItsMenuOpensTheirScreens() {
        // The finally block stops the Backend and clears the base URL property, so a failing
        // assertion doesn't leave either behind for the next test.
        val backend = Backend.start(0)
        // This is set before signIn builds its Retrofit instance and before the profile screen is
        // created; both go through NetworkModule.
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend.baseUrl())
        try {
            // Signing in first gives the Backend a named customer and leaves the token in
            // AppPreferences before the screen exists.
            signIn(backend, "9876543210", "Asha K Rao")
            val profile = Robolectric.buildActivity(ActivityProfile::class.java).setup().get()
            // The loop polls for up to 20 s (20_000 ms), idling the main looper every 20 ms so
            // callbacks posted by background work run. Reaching the deadline fails nothing by
            // itself; the assertions below fail instead.
            val end = System.currentTimeMillis() + 20_000
            while (profile.faqUrl == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // For the three-word name used here, the expected initials are the first letters of
            // the first and last words, with the middle initial left out.
            assertEquals("Asha K Rao", profile.binding.nameText.text.toString())
            assertEquals("AR", profile.binding.initialsText.text.toString())
            // The phone line is the country code and the number run together: +91 followed by the
            // ten digits.
            assertEquals("+919876543210", profile.binding.phoneText.text.toString())
            // A profile whose name is blank shows no initials (and the screen stays up)
            ProfileActivityCallback(profile, 1)(SuccessResult(CustomerProfileResponse(0, CustomerProfileResponse.Profile(" ", null, "+91", "9876543210"))))
            // The callback is invoked directly with a SuccessResult built in the test, not
            // fetched. It must clear the AR left from the first load rather than keep it.
            assertEquals("", profile.binding.initialsText.text.toString())

            // Every page URL the menu passes on is expected under the Backend's base URL plus
            // pages/.
            val pages = backend.baseUrl() + "pages/"
            // Each open() removes the intent it returns from the shadow's queue, so the next check
            // sees only what its own tap started.
            val help = open(profile) { binding.fifthOption.root.performClick() }
            assertEquals(ActivityHelp::class.java.name, help.component?.className)
            assertEquals(pages + "faq", help.getStringExtra("faq_url"))
            assertEquals(pages + "contactUs", help.getStringExtra("contact_us_url"))
            val legal = open(profile) { binding.sixthOption.root.performClick() }
            assertEquals(ActivityLegal::class.java.name, legal.component?.className)
            assertEquals(pages + "termsAndConditions", legal.getStringExtra("tnc_url"))
            val aboutUs = open(profile) { binding.firstOption.root.performClick() }
            assertEquals(WebViewActivity::class.java.name, aboutUs.component?.className)
            // The About us row opens the generic WebViewActivity, so it carries its own header and
            // URL extras.
            assertEquals("About us" to pages + "aboutUs", aboutUs.getStringExtra("header") to aboutUs.getStringExtra("web_url"))
            assertEquals(ActivityCommunicationPreferences::class.java.name,
                open(profile) { binding.thirdOption.root.performClick() }.component?.className)
            assertEquals(StatementActivity::class.java.name, open(profile) { binding.eighthOption.root.performClick() }.component?.className)
            assertEquals(BankAccountsActivity::class.java.name, open(profile) { binding.secondOption.root.performClick() }.component?.className)
        } finally {
            backend.stop()
            System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
        }
    }

    @Test
    fun helpOpensItsPagesInTheWebView() {
        // The URLs are put in by hand, so this test needs no Backend; the shadow web view only
        // records the URL it was asked to load.
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityHelp::class.java)
            .putExtra("faq_url", "http://127.0.0.1:8080/pages/faq").putExtra("contact_us_url", "http://127.0.0.1:8080/pages/contactUs")
        val help = Robolectric.buildActivity(ActivityHelp::class.java, intent).setup().get()
        // The contact card's intent is built into a WebViewActivity to check the title and URL it
        // was handed.
        val page = webPage(open(help) { findViewById<TextView>(R.id.card_contact_us).performClick() })
        assertEquals("Contact us", page.findViewById<TextView>(R.id.web_title).text.toString())
        assertEquals("http://127.0.0.1:8080/pages/contactUs", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun legalOpensItsPagesInTheWebView() {
        val intent = Intent(RuntimeEnvironment.getApplication(), ActivityLegal::class.java)
            .putExtra("privacy_policy_url", "http://127.0.0.1:8080/pages/privacyPolicy").putExtra("tnc_url", "http://127.0.0.1:8080/pages/termsAndConditions")
        val legal = Robolectric.buildActivity(ActivityLegal::class.java, intent).setup().get()
        // This follows the same path as the help test, starting from the privacy policy card of
        // the legal screen.
        val page = webPage(open(legal) { findViewById<TextView>(R.id.card_privacy_policy).performClick() })
        assertEquals("Privacy policy", page.findViewById<TextView>(R.id.web_title).text.toString())
        assertEquals("http://127.0.0.1:8080/pages/privacyPolicy", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun communicationPreferenceFlippedIsKeptWhenTheScreenIsMadeAgain() {
        val controller = Robolectric.buildActivity(ActivityCommunicationPreferences::class.java).setup()
        // A click turns the switch on from its off start, and the label follows the checked state.
        controller.get().binding.emailSwitch.performClick()
        assertEquals("On", controller.get().binding.emailSwitch.text)

        // The screen is destroyed and made again from its saved state (as on rotation, or when
        // the system brings the app back): the switches keep what the customer set.
        val again = controller.recreate().get()
        // recreate() saves the instance state and builds a new activity from it. The email switch
        // must come back checked with its label, while the untouched SMS switch stays off.
        assertTrue(again.binding.emailSwitch.isChecked)
        assertEquals("On", again.binding.emailSwitch.text)
        assertFalse(again.binding.smsSwitch.isChecked)
        assertEquals("Off", again.binding.smsSwitch.text)
    }

    @Test
    fun eligibilityCheckApplyNowKeepsTheCustomerEligibleAndOpensThePanStep() {
        val screen = Robolectric.buildActivity(ActivityEligibilityCheck::class.java).setup().get()
        // Apply now must start the loan steps screen with the fetch-pan redirection, store
        // isEligible as true and finish the check screen.
        val next = open(screen) { findViewById<TextView>(R.id.btn_apply_now).performClick() }
        assertEquals(LoanStepsActivity::class.java.name to "fetch-pan", next.component?.className to next.getStringExtra("redirection"))
        assertTrue(AppPreferences(screen).getPreferences().getBoolean("isEligible", false))
        assertTrue(screen.isFinishing)
    }

    /**
     * Runs tap with the activity as receiver, then takes the most recent started intent from the
     * shadow, which also removes it from the queue.
     */
    private fun <A : Activity> open(activity: A, tap: A.() -> Unit): Intent {
        activity.tap()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Builds the WebViewActivity that an intent would start, taking it through create, start and
     * resume via setup().
     */
    private fun webPage(intent: Intent): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    /** A customer of the stand-in, signed in (its token kept as the OTP screen keeps it) and named. */
    private fun signIn(backend: Backend, mobile: String, name: String) = runBlocking {
        // This builds its own repository through NetworkModule, separate from any the screens
        // make; runBlocking keeps each suspend call in order on the test thread.
        val retrofit = NetworkModule.retrofit(RuntimeEnvironment.getApplication(), NetworkModule.okHttpClient())
        val repository = NetworkModule.loanRepository(NetworkModule.customerApi(retrofit), NetworkModule.appVersionApi(retrofit))
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        // The OTP is the Backend's code for the key login:<mobile>. The cast throws if the
        // submission fails, ending the test there.
        val answer = repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult
        // The session token arrives as the xcc-auth response header and is passed to each later
        // call.
        val token = answer.headers?.get("xcc-auth")
        // These two steps, sent with a fixed latitude and longitude, come before the personal
        // details, which set the name the profile shows.
        repository.initialAppPermission(token, UpdateLocationUpdateRequest(12.9, 77.6))
        repository.createCustomerApplication(token, UpdateLocationUpdateRequest(12.9, 77.6))
        repository.savePersonalDetails(token, FullRequest(name, "asha@example.com")) as SuccessResult
        // The token is saved under the same xcc-auth key used for the header.
        AppPreferences(RuntimeEnvironment.getApplication()).saveString("xcc-auth", token)
    }
}
