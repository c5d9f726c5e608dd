/*
 * Robolectric tests for the loan offer, loan summary, loan agreement and PDF screens, each against
 * its own Backend. The helper at() signs a customer in and moves the backend's workflow to a named
 * step. opensPdf taps a document button and checks the PDF file that the started PdfActivity
 * intent points to. The agreement tests accept an offer through the repository, request the
 * signing OTP on screen, then enter the right code or one with every digit changed. Further tests
 * cover the document buttons without a stored session, and PdfActivity's handling of its file
 * across recreation and back.
 */
package com.torbevex.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.LoanSummaryRequest
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.utils.ApiResultHandler
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import stubs.backend.Backend
import java.io.File
import java.net.URL

/** The loan offer, its summary and documents, and the agreement signed with its OTP. */
@RunWith(RobolectricTestRunner::class)
class LoanOfferScreensTest {
    /**
     * Set in the initializer so the base URL is in place before StartApp.repository() is called.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val repository = StartApp.repository()
    private val mobile = "9811100012"
    /**
     * Set by at(), which each test calls before module() reads state with it.
     */
    private lateinit var token: String

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /** A customer signs in and the stand-in's workflow is moved to [step]. */
    private fun at(step: String) = runBlocking {
        StartApp.validatedNetwork()
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        token = (repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult).headers!!["xcc-auth"]!!
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        // Moves the backend's workflow to step for this customer; the reply text is ignored.
        URL(backend.baseUrl() + "stub/step?mobile=$mobile&name=$step").readText()
    }

    /**
     * Returns the workflow's current module name, or null if the answer carries no data; a failed
     * request fails the cast.
     */
    private fun module(): String? = runBlocking {
        ((repository.getCustomerState(token) as SuccessResult).data as CustomerStateResponse).response?.data?.module?.name
    }

    /** Clicks [id] and returns the PDF screen it opens, checked to show [title] and a PDF of the loan. */
    private fun opensPdf(screen: Activity, id: Int, title: String, vararg figures: String): Intent {
        // Waiting with peek leaves the intent queued until nextStartedActivity takes it below.
        // Later waits in the same test then see only screens started after this one.
        screen.findViewById<View>(id).performClick()
        runUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val pdf = shadowOf(screen).nextStartedActivity
        assertEquals(PdfActivity::class.java.name, pdf.component!!.className)
        assertEquals(title, pdf.getStringExtra("letter"))
        // ISO_8859_1 maps each byte to one character, so the PDF's raw bytes can be searched as
        // text.
        val text = File(pdf.getStringExtra("pdf_path")!!).readText(Charsets.ISO_8859_1)
        // The file must begin with the PDF header %PDF- and contain the title and every figure
        // given.
        assertTrue(text.startsWith("%PDF-") && text.contains(title) && figures.all { text.contains(it) })
        return pdf
    }

