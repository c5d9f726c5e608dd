/*
 * Robolectric tests of loan repayment. Before each test a Backend is started, a customer signs in
 * by OTP and is moved to the repayment step through a stub URL, and UpiPaymentStandIn is installed
 * on the application. The tests then build and drive the dashboard, summary and statements
 * screens. Payments go out as UPI view intents that UpiPaymentStandIn records and answers,
 * cancelled until setPaid() is called. waitFor() bridges the screens' background calls and the
 * test thread by idling the main looper until a condition holds or 20 s pass.
 */
package com.torbevex.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
import kotlinx.coroutines.runBlocking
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
import prefs.AppPreferences
import stubs.backend.Backend
import stubs.payment.UpiPaymentStandIn
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RepaymentTest {
    /**
     * A new Backend is started in customerWithALoan before each test and stopped in stop() after
     * it.
     */
    private lateinit var backend: Backend

    @Before
    fun customerWithALoan() {
        backend = Backend.start(0)
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend.baseUrl())
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Two Retrofit instances are built, one per API, each with its own OkHttp client.
            val repository = NetworkModule.loanRepository(NetworkModule.customerApi(
                NetworkModule.retrofit(app, NetworkModule.okHttpClient())), NetworkModule.appVersionApi(NetworkModule.retrofit(app, NetworkModule.okHttpClient())))
            repository.initiateOtp(MobileNumberRequest("9876500001", "+91"))
            // The OTP is read from the Backend for login:<mobile>; the cast throws if the
            // submission fails.
            val answer = repository.submitOtp(SubmitOTPRequest("9876500001", backend.code("login:9876500001"))) as SuccessResult
            // The token is kept under xcc-auth in AppPreferences, where the screens built later
            // can find it.
            AppPreferences(app).saveString("xcc-auth", answer.headers?.get("xcc-auth"))
        }
        // readText() performs the GET and waits for the answer, so the customer is at the
        // repayment step before any test body runs.
        URL(backend.baseUrl() + "stub/step?mobile=9876500001&name=repayment").readText()
        UpiPaymentStandIn.install(app)
    }

    @After
    fun stop() {
        backend.stop()
        // Clearing the property keeps the next test from picking up this Backend's address.
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    @Test
    fun theDashboardPaysTheDuesACancelledPaymentFailsAndAPaidOneLowersThem() {
        val controller = Robolectric.buildActivity(ActivityRepayment::class.java).setup()
        val dashboard = controller.get()
        // The dashboard loads its model in the background. The due amount is read from that model
        // rather than hard-coded, so the test follows whatever the Backend reports.
        waitFor { dashboard.loanRepaymentModel != null }
        val due = dashboard.loanRepaymentModel!!.loanDetails!!.emiDueAmount!!
        // The label is "Amount due: ₹" followed by the amount as Kotlin prints it, for example 0.0
        // for zero.
        assertEquals("Amount due: ₹$due", dashboard.binding.dueAmountText.text.toString())

        // UpiPaymentStandIn answers cancelled until setPaid(), so this first payment must lead to
        // the failure screen.
        val failure = pay(dashboard)
        assertEquals(ActivityPaymentFailure::class.java.name, failure.component?.className)
        val failed = Robolectric.buildActivity(ActivityPaymentFailure::class.java, failure).setup().get()
        assertEquals("Payment Cancelled", failed.binding.txtPaymentMessage.text.toString())
        failed.binding.btnBackPayment.performClick()
        // Back from the failure screen starts the repayment dashboard again.
        assertEquals(ActivityRepayment::class.java.name, shadowOf(failed).nextStartedActivity.component?.className)

        UpiPaymentStandIn.setPaid()
        val success = pay(dashboard)
        assertEquals(ActivityPaymentSuccess::class.java.name, success.component?.className)
        val paid = Robolectric.buildActivity(ActivityPaymentSuccess::class.java, success).setup().get()
        assertEquals("Payment successful", paid.binding.txtPaymentTitle.text.toString())
        paid.binding.btnBackPayment.performClick()
        // Unlike on the failure screen, the dashboard intent here is waited for rather than taken
        // at once.
        waitFor { shadowOf(paid).peekNextStartedActivity() != null }
        assertEquals(ActivityRepayment::class.java.name, shadowOf(paid).nextStartedActivity.component?.className)

        // The test relies on a pause and resume to refresh the dashboard's model. The wait ends
        // once the reported due is below the amount read at the start.
        controller.pause().resume()
        waitFor { dashboard.loanRepaymentModel!!.loanDetails!!.emiDueAmount!! < due }
        // After the paid payment the due is 0.0 and the loan is CLOSED.
        assertEquals("Amount due: ₹0.0", dashboard.binding.dueAmountText.text.toString())
        assertEquals("CLOSED", dashboard.binding.loanStatusText.text.toString())
    }

    @Test
    fun theSummaryOpensThePaymentOfItsOrderAndSaysWhenItIsCancelled() {
        val dashboard = Robolectric.buildActivity(ActivityRepayment::class.java).setup().get()
        waitFor { dashboard.loanRepaymentModel != null }
        // The action text opens the summary; its intent is taken from the dashboard's shadow and
        // built into ActivityRepaymentSummary.
        dashboard.binding.actionText.performClick()
        val summary = Robolectric.buildActivity(ActivityRepaymentSummary::class.java, shadowOf(dashboard).nextStartedActivity).setup().get()
        val due = dashboard.loanRepaymentModel!!.loanDetails!!.emiDueAmount
        // The summary shows the same due as the dashboard, with the rupee sign and no label.
        assertEquals("₹$due", summary.findViewById<TextView>(R.id.emi_amount_text).text.toString())

        // As on a phone, a payment that no app on the device takes fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        summary.findViewById<TextView>(R.id.pay_button).performClick()
        // The request is recorded per activity, and waiting for it covers the pay click's
        // background work.
        waitFor { UpiPaymentStandIn.request(summary) != null }
        val payment = UpiPaymentStandIn.request(summary)!!.intent
        assertEquals(Intent.ACTION_VIEW to UpiPaymentStandIn.PACKAGE, payment.action to payment.`package`)
        assertTrue(payment.dataString!!.startsWith("upi://pay?"))
        // This is answered with the default cancelled result, which the summary reports in a
        // snackbar rather than on a new screen.
        UpiPaymentStandIn.answer(summary, backend.baseUrl())
        // Idling lets the snackbar text be set before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Payment Cancelled", summary.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun theStatementsListTheLoansAndALoanShowsItsDetails() {
        val intent = Intent(RuntimeEnvironment.getApplication(), StatementActivity::class.java).putExtra("contact_us_url", backend.baseUrl() + "pages/contactUs")
        val statements = Robolectric.buildActivity(StatementActivity::class.java, intent).setup().get()
        // Statements load in the background. The Backend must hold exactly one loan for this
        // customer, since single() throws otherwise.
        waitFor { statements.adapter.items.isNotEmpty() }
        val loan = statements.adapter.items.single()
        val list = statements.findViewById<RecyclerView>(R.id.statement_list)
        // The RecyclerView needs a measure and layout pass, here at 1080 by 1920, to create its
        // row views; without it getChildAt(0) has nothing to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.getChildAt(0).performClick()
        val opened = shadowOf(statements).nextStartedActivity
        // The row passes the loan account number as the statement_item extra.
        assertEquals(loan.loanAccountNumber, opened.getStringExtra("statement_item"))

        val details = Robolectric.buildActivity(LoanStatementDetailsActivity::class.java, opened).setup().get()
        // Details arrive in the background, so the test waits until the account number shown
        // matches the tapped loan.
        waitFor { details.binding.accountNumberText.text.toString() == loan.loanAccountNumber }
        assertEquals("ACTIVE", details.findViewById<TextView>(R.id.txtLoanStatus).text.toString())
        // The Backend's loan is expected to be ACTIVE with a 30-day tenure.
        assertEquals("30 Days", details.findViewById<TextView>(R.id.txtLoanTenure).text.toString())
        details.findViewById<View>(R.id.cardFullRepayment).performClick()
        // The full repayment card opens the contact page whose URL the statements screen was
        // given.
        assertEquals(backend.baseUrl() + "pages/contactUs", shadowOf(details).nextStartedActivity.getStringExtra("web_url"))

        // Without a session the statements are asked for all the same, and the refusal is shown
        AppPreferences(RuntimeEnvironment.getApplication()).saveString("xcc-auth", null)
        // The same intent is reused, now with no token saved. The screen still asks for the
        // statements and must show the refusal in an OtpErrorDialog.
        val signedOut = Robolectric.buildActivity(StatementActivity::class.java, intent).setup().get()
        waitFor { signedOut.supportFragmentManager.findFragmentByTag("OtpErrorDialog") != null }
    }

    /** Pays from the dashboard through the payment stand-in; the result screen it opens. */
    private fun pay(dashboard: ActivityRepayment): Intent {
        // The primary button starts the UPI payment.
        dashboard.binding.primaryButton.performClick()
        waitFor { UpiPaymentStandIn.request(dashboard) != null }
        // Answering makes the dashboard start its result screen, either ActivityPaymentFailure or
        // ActivityPaymentSuccess.
        UpiPaymentStandIn.answer(dashboard, backend.baseUrl())
        // The most recent start is taken, which is the result screen.
        val screen = shadowOf(dashboard).nextStartedActivity
        // the payment app's own request, started before the result screen
        while (shadowOf(dashboard).nextStartedActivity != null) Unit
        return screen
    }

    private fun waitFor(condition: () -> Boolean) {
        // Each round, up to 20 s (20_000 ms), idles the main looper so posted callbacks run, then
        // sleeps 20 ms to give background threads time.
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The condition is checked once more after the deadline, so a last-moment success still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition())
    }
}
