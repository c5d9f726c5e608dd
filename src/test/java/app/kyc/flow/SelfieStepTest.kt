package app.kyc.flow

import ai.digitap.faceclient.ui.DTFaceActivity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.ui.LoanStepsActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend
import stubs.camera.StandInCamera
import java.net.URL

/** The selfie step as a customer takes it: the camera's picture is face-matched and sent. */
@RunWith(RobolectricTestRunner::class)
class SelfieStepTest {
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val repository = StartApp.repository()
    private val mobile = "9800000009"
    /**
     * Stays empty until selfieScreen signs in, so stateName only works after selfieScreen.
     */
    private var token = ""

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /** A signed-in customer whose workflow is at the selfie step, on the step's screen. */
    private fun selfieScreen(): LoanStepsActivity {
        runBlocking {
            repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
            val otp = backend.code("login:$mobile")
            token = (repository.submitOtp(SubmitOTPRequest(mobile, otp)) as SuccessResult).headers!!["xcc-auth"]!!
        }
        // commit writes synchronously, so the token is stored before the screen built below reads
        // it.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        // readText sends the GET and waits for the answer, so the workflow has moved before the
        // screen asks for it.
        URL("${backend.baseUrl()}stub/step?mobile=$mobile&name=selfie").readText()
        val intent = Intent(app, LoanStepsActivity::class.java).putExtra("redirection", "selfie")
        return Robolectric.buildActivity(LoanStepsActivity::class.java, intent).setup().get()
    }

    /** Taps the button; the face SDK's screen takes [frame] from the camera and hands it back. */
    private fun takeSelfie(screen: FragmentActivity, frame: ByteArray): SelfieCaptureFragment {
        StandInCamera.supply(frame)
        // Lets the screen's queued setup work finish before the tap.
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<TextView>(R.id.action_button).performClick()
        // Takes the face screen the tap started for a result; the assertion fails if the button
        // opened anything else.
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(DTFaceActivity::class.java.name, request.intent.component?.className)
        val face = shadowOf(Robolectric.buildActivity(DTFaceActivity::class.java, request.intent).setup().get())
        shadowOf(screen).receiveResult(request.intent, face.resultCode, face.resultIntent)
        // single fails the test unless the screen holds exactly one selfie fragment.
        return screen.supportFragmentManager.fragments.filterIsInstance<SelfieCaptureFragment>().single()
    }

    private fun runUntil(done: () -> Boolean) = assertTrue(StartApp.runUntil(20, done))

    private fun stateName() = runBlocking {
        ((repository.getCustomerState(token) as SuccessResult).data as CustomerStateResponse).response?.data?.module?.name
    }

    @Test
    fun matchingSelfieIsSentAndTheWorkflowMovesToTheBankStep() {
        val screen = selfieScreen()
        val selfie = takeSelfie(screen, backend.photo(mobile))
        runUntil { selfie.viewModel.captureSelfieResponse.value is SuccessResult<*> }
        val next = (selfie.viewModel.captureSelfieResponse.value as SuccessResult<*>).data as CustomerStateResponse
        assertEquals("bank-details", next.response?.data?.module?.name)
        assertEquals("bank-details", stateName())
    }

    @Test
    fun unreadablePictureIsAMismatchAndStaysOnTheSelfieStep() {
        val screen = selfieScreen()
        val selfie = takeSelfie(screen, "not a picture".toByteArray())
        val error = screen.findViewById<TextView>(R.id.selfie_error)
        // The error text stays empty until the backend's answer comes back.
        runUntil { error.text.isNotEmpty() }
        assertEquals(app.getString(R.string.selfie_mismatch), error.text.toString())
        // The button is enabled again, so the customer can retry.
        assertTrue(selfie._binding!!.actionButton.isEnabled)
        assertEquals("selfie", stateName())
    }
}
