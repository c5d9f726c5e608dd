package com.torbevex.ui

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import app.network.NetworkModule
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.StartApp
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.GetBankDetailsResponse
import com.torbevex.models.MobileNumberRequest
import com.torbevex.models.SubmitOTPRequest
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
import java.net.URL

/** The bank step as a signed-in customer at it goes through it. */
@RunWith(RobolectricTestRunner::class)
class BankScreensTest {
    private val backend = Backend.start(0).also { System.setProperty(NetworkModule.BASE_URL_PROPERTY, it.baseUrl()) }
    private val app = RuntimeEnvironment.getApplication()
    private val repository = StartApp.repository()
    private val mobile = "9811100007"
    /**
     * module and accounts throw UninitializedPropertyAccessException if atBankStep has not run.
     */
    private lateinit var token: String

    @After
    fun stop() {
        backend.stop()
        System.clearProperty(NetworkModule.BASE_URL_PROPERTY)
    }

    /** A customer signs in and the stand-in's workflow is moved to the bank step. */
    private fun atBankStep() = runBlocking {
        repository.initiateOtp(MobileNumberRequest(mobile, "+91"))
        token = (repository.submitOtp(SubmitOTPRequest(mobile, backend.code("login:$mobile"))) as SuccessResult).headers!!["xcc-auth"]!!
        // commit writes before the screens built later read the token.
        app.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putString("xcc-auth", token).commit()
        URL(backend.baseUrl() + "stub/step?mobile=$mobile&name=bank-details").readText()
    }

    private fun module(): String? = runBlocking {
        ((repository.getCustomerState(token) as SuccessResult).data as CustomerStateResponse).response?.data?.module?.name
    }

    /**
     * The !! fails the test when the answer carries no account list.
     */
    private fun accounts() = runBlocking {
        ((repository.getBankAccounts(token) as SuccessResult).data as GetBankDetailsResponse).response!!
    }

    private fun runUntil(done: () -> Boolean) = assertTrue("timed out", StartApp.runUntil(20, done))

    /** The details screen once the stand-in's banks are in its list, with [ifsc] and [bank] typed. */
    private fun details(bank: String, ifsc: String): ActivityBankAccountDetails {
        val screen = Robolectric.buildActivity(ActivityBankAccountDetails::class.java).setup().get()
        runUntil { screen.bankNames.isNotEmpty() }
        screen.findViewById<AutoCompleteTextView>(R.id.bank_name_input).setText(bank)
        screen.findViewById<EditText>(R.id.account_number_input).setText("123456789012")
        screen.findViewById<EditText>(R.id.confirm_account_number_input).setText("123456789012")
        screen.findViewById<EditText>(R.id.ifsc_code_input).setText(ifsc)
        screen.findViewById<CheckBox>(R.id.confirmation_check_box).isChecked = true
        // Returns right after the tap; callers run the looper to see what the submission did.
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        return screen
    }

    /**
     * Null when no snackbar is showing.
     */
    private fun snackbar(activity: Activity): String? = activity.window.decorView
        .findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun newAccountIsVerifiedAndTheWorkflowMovesOn() {
        atBankStep()
        val screen = details("HDFC Bank", "HDFC0001234")
        StartApp.runUntilSettled(screen)
        assertEquals("vkyc-redirect", module())
        assertEquals("XXXXXX9012", accounts()[0].maskedAccountNumber)
        assertEquals("HDFC Bank", accounts()[0].bankName)
    }

    @Test
    fun bankAccountsScreenListsTheKeptAccounts() {
        atBankStep()
        StartApp.runUntilSettled(details("Axis Bank", "UTIB0000123"))
        val screen = Robolectric.buildActivity(BankAccountsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        runUntil { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun anExistingAccountIsChosenInstead() {
        atBankStep()
        StartApp.runUntilSettled(details("ICICI Bank", "ICIC0004321"))
        // Back at the bank step, the state opens the list of the customer's accounts
        val state = URL(backend.baseUrl() + "stub/step?mobile=$mobile&name=bank-details").readText()
        assertTrue(state, state.contains("XXXXXX9012"))
        // Launching from the splash screen lets the app follow that state to the bank list on its
        // own.
        val splash = StartApp.launch()
        val next = StartApp.runUntilSettled(splash)!!
        assertEquals(ActivityBankList::class.java.name, next.component!!.className)
        val screen = Robolectric.buildActivity(ActivityBankList::class.java, next).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Measuring and laying out the list makes it create view holders; without that,
        // findViewHolderForAdapterPosition below gives null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(1, list.adapter!!.itemCount)
        // Proceeding with no account chosen only shows the choose_bank_account snackbar.
        screen.findViewById<View>(R.id.proceed_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.choose_bank_account), snackbar(screen))
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen.findViewById<View>(R.id.proceed_button).performClick()
        StartApp.runUntilSettled(screen)
        assertEquals("vkyc-redirect", module())
    }

    @Test
    fun verifyBankChoiceLeadsToTheAccountDetails() {
        val screen = Robolectric.buildActivity(ActivityVerifyBank::class.java).setup().get()
        screen.findViewById<View>(R.id.radio_bank_details).performClick()
        assertTrue(screen.findViewById<View>(R.id.radio_bank_details).isSelected)
        screen.findViewById<View>(R.id.verify_bank_button).performClick()
        assertEquals(ActivityBankAccountDetails::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The verify screen finishes itself, so going back does not return to it.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun badIfscAndUnknownBankAreRefusedAndAPartOfABanksNameTakesThatBank() {
        atBankStep()
        // The screen refuses an IFSC of the wrong form (lower case) and sends nothing
        var screen = details("HDFC Bank", "hdfc0001234")
        assertEquals(screen.getString(R.string.were_unable_to_find_this_call),
            screen.findViewById<EditText>(R.id.ifsc_code_input).error?.toString())
        // and a bank that is not in the list
        screen = details("Nowhere Bank", "HDFC0001234")
        assertEquals("Please select a valid bank from the list",
            screen.findViewById<AutoCompleteTextView>(R.id.bank_name_input).error?.toString())
        assertEquals("bank-details", module())
        assertTrue(accounts().isEmpty())
        // A part of a listed bank's name passes the check: the listed name is what is sent
        StartApp.runUntilSettled(details("HDFC", "HDFC0001234"))
        assertEquals("HDFC Bank", accounts().single().bankName)
    }
}
