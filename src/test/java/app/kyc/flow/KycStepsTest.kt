/*
 * Drives LoanStepsActivity and the screens it leads to under Robolectric, against a stub backend
 * made for each test instance. The backend's base URL goes through a system property to
 * NetworkModule. signIn makes a session through the repository, and apiSteps moves the customer on
 * by API, so a test can open a later step directly. Each test opens a screen with a "redirection"
 * extra and follows the Intent that screen starts next. Codes for OTPs and captchas come from
 * backend.code, keyed by purpose and by mobile or customer id.
 */
package app.kyc.flow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.ConfirmAadharOTPRequest
import com.torbevex.models.ConfirmAadhaarwithOTPRequest
import com.torbevex.models.ConfirmPanRequest
import com.torbevex.models.FetchAadharRequest
import com.torbevex.models.FullRequest
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.models.UpdateLocationUpdateRequest
import com.torbevex.models.UpdatePANRequest
import com.torbevex.ui.ActivityCKYC
import com.torbevex.ui.DigilockerStatusActivity
import com.torbevex.ui.LoanStepsActivity
import com.torbevex.ui.WebViewActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import java.net.URL

/** The KYC steps as a signed-in customer goes through them on LoanStepsActivity. */
@RunWith(RobolectricTestRunner::class)
class KycStepsTest {
    /**
     * This field is declared before repository, so the property is set before
     * StartApp.repository() runs. JUnit makes a new instance for each test, so every test gets its
     * own backend.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val repository = StartApp.repository()
    /**
     * Set only by signIn. A test that never signs in must not read token or customer.
     */
    private lateinit var token: String
    private lateinit var customer: String

