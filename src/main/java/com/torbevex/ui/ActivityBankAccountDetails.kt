/*
 * Collects a bank account: an IFSC code, an account number typed twice, a bank name matched
 * against bankNames, and a confirmation checkbox. onCreate reads the stored auth token, wires four
 * view-model LiveData streams to BankAccountDetailsHandler instances and, when a token exists,
 * requests the bank list. redirectToSetAutoDebit validates the fields in a fixed order and stops
 * at the first failure, then builds a CREATE_NEW AccountRequest and passes it to initiatePanny.
 * Results arrive through the observed LiveData streams, not as return values.
 */
package com.torbevex.ui

import com.torbevex.databinding.ActivityBankAccountDetailsBinding
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import prefs.AppPreferences
import com.google.android.material.snackbar.Snackbar
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbevex.R
import com.torbevex.models.AccountDetails
import com.torbevex.models.AccountRequest
import com.torbevex.viewmodel.PannydropViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.kyc.flow.ObserverWrapper
import java.util.regex.Pattern
import app.callbacks.BankAccountDetailsHandler
import app.callbacks.BankAccountViewModelSupplier

@AndroidEntryPoint
class ActivityBankAccountDetails : Hilt_ActivityBankAccountDetails() {

    /**
     * Set in onCreate; reading it before then throws, since it is lateinit.
     */
    lateinit var binding: ActivityBankAccountDetailsBinding

    /**
     * Read from the preferences key xcc-auth in onCreate; while it is null, neither the bank list
     * request nor the submission request is sent.
     */
    var authToken: String? = null

    /**
     * Entries a typed bank name is matched against in redirectToSetAutoDebit; it starts empty, and
     * while it stays empty every submission stops at the bank-name check.
     */
    var bankNames = listOf<String>()

    /**
     * Builds the view model only on first access through getViewModel; the suppliers built with
     * indices 1, 0 and 2 provide the store, factory and creation extras, and each cast throws if a
     * supplier returns another type.
     */
    val viewModelLazy = ViewModelLazy(
        PannydropViewModel::class,
        { BankAccountViewModelSupplier(this, 1)() as ViewModelStore },
        { BankAccountViewModelSupplier(this, 0)() as ViewModelProvider.Factory },
        { BankAccountViewModelSupplier(this, 2)() as CreationExtras }
    )

    lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2

    var delayMillis: Long = 3000

    fun getViewModel(): PannydropViewModel {
        return viewModelLazy.value as PannydropViewModel
    }

