/*
 * Robolectric tests of the video KYC flow. Each test signs a customer in by OTP, puts them at the
 * vkyc-redirect step through a stub URL and reads the session page's URL from the customer state.
 * The start screen, the WebViewVkyc session, VideokycStatusActivity and ActivityVkycStatus are
 * then built from the intents the app starts. StartApp.endSession ends a session with a code, a
 * wrong code or a leave, and agentCode() reads the code a page contains, which the tests pass back
 * to complete a session.
 */
package com.torbevex.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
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

/** Video KYC: the start, the session page in the web view, its end and the status screens. */
@RunWith(RobolectricTestRunner::class)
class VideoKycTest {
    /**
     * JUnit builds a new instance per test, so each test gets its own Backend. Its address is set
     * as a property before the repository below is made.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is built after the property is set, because field initialisers run in declaration
     * order.
     */
    private val repository = StartApp.repository()
    private val mobile = "9800000011"
    /**
     * atVideoKyc() sets the token and module() reads it, so module() fails on an uninitialised
     * lateinit unless atVideoKyc() ran first.
     */
    private lateinit var token: String

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /** A customer signs in and is put at the video KYC step; the session page's address. */
    private fun atVideoKyc(): String = runBlocking {
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        // The OTP is the Backend's code for login:<mobile>, and the token is the xcc-auth header
        // of the answer. The non-null assertions fail the test if either is missing.
        token = (repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult).headers!!["xcc-auth"]!!
        // The token is written straight to the AppPrefs file with commit(), which writes
        // synchronously, so the launched app sees it at once.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        // readText() sends the GET and waits, so the step change is done before the state is asked
        // for.
        URL("${backend.baseUrl()}stub/step?mobile=$mobile&name=vkyc-redirect&module=vkyc-redirect").readText()
        StartApp.validatedNetwork()
        // The session page URL is the url in the current module's data.
        module().data!!.url!!
    }

    /**
     * Asks for the state with the saved token and returns its current module. The cast and the !!
     * fail the test on an error or an empty answer.
     */
    private fun module() = runBlocking {
        (repository.getCustomerState(token) as SuccessResult<CustomerStateResponse>).data.response!!.data!!.module!!
    }

    /** The page's code, as the agent says it, when the page loads. */
    private fun agentCode(page: String): String {
        // Fetches the page as the web view would, then asks the Backend for the code under
        // vkyc:<last path segment> and checks that the page contains it. For example, a page
        // ending /abc gives the key vkyc:abc.
        val html = URL(page).readText()
        return backend.code("vkyc:" + page.substringAfterLast('/')).also { assertTrue(html.contains(it)) }
    }

    /**
     * Fails the test if StartApp.runUntil returns false for the condition.
     */
    private fun runUntil(done: () -> Boolean) = assertTrue(StartApp.runUntil(20, done))