    @After
    fun stop() {
        backend.stop()
        // Cleared so that no later test can reach a backend that has already stopped.
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /** A new customer signs in (the session kept as the sign-in screen keeps it) and applies. */
    private fun signIn(mobile: String = "9811100001") = runBlocking {
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        // The sign-in code is read from the backend under the "login:" key for this mobile.
        val signedIn = repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult
        // The session token and customer id come from the response headers. The !! makes a missing
        // header fail the test here.
        token = signedIn.headers!!["xcc-auth"]!!
        customer = signedIn.headers!!["customerid"]!!
        // The token goes to "AppPrefs" under "xcc-auth", the same store the screens read. commit()
        // writes it before returning, so the first screen opened already sees it.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        repository.initialAppPermission(token, UpdateLocationUpdateRequest(12.9, 77.6))
        repository.createCustomerApplication(token, UpdateLocationUpdateRequest(12.9, 77.6))
    }

    /**
     * The customer's steps [from] up to [count] done by the API: personal details, PAN, its
     * confirmation, Aadhaar OKYC.
     */
    private fun apiSteps(count: Int, from: Int = 0) = runBlocking {
        // subList(from, count) runs the steps from index from up to, but not including, count. For
        // example, apiSteps(4, from = 1) runs fetchPan, confirmPan and initKyc. A count above six,
        // or a from above count, throws IndexOutOfBoundsException.
        listOf<suspend () -> Any>(
            { repository.savePersonalDetails(token, FullRequest("Asha Rao", "asha@example.com")) },
            { repository.fetchPan(token, UpdatePANRequest().apply { pan = "ABCPE1234F" }) },
            { repository.confirmPan(token, ConfirmPanRequest(true)) },
            { repository.initKyc(token, FetchAadharRequest("123412341234", backend.code("captcha:$customer"))) },
            { repository.authenticateOkyc(token, ConfirmAadharOTPRequest(backend.code("aadhaar:$customer"))) },
            { repository.confirmAadhaar(token, ConfirmAadhaarwithOTPRequest(true)) }
        ).subList(from, count).forEach { it() }
    }

    /**
     * setup() takes the activity through create, start and resume, so it is on screen when
     * returned.
     */
    private fun open(intent: Intent): FragmentActivity =
        Robolectric.buildActivity(LoanStepsActivity::class.java, intent).setup().get()

    private fun step(redirection: String) = Intent(app, LoanStepsActivity::class.java).putExtra("redirection", redirection)

    /**
     * Fails with "timed out" when StartApp.runUntil returns false.
     */
    private fun runUntil(done: () -> Boolean) = assertTrue("timed out", StartApp.runUntil(20, done))

    /** The next screen the activity opens (and that it closed itself for it). */
    private fun next(screen: Activity): Intent {
        // Null means the screen started nothing. The failure message then lists the texts the
        // screen showed.
        val next = StartApp.runUntilSettled(screen)
        assertNotNull("no next screen; shown: " + StartApp.texts(screen.window.decorView), next)
        assertTrue(screen.isFinishing)
        return next!!
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Matches the exact fragment class in the container; with no fragment, it is false.
     */
    private fun FragmentActivity.shows(fragment: Class<*>) =
        supportFragmentManager.findFragmentById(R.id.fragment_container_view)?.javaClass == fragment

    @Test
    fun customerGoesThroughPersonalDetailsPanAndAadhaarToTheSelfie() {
        signIn()
        var screen = open(step("personal-details"))
        // Waits until the gender choices have loaded (three entries) before typing, since they
        // arrive after the screen opens.
        runUntil { screen.findViewById<android.widget.Spinner>(R.id.gender_input).adapter?.count == 3 }
        screen.type(R.id.name_input, "Asha Rao")
        screen.type(R.id.email_input, "asha@example.com")
        screen.click(R.id.save_button)
        // The first save, made before the email is verified, only asks for verification.
        assertEquals(screen.getString(R.string.kyc_verify_email_first), screen.text(R.id.status_text))
        screen.click(R.id.verify_email_button)
        runUntil { screen.text(R.id.status_text) == screen.getString(R.string.kyc_email_verified) }
        screen.click(R.id.save_button)
        var next = next(screen)
        assertEquals("fetch-pan", next.getStringExtra("redirection"))

        screen = open(next)
        screen.type(R.id.input_text, "ABCPE1234F")
        screen.findViewById<CheckBox>(R.id.consent_check_box).isChecked = true
        screen.click(R.id.action_button)
        next = next(screen)
        assertEquals("confirm-pan", next.getStringExtra("redirection"))

        screen = open(next)
        // The confirm step shows the PAN and the holder's name returned by the backend.
        assertEquals("ABCPE1234F", screen.text(R.id.input_text))
        assertEquals("Asha Rao", screen.text(R.id.pan_name))
        screen.click(R.id.action_button)
        next = next(screen)
        assertEquals("init-okyc", next.getStringExtra("redirection"))

        screen = open(next)
        // The captcha image is loaded when the screen opens.
        assertNotNull(screen.findViewById<ImageView>(R.id.captcha_view).drawable)
        screen.type(R.id.aadhaar_input, "123412341234")
        screen.type(R.id.captcha_input, backend.code("captcha:$customer"))
        screen.click(R.id.submit_button)
        // The OTP step is a fragment on the same activity, not a new screen.
        runUntil { screen.shows(OkycAuthenticateFragment::class.java) }
        val otp = backend.code("aadhaar:$customer")
        val fields = screen.findViewById<android.view.ViewGroup>(R.id.otp_fields)
        // One digit goes into each child field of otp_fields, in order.
        otp.forEachIndexed { i, digit -> (fields.getChildAt(i) as EditText).setText(digit.toString()) }
        screen.click(R.id.verify_button)
        runUntil { screen.shows(AadhaarDetailsFragment::class.java) }
        // Only the last four digits of the Aadhaar number are shown.
        assertEquals("XXXX XXXX 1234", screen.text(R.id.aadhaar_number))
        screen.click(R.id.btn_next)
        assertEquals("selfie", next(screen).getStringExtra("redirection"))
    }

    @Test
    fun backFromPanAndFromAadhaarReturnsToTheirEntry() {
        signIn()
        // Runs personal details and fetchPan, so the confirm-pan step has a fetched PAN.
        apiSteps(2)
        var screen = open(step("confirm-pan").putExtra("data", """{"pan":"ABCPE1234F"}"""))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.back_button).visibility)
        screen.click(R.id.back_button)
        assertEquals("fetch-pan", next(screen).getStringExtra("redirection"))
        // Back on fetch-pan, the customer fetches the PAN again, then confirms it and starts OKYC.
        apiSteps(4, from = 1)
        screen = open(step("authenticate-okyc"))
        // The back button becomes visible only after the screen has loaded.
        runUntil { screen.findViewById<View>(R.id.back_button).visibility == View.VISIBLE }
        screen.click(R.id.back_button)
        assertEquals("init-okyc", next(screen).getStringExtra("redirection"))
    }

    @Test
    fun wrongPanCaptchaAndOtpAreRefusedOnTheScreen() {
        signIn()
        var screen = open(step("fetch-pan"))
        // A PAN the screen refuses before anything is sent.
        screen.type(R.id.input_text, "ABCDE1234F")
        screen.findViewById<CheckBox>(R.id.consent_check_box).isChecked = true
        screen.click(R.id.action_button)
        // Runs the UI work posted to the main looper so that the error is on screen.
        shadowOf(Looper.getMainLooper()).idle()
        // The error appears exactly once and matches the string resource.
        assertEquals(listOf(screen.getString(R.string.enter_valid_pan)),
            StartApp.texts(screen.window.decorView).filter { it.startsWith("Enter a valid PAN") })

        // Personal details, PAN and PAN confirmation are done, so init-okyc is the next step.
        apiSteps(3)
        screen = open(step("init-okyc"))
        screen.type(R.id.aadhaar_input, "123412341234")
        screen.type(R.id.captcha_input, "wrong")
        screen.click(R.id.submit_button)
        // The loading dialog is up while the request is out
        assertTrue(ShadowDialog.getLatestDialog()!!.isShowing)
        runUntil { screen.text(R.id.error_text) == "Incorrect captcha" }
        screen.type(R.id.captcha_input, backend.code("captcha:$customer"))
        screen.click(R.id.submit_button)
        runUntil { screen.shows(OkycAuthenticateFragment::class.java) }
        val fields = screen.findViewById<android.view.ViewGroup>(R.id.otp_fields)
        // Each digit becomes the next one modulo 10; for example, "1290" becomes "2301". Every
        // digit then differs from the right code.
        val wrong = backend.code("aadhaar:$customer").map { '0' + (it - '0' + 1) % 10 }
        wrong.forEachIndexed { i, digit -> (fields.getChildAt(i) as EditText).setText(digit.toString()) }
        screen.click(R.id.verify_button)
        runUntil { ShadowToast.getTextOfLatestToast() == "Incorrect OTP" }
        // A wrong OTP leaves the customer on the same fragment.
        assertTrue(screen.shows(OkycAuthenticateFragment::class.java))
    }