    /**
     * Closes this activity and every activity below it in the same task, instead of returning to a
     * previous screen.
     */
    fun onClickBack(view: View) {
        finishAffinity()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // After the default back handling, finishAffinity also closes the activities beneath this
        // one in the task.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        val binding1 = ActivityBankAccountDetailsBinding.inflate(layoutInflater)
        binding = binding1
        // The binding's root must be a ConstraintLayout, or this cast throws.
        setContentView(binding.rootLayout as ConstraintLayout)
        // Edge-to-edge drawing lets content run under the system bars, so the view with ID main is
        // padded by their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        authToken = AppPreferences(this).getString("xcc-auth")
        AppPreferences(this).getString("google_advertising_id")

        // A stored localized confirmation text replaces the checkbox label; when none is found,
        // the layout's own text stays.
        val localized = AppPreferences(this).getStringSave("ADD_BANK", "BANK_ACCOUNT_DETAILS_CONFIRMATION")

        if (localized != null)
            (binding.confirmationCheckBox as CheckBox).setText(localized)

        // Each stream is observed with this activity as lifecycle owner, so callbacks run only
        // while it is active and stop once it is destroyed; the indices 0 to 3 give each stream
        // its own handler.
        getViewModel().getStateResponse.observe(this, ObserverWrapper(
            7,
            BankAccountDetailsHandler(this, 0)
        ))
        getViewModel().updateErrorMessageResponse.observe(this, ObserverWrapper(
            7,
            BankAccountDetailsHandler(this, 1)
        ))
        getViewModel().getBankResponse.observe(this, ObserverWrapper(
            7,
            BankAccountDetailsHandler(this, 2)
        ))
        getViewModel().initiatePannydropResponse.observe(this, ObserverWrapper(
            7,
            BankAccountDetailsHandler(this, 3)
        ))

        loadingDialog = io.sentry.internal.debugmeta.c_2(this)
        // Without a token, the bank list request is skipped.
        if (authToken != null)
            getViewModel().getBankList(authToken!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
    }

    /**
     * Checks the IFSC code, account number, bank name, repeated account number and checkbox in
     * that order. On the first failure it sets an error on that field and focuses it, so only one
     * error shows at a time.
     */
    fun redirectToSetAutoDebit(view: View) {
        // accountName holds the trimmed text of ifscCodeInput; it is checked against the IFSC
        // pattern and sent as the second AccountDetails argument.
        val accountName = (binding.ifscCodeInput as EditText).text.toString().trim()
        val accountNumber = (binding.accountNumberInput as EditText).text.toString().trim()
        val bankName = (binding.bankNameInput as AutoCompleteTextView).text.toString().trim()
        val accountVerification = (binding.confirmAccountNumberInput as EditText).text.toString().trim()

        if (accountName.isEmpty()) {
            (binding.ifscCodeInput as EditText).setError(resources.getString(R.string.error_account_name))
            (binding.ifscCodeInput as EditText).requestFocus()
            return
        }
        // IFSC format: four letters, a zero, then six letters or digits
        val pattern = Pattern.compile("^[A-Z]{4}0[A-Z0-9]{6}$")
        // Matching is case-sensitive and covers the whole string: ABCD0123456 passes, while
        // abcd0123456 fails on case and ABCD1123456 fails because its fifth character is not 0.
        val matcher = pattern.matcher(accountName)
        if (!matcher.matches()) {
            (binding.ifscCodeInput as EditText).setError(resources.getString(R.string.were_unable_to_find_this_call))
            (binding.ifscCodeInput as EditText).requestFocus()
            return
        }

        if (accountNumber.isEmpty()) {
            (binding.accountNumberInput as EditText).setError(resources.getString(R.string.error_bank_account_number))
            (binding.accountNumberInput as EditText).requestFocus()
            return
        }

        // Only the length is checked here: 12345678, with eight characters, is rejected, and any
        // nine or more characters pass.
        if (accountNumber.length < 9) {
            (binding.accountNumberInput as EditText).setError(resources.getString(R.string.bank_account_digits_error))
            (binding.accountNumberInput as EditText).requestFocus()
            return
        }

        if (bankName.isEmpty()) {
            (binding.bankNameInput as AutoCompleteTextView).setError(
                resources.getString(R.string.error_bank_name)
            )
            (binding.bankNameInput as AutoCompleteTextView).requestFocus()
            return
        }

        // Takes the first entry that contains the typed text, case-sensitively. With the list
        // [State Bank, City Bank], typing Bank yields State Bank, and that full entry, not the
        // typed text, goes into the request.
        val bankNameExistInList = bankNames
            .firstOrNull { x: String -> x.contains(bankName) }
        if (bankNameExistInList == null) {
            (binding.bankNameInput as AutoCompleteTextView).setError("Please select a valid bank from the list")
            (binding.bankNameInput as AutoCompleteTextView).requestFocus()
            return
        }

        if (accountVerification.isEmpty()) {
            (binding.confirmAccountNumberInput as EditText).setError(
                resources.getString(R.string.error_account_verifications)
            )
            (binding.confirmAccountNumberInput as EditText).requestFocus()
            return
        }

        // The trimmed strings must match exactly, so 123456789 matches 123456789 but not
        // 0123456789.
        if (accountVerification != accountNumber) {
            (binding.confirmAccountNumberInput as EditText).setError(
                resources.getString(R.string.error_bank_account_verification)
            )
            (binding.confirmAccountNumberInput as EditText).requestFocus()
            return
        }

        // Runs only after every field passes; an unchecked box shows a short Snackbar on the root
        // layout instead of a field error.
        if (!(binding.confirmationCheckBox as CheckBox).isChecked) {
            Snackbar.make(
                binding.rootLayout as ConstraintLayout,
                resources.getString(R.string.confirm_account_details),
                Snackbar.LENGTH_SHORT
            ).show()
            return
        }

        // Arguments are the account number, the IFSC text, the fixed type SAVINGS and the matched
        // list entry.
        val accountDetails = AccountDetails(
            accountNumber,
            accountName,
            "SAVINGS",
            bankNameExistInList
        )

        // Wraps the details in a request with the fixed action CREATE_NEW.
        val pannyRequest = AccountRequest(
            "CREATE_NEW",
            accountDetails
        )

        (binding.submitButton as Button).isEnabled = false

        loadingDialog.x()

        // Without a stored auth token, no request is sent, so the button and the loading dialog
        // are put back.
        if (authToken != null)
            // With a token, this method leaves the button disabled; the outcome comes back through
            // initiatePannydropResponse.
            getViewModel().initiatePanny(authToken!!, pannyRequest)
        else {
            binding.submitButton.isEnabled = true
            loadingDialog.q()
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }

}
