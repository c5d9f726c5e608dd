/*
 * Robolectric tests for the step after a signed loan agreement, each run against its own Backend.
 * The @Before method drives the repository through sign-in, bank details, the loan offer and
 * document signing. It uses stub/step to place the workflow at each step, and checks that the
 * workflow ends at disbursal. One test opens the account disbursal screen from StartApp.launch()
 * and confirms it. The other starts the final disbursal screen and records the states its view
 * model receives until the workflow reaches repayment and the home screen opens.
 */
package com.torbevex.ui

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.dispatch.CallbackDispatcher
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.AccountDetails
import com.torbevex.models.AccountRequest
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.LoanDisbursalResponse
import com.torbevex.models.LoanSummaryRequest
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitDocumentOTP
import com.torbevex.models.SubmitOTPRequest
import com.torbevex.viewmodel.FinalDisbursalViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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

/** A customer who signed the loan agreement: the disbursal step, its payout and the home screen. */
@RunWith(RobolectricTestRunner::class)
class DisbursalTest {
    /**
     * Set in the initializer so the base URL exists before StartApp.repository() is called below.
     * Each test instance gets its own Backend.
     */
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val repository = StartApp.repository()
    private val mobile = "9822200013"
    /**
     * Filled by signTheAgreement before every test and used by state() for its requests.
     */
    private lateinit var token: String

    /** Signs in, adds an account, takes a loan of 10000 for 15 days and signs its agreement. */
    @Before
    fun signTheAgreement() = runBlocking {
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        // The cast and !! fail setup if sign-in fails or the reply has no xcc-auth header.
        token = (repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult).headers!!["xcc-auth"]!!
        // commit() stores the token synchronously, so screens built later in the test can read it.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        URL(backend.baseUrl() + "stub/step?mobile=$mobile&name=bank-details").readText()
        repository.captureBankDetails(token, AccountRequest("CREATE_NEW", AccountDetails("123456789012", "HDFC0001234", "SAVINGS", "HDFC Bank")))
        URL(backend.baseUrl() + "stub/step?mobile=$mobile&name=loan-offer").readText()
        repository.acceptLoanOffer(token, LoanSummaryRequest(10000.0, 15))
        repository.generateDocSigningOtp(token)
        // The signing code is read back from the backend under the key sign:C1 and sent as the
        // agreement OTP.
        repository.submitDocumentOtp(token, SubmitDocumentOTP(backend.code("sign:C1")))
        // Precondition every test relies on: the workflow must already be at disbursal.
        assertEquals("disbursal", state().module?.name)
    }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /**
     * Reads the customer's workflow state; the cast and both !! fail the test when any part of the
     * answer is missing.
     */
    private fun state() = runBlocking {
        ((repository.getCustomerState(token) as SuccessResult).data as CustomerStateResponse).response!!.data!!
    }

    /**
     * Fails the test when StartApp.runUntil gives up first, with 30 as its bound.
     */
    private fun runUntil(done: () -> Boolean) = assertTrue(StartApp.runUntil(30, done))

    @Test
    fun theAppOpensTheAccountDisbursalWhichFetchesTheLoanAndConfirms() {
        val opened = StartApp.runUntilSettled(StartApp.launch())!!
        assertEquals(ActivityAccountDisbursal::class.java.name, opened.component?.className)
        val screen = Robolectric.buildActivity(ActivityAccountDisbursal::class.java, opened).setup().get()
        // 9800.0 is 200 below the 10000 taken in setup, and it matches the Rs 200.0 processing fee
        // the sanction letter of a 10000 loan lists.
        runUntil { screen.binding.loanAmountText.text.toString() == "9800.0" }
        // The account number 123456789012 given in setup is shown with all but its last four
        // digits, 9012, replaced by X.
        assertEquals("XXXXXX9012", screen.binding.accountNumberText.text.toString())
        // An answer without a repayment date leaves the date empty
        CallbackDispatcher(8, screen)(SuccessResult(LoanDisbursalResponse(0, LoanDisbursalResponse.Disbursal(9800.0, "XXXXXX9012", null))))
        assertEquals("", screen.binding.repaymentDateText.text.toString())

        screen.binding.btConfirm.performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(ActivityFinalDisbursal::class.java.name, next.component?.className)
        // The status passed on here is the one the next test starts the final disbursal screen
        // with.
        assertEquals("process", next.getStringExtra("loan_status"))
    }

    @Test
    fun finalDisbursalFollowsThePayoutFromProcessingToDisbursedAndGoesHome() {
        val screen = Robolectric.buildActivity(ActivityFinalDisbursal::class.java,
            android.content.Intent(app, ActivityFinalDisbursal::class.java).putExtra("loan_status", "process")).setup().get()
        assertEquals(app.getString(R.string.is_processing_loan), screen.findViewById<TextView>(R.id.tv_content).text.toString())
        // The states the stand-in answers the screen's calls with (state and workflow update)
        val states = mutableListOf<String?>()
        // ViewModelProvider on the screen returns the FinalDisbursalViewModel kept in its store,
        // so these observers watch that instance's LiveData.
        val model = ViewModelProvider(screen)[FinalDisbursalViewModel::class.java]
        // observeForever needs no lifecycle. Each successful answer is recorded as module:state,
        // for example disbursal:PROCESSING.
        for (answers in listOf(model.getStateResponse, model.updateCustomerWorkFlowResponse)) answers.observeForever {
            ((it as? SuccessResult<*>)?.data as? CustomerStateResponse)?.response?.data?.let { d -> states += "${d.module?.name}:${d.state}" }
        }

        screen.findViewById<View>(R.id.bt_continue).performClick()
        runUntil { shadowOf(screen).peekNextStartedActivity() != null }
        // Passing states as the message shows every recorded state if the check fails.
        assertTrue(states.toString(), "disbursal:PROCESSING" in states)
        assertEquals("repayment", state().module?.name)
        val home = shadowOf(screen).nextStartedActivity
        assertEquals(HomeCardActivity::class.java.name, home.component?.className)
        // Polled once at a time: nothing more is asked, and home opens once
        repeat(35) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(200) }
        assertNull(shadowOf(screen).nextStartedActivity)
        val homeScreen = Robolectric.buildActivity(HomeCardActivity::class.java, home).setup().get()
        // The home title must be among the texts StartApp.texts gathers from the window's views.
        assertTrue(StartApp.texts(homeScreen.window.decorView).contains(app.getString(R.string.home_loan_title)))
    }
}