    @Test
    fun theStepShownIsKeptWhenTheScreenIsMadeAgain() {
        signIn()
        apiSteps(3)
        val steps = Robolectric.buildActivity(LoanStepsActivity::class.java, step("init-okyc")).setup()
        steps.get().type(R.id.aadhaar_input, "123412341234")
        steps.get().type(R.id.captcha_input, backend.code("captcha:$customer"))
        steps.get().click(R.id.submit_button)
        runUntil { steps.get().shows(OkycAuthenticateFragment::class.java) }
        // As on rotation: the screen is made again from its saved state
        assertTrue(steps.recreate().get().shows(OkycAuthenticateFragment::class.java))
    }

    @Test
    fun withoutASessionThePanStepSendsNothingAndComesBack() {
        // There is no signIn, so no token is stored.
        val screen = open(step("fetch-pan"))
        screen.type(R.id.input_text, "ABCPE1234F")
        screen.findViewById<CheckBox>(R.id.consent_check_box).isChecked = true
        screen.click(R.id.action_button)
        // The button stays enabled and no loading dialog is left showing. The !! still requires
        // that some dialog has been made.
        assertTrue(screen.findViewById<View>(R.id.action_button).isEnabled)
        assertFalse(ShadowDialog.getLatestDialog()!!.isShowing)
    }

    @Test
    fun aPanWithACkycRecordGoesByTheCkycOtp() {
        // The PAN's holder did the KYC here before, so CKYC has the record.
        signIn("9811100002")
        // All six steps are completed for another mobile with the same PAN, so CKYC has a record
        // for it.
        apiSteps(6)
        signIn()
        apiSteps(2)
        StartApp.validatedNetwork()
        var screen: FragmentActivity = open(step("confirm-pan").putExtra("data", """{"pan":"ABCPE1234F"}"""))
        screen.click(R.id.action_button)
        // Robolectric only records started activities, so the CKYC screen is built from the
        // recorded Intent.
        screen = Robolectric.buildActivity(ActivityCKYC::class.java, next(screen)).setup().get()
        screen.click(R.id.btn_submit)
        // Waits until the OTP has been requested and its button is enabled.
        runUntil { screen.findViewById<View>(R.id.btn_verify_otp).isEnabled }
        screen.type(R.id.et_otp, backend.code("ckyc:$customer"))
        screen.findViewById<CheckBox>(R.id.cb_terms).isChecked = true
        screen.click(R.id.btn_verify_otp)
        assertEquals("selfie", next(screen).getStringExtra("redirection"))
    }

    @Test
    fun whileOkycIsDownTheAadhaarComesFromDigiLocker() {
        signIn()
        // Puts the stub's OKYC service down, so the workflow sends the Aadhaar step through
        // DigiLocker.
        URL("${backend.baseUrl()}stub/okyc?up=false").readText()
        apiSteps(3)
        // After three steps, the state's module names the DigiLocker step, and its data is passed
        // on as JSON.
        val state = runBlocking { repository.getCustomerState(token) as SuccessResult }.data.response!!.data!!.module!!
        assertEquals("digilocker-redirect", state.name)
        val steps = Robolectric.buildActivity(LoanStepsActivity::class.java,
            step(state.name!!).putExtra("data", com.google.gson.Gson().toJson(state.data))).setup()
        steps.get().click(R.id.open_button)
        // The open button starts the web page for DigiLocker.
        val page = shadowOf(steps.get()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        // The customer allows the sharing on the page, then comes back.
        URL(page.getStringExtra("web_url") + "/allow").readText()
        // Returning to the screen, done here by pause and resume, makes it start the status
        // screen.
        steps.pause().resume()
        val status = shadowOf(steps.get()).nextStartedActivity
        val screen = Robolectric.buildActivity(DigilockerStatusActivity::class.java, status).setup().get()
        // After the status check, the customer goes on to the Aadhaar details.
        assertEquals("aadhaar-details-display", next(screen).getStringExtra("redirection"))
    }
}