    @Test
    fun startOpensTheSessionPageOnceTheAgreementIsTicked() {
        val page = atVideoKyc()
        // A fresh launch settles on the screen the state names, here the video KYC start.
        val opened = StartApp.runUntilSettled(StartApp.launch())!!
        assertEquals(ActivityVideoKyc::class.java.name, opened.component?.className)
        val screen = Robolectric.buildActivity(ActivityVideoKyc::class.java, opened).setup().get()
        val start = screen.findViewById<View>(R.id.vkyc_start_button)
        start.performClick()
        // Without the consent tick, the start button starts nothing.
        assertNull(shadowOf(screen).nextStartedActivity)
        screen.findViewById<CheckBox>(R.id.vkyc_consent_check).isChecked = true
        start.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewVkyc::class.java.name, next.component?.className)
        // The session screen receives the page URL as web_url.
        assertEquals(page, next.getStringExtra("web_url"))
    }

    @Test
    fun sessionPageLoadsInTheWebViewAndAFailedEndShowsItsScreen() {
        val page = atVideoKyc()
        val session = Robolectric.buildActivity(WebViewVkyc::class.java, Intent().putExtra("web_url", page)).setup().get()
        val webView = session.findViewById<WebView>(R.id.web_view)
        // The session loads the page URL straight away on create.
        assertEquals(page, shadowOf(webView).lastLoadedUrl)
        agentCode(page)
        // The page asks for the camera and the microphone: granted once the customer allows them
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        var granted: List<String>? = null
        // A hand-made permission request that records what grant() receives. deny() does nothing,
        // so a denial leaves granted null.
        val ask = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(page)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { granted = resources.toList() }
            override fun deny() {}
        }
        // The chrome client must grant both capture resources once the camera and microphone
        // permissions are held; idling lets a posted grant run.
        shadowOf(webView).webChromeClient.onPermissionRequest(ask)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ask.resources.toList(), granted)
        // A wrong answer: the provider ends the session, failed, at the app's return address
        val end = Uri.parse(StartApp.endSession(page, "code=x"))
        // StartApp.redirect wraps the end URI as the request the web view client is asked about.
        val request = StartApp.redirect(end)
        // The client must take over the navigation by returning true, finish the session screen
        // and start the status screen.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request))
        assertTrue(session.isFinishing)
        val next = shadowOf(session).nextStartedActivity
        assertEquals(VideokycStatusActivity::class.java.name, next.component?.className)
        val status = Robolectric.buildActivity(VideokycStatusActivity::class.java, next).setup().get()
        assertEquals(status.getString(R.string.failed_title), status.binding.title.text)
        // A failed status shows the failed title and hides the action button.
        assertEquals(View.GONE, status.binding.button.visibility)
    }

    @Test
    fun completedSessionMovesTheWorkflowOnToTheLoanOffer() {
        val page = atVideoKyc()
        // Using the code read from the page makes the end a success.
        val end = StartApp.endSession(page, "code=" + agentCode(page))
        // The status screen is built from a VIEW intent on the end URI.
        val status = Robolectric.buildActivity(VideokycStatusActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(end))).setup().get()
        assertEquals(status.getString(R.string.success_title), status.binding.title.text)
        status.binding.button.performClick()
        // The test waits until the status update is a SuccessResult before asking the state for
        // the next module.
        runUntil { status.viewModel.updateVkycStatusResponse.value is SuccessResult<*> }
        assertEquals("loan-offer", module().name)
    }

    @Test
    fun sessionLeftEarlyIsPendingUntilTheCustomerFinishesIt() {
        val page = atVideoKyc()
        agentCode(page)
        // Leaving early ends with status=pending in the return URL.
        assertTrue(StartApp.endSession(page, "leave=true").endsWith("status=pending"))
        val opened = StartApp.runUntilSettled(StartApp.launch())!!
        assertEquals(ActivityVkycStatus::class.java.name, opened.component?.className)
        val screen = Robolectric.buildActivity(ActivityVkycStatus::class.java, opened).setup().get()
        assertEquals(screen.getString(R.string.vkyc_pending_title), screen.findViewById<TextView>(R.id.vkyc_status_title).text)
        // Still pending: the same screen again
        screen.findViewById<View>(R.id.vkyc_check_status).performClick()
        // While the session is still pending, the check starts the same status screen again; the
        // wait covers the state request.
        runUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val again = shadowOf(screen).nextStartedActivity
        assertEquals(ActivityVkycStatus::class.java.name, again.component?.className)
        // The agent calls back: the session is finished on its page, and the status moves on
        StartApp.endSession(page, "code=" + agentCode(page))
        // The new screen is built from the intent that the pending check started.
        val next = Robolectric.buildActivity(ActivityVkycStatus::class.java, again).setup().get()
        next.findViewById<View>(R.id.vkyc_check_status).performClick()
        // The wait passes once the state the view model fetched names loan-offer as the module; an
        // error result keeps it waiting.
        runUntil { (next.viewModelDelegate.value.getStateResponse.value as? SuccessResult<*>)?.let {
            (it.data as CustomerStateResponse).response?.data?.module?.name == "loan-offer" } == true }
    }
}