    /**
     * Returns the Material snackbar's text, or null when no snackbar is in the window.
     */
    private fun snackbar(activity: Activity): String? = activity.window.decorView
        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun theOfferIsChosenItsDocumentsOpenAndTheSummaryFollows() {
        at("loan-offer")
        val next = StartApp.runUntilSettled(StartApp.launch())!!
        assertEquals(ActivityLoanSelecter::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(ActivityLoanSelecter::class.java, next).setup().get()
        // 1000 + 18 * 500 = 10000, and the tenure below is 7 + 8 = 15 days, which gives the
        // summary text.
        screen.binding.amountSeek.progress = 18 // 1000 + 18 * 500
        screen.binding.tenureSeek.progress = 8 // 7 + 8 days
        assertEquals("\u20b910,000 for 15 days", screen.binding.summaryText.text.toString())
        screen.binding.expandIcon.performClick()
        assertTrue(screen.isDetailsVisible && screen.binding.detailsLayout.visibility == View.VISIBLE)
        opensPdf(screen, R.id.kfs_button, "Key Fact Statement", "Loan amount: Rs 10000.0", "Tenure: 15 days")
        opensPdf(screen, R.id.sanction_letter_button, "Sanction Letter", "Processing fee: Rs 200.0")
        screen.binding.continueButton.performClick()
        // runUntilSettled returns the intent the screen ends up starting after Continue, and the
        // !! fails the test if there is none.
        val summary = StartApp.runUntilSettled(screen)!!
        assertEquals(ActivityLoanSummary::class.java.name, summary.component!!.className)
        // The amount and tenure chosen on the sliders must be passed to the summary screen
        // unchanged.
        assertEquals(10000.0, summary.getDoubleExtra(ActivityLoanSummary.LOAN_AMOUNT, 0.0), 0.0)
        assertEquals(15, summary.getIntExtra(ActivityLoanSummary.TENURE_IN_DAYS, 0))
    }

    @Test
    fun theSummaryOpensItsDocumentsAndItsAcceptanceOpensTheAgreement() {
        at("loan-offer")
        val intent = Intent(app, ActivityLoanSummary::class.java)
            .putExtra(ActivityLoanSummary.LOAN_AMOUNT, 5000.0).putExtra(ActivityLoanSummary.TENURE_IN_DAYS, 20)
        val screen = Robolectric.buildActivity(ActivityLoanSummary::class.java, intent).setup().get()
        // The figures are checked against a 5000 loan for 20 days given through the intent, not
        // the slider values of the other test.
        opensPdf(screen, R.id.kfs_button, "Key Fact Statement", "Loan amount: Rs 5000.0", "Interest: Rs 100.0")
        opensPdf(screen, R.id.sanction_letter_button, "Sanction Letter", "Tenure: 20 days")
        screen.findViewById<View>(R.id.accept_button).performClick()
        val next = StartApp.runUntilSettled(screen)!!
        assertEquals(LoanAggrementActivity::class.java.name, next.component!!.className)
        // Accepting on the summary must start the agreement screen with the loan-agreement
        // redirection.
        assertEquals("loan-agreement", next.getStringExtra(ApiResultHandler.REDIRECTION))
    }

    /** At the agreement step (an offer accepted), the agreement screen has asked for its OTP. */
    private fun agreementWithOtpSent(): LoanAggrementActivity {
        at("loan-offer")
        // Accepting an offer of 8000 for 10 days puts the workflow at loan-agreement, as
        // aWrongSigningOtpIsRefused confirms afterwards.
        runBlocking { repository.acceptLoanOffer(token, LoanSummaryRequest(8000.0, 10)) }
        val screen = Robolectric.buildActivity(LoanAggrementActivity::class.java).setup().get()
        screen.binding.actionButton.performClick()
        // The OTP field showing is the sign that the screen's OTP request has finished.
        runUntil { screen.binding.otpLayout.visibility == View.VISIBLE }
        assertEquals(View.INVISIBLE, screen.binding.actionButton.visibility)
        return screen
    }

    /** Signs with [otp]; the screen then moves on or shows the refusal. */
    private fun sign(screen: LoanAggrementActivity, otp: String) {
        screen.binding.otpInput.setText(otp)
        screen.binding.verifyButton.performClick()
        // Either outcome ends the wait: a snackbar for a refusal or a started screen for success.
        // Peek leaves the started intent queued for the caller.
        runUntil { snackbar(screen) != null || shadowOf(screen).peekNextStartedActivity() != null }
    }

    /**
     * Fails with the message timed out when StartApp.runUntil gives up, with 30 as its bound.
     */
    private fun runUntil(done: () -> Boolean) = assertTrue("timed out", StartApp.runUntil(30, done))

    @Test
    fun theAgreementOpensAndIsSignedWithTheOtpAndTheWorkflowMovesToDisbursal() {
        val screen = agreementWithOtpSent()
        // opensPdf has already removed the PDF intent, so sign's wait below reacts only to what
        // the signing starts.
        opensPdf(screen, R.id.view_agreement_button, "Loan Agreement", "Loan amount: Rs 8000.0", "Tenure: 10 days")
        sign(screen, backend.code("sign:C1"))
        assertEquals("disbursal", module())
        assertEquals(ActivityAccountDisbursal::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // After signing, the agreement's PDF must carry the signed line.
        opensPdf(screen, R.id.view_agreement_button, "Loan Agreement", "Signed by the borrower with the OTP")
    }

    @Test
    fun aWrongSigningOtpIsRefused() {
        val screen = agreementWithOtpSent()
        val otp = backend.code("sign:C1")
        // Each digit is raised by one, with 9 wrapping to 0; for example 4821 becomes 5932. The
        // code then differs from the right one in every position.
        sign(screen, otp.map { '0' + (it - '0' + 1) % 10 }.joinToString(""))
        assertEquals("Incorrect OTP", snackbar(screen))
        assertEquals("loan-agreement", module())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withoutASessionTheDocumentButtonsSendNothingAndComeBack() {
        // The offer comes in through the DATA extra as JSON, and no token has been stored in
        // AppPrefs in this test.
        val offer = Intent(app, ActivityLoanSelecter::class.java).putExtra(ApiResultHandler.DATA, """{"maxLoanAmount":20000,"maxTenureInDays":30}""")
        val screen = Robolectric.buildActivity(ActivityLoanSelecter::class.java, offer).setup().get()
        for (button in listOf(screen.binding.kfsButton, screen.binding.sanctionLetterButton)) {
            button.performClick()
            assertTrue(button.isEnabled)
            // A dialog must have been shown, or the !! fails. It must be dismissed again once the
            // click has been handled, and the button stays enabled.
            assertFalse(ShadowDialog.getLatestDialog()!!.isShowing)
        }
    }

    @Test
    fun thePdfScreenShowsItsTitleClosesOnBackAndDeletesItsFile() {
        // Android's PDF renderer (pdfium) does not run under Robolectric: the file is written only
        // once the screens are made, which then leaves their viewers empty.
        val file = File(app.cacheDir, "shown.pdf")
        // The path does not exist yet when both screens are built from this intent.
        val intent = Intent(app, PdfActivity::class.java).putExtra("pdf_path", file.path).putExtra("letter", "Loan Agreement")
        val controller = Robolectric.buildActivity(PdfActivity::class.java, intent).setup()
        val rotated = Robolectric.buildActivity(PdfActivity::class.java, intent).setup()
        assertEquals("Loan Agreement", controller.get().findViewById<TextView>(R.id.letter).text.toString())
        // Backend.pdf builds the bytes of a PDF titled Loan Agreement carrying the given line.
        file.writeBytes(Backend.pdf("Loan Agreement", listOf("Tenure: 10 days")))
        // A screen destroyed to be made again for a new configuration (as on rotation, marked as
        // Robolectric's recreate marks it) keeps the file for the screen made again
        ReflectionHelpers.setField(rotated.get(), "mChangingConfigurations", true)
        rotated.pause().stop().destroy()
        assertTrue(file.exists())
        // onClickBack takes a View, and any view of the screen is passed.
        controller.get().onClickBack(controller.get().findViewById(R.id.letter))
        assertTrue(controller.get().isFinishing)
        controller.destroy()
        // Destroying the screen once it is finishing deletes the file it showed.
        assertFalse(file.exists())
    }
}
