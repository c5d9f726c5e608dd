/*
 * Shows the user's bank accounts in a list. onCreate inflates the layout, checks that each
 * required view is present, including three in an included header, and then fetches the accounts
 * with the stored auth token. The adapter starts empty and is refilled only when
 * getBankAccountsResponse delivers a successful result with a non-null response list. Back, by key
 * or through onClickBack, finishes the screen.
 */
package com.torbevex.ui

import androidx.viewbinding.ViewBindings
import prefs.AppPreferences
import app.network.SuccessResult
import com.torbevex.models.GetBankDetailsResponse
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbevex.R
import com.torbevex.viewmodel.BankAccountsViewModel
import com.google.android.material.card.MaterialCardView
import dagger.hilt.android.AndroidEntryPoint
import adapters.BankAccountListAdapter
import io.sentry.internal.debugmeta.c_2

@AndroidEntryPoint
class BankAccountsActivity : Hilt_BankAccountsActivity() {

    /**
     * Built from the root layout, the nested header binding and the recycler view; onCreate reads
     * its Z member as the RecyclerView.
     */
    lateinit var binding: com.google.android.gms.internal.measurement.c_2
    private var authToken: String? = null

    private val viewModel by viewModels<BankAccountsViewModel>()
    private lateinit var loadingDialog: c_2
    companion object{
        const val DEFAULT_VALUE=0
    }
    private lateinit var adapter: BankAccountListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsController =
            androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        val view = layoutInflater.inflate(2131558532, null, false)
        // Id of the first required view that is missing from the layout
        var missingId = 2131361907
        // Same lookup pattern as the outer check: each step sets missingId first, so the exception
        // names the first id not found.
        val viewBinding = run {
            ViewBindings.findChildViewById<MaterialCardView>(view, 2131361907) ?: return@run null
            missingId = 2131361935
            ViewBindings.findChildViewById<ImageButton>(view, 2131361935) ?: return@run null
            missingId = 2131362263
            val accountHeader = ViewBindings.findChildViewById<View>(view, 2131362263) ?: return@run null
            // Id of the first required view that is missing from the included header
            var headerMissingId = 2131362923
            // The included header is checked on its own; a missing column throws at once, with the
            // header's id in the message, instead of returning null to the outer block.
            val headerBinding = run header@{
                val firstColumn = ViewBindings.findChildViewById<TextView>(accountHeader, 2131362923) ?: return@header null
                headerMissingId = 2131362932
                val secondColumn = ViewBindings.findChildViewById<TextView>(accountHeader, 2131362932) ?: return@header null
                headerMissingId = 2131362943
                val thirdColumn = ViewBindings.findChildViewById<TextView>(accountHeader, 2131362943) ?: return@header null
                // The cast result is discarded; it fails with ClassCastException only if the
                // header root is not a LinearLayout.
                accountHeader as LinearLayout
                com.google.android.gms.internal.measurement.c_2(firstColumn, secondColumn, thirdColumn, 12)
            } ?: throw NullPointerException("Missing required view with ID: " + accountHeader.resources.getResourceName(headerMissingId))
            val rootLayout = view as ConstraintLayout
            missingId = 2131362586
            val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, 2131362586) ?: return@run null
            missingId = 2131362837
            ViewBindings.findChildViewById<View>(view, 2131362837) ?: return@run null
            missingId = 2131362862
            ViewBindings.findChildViewById<TextView>(view, 2131362862) ?: return@run null
            missingId = 2131362930
            ViewBindings.findChildViewById<TextView>(view, 2131362930) ?: return@run null
            missingId = 2131362931
            ViewBindings.findChildViewById<TextView>(view, 2131362931) ?: return@run null
            missingId = 2131362936
            ViewBindings.findChildViewById<TextView>(view, 2131362936) ?: return@run null
            com.google.android.gms.internal.measurement.c_2(rootLayout, headerBinding, recyclerView, 15)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        binding = viewBinding
        setContentView(view)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog = c_2(this)
        // The list starts empty so the RecyclerView has an adapter before any response arrives;
        // the accounts are passed to updateList later.
        adapter = BankAccountListAdapter(emptyList(), 2)
        (binding.Z as RecyclerView).layoutManager = LinearLayoutManager(this)
        (binding.Z as RecyclerView).adapter = adapter

        // The request goes out before the observer is attached; LiveData hands its latest value to
        // a new observer once the activity is started, so a response that arrives first is still
        // delivered.
        viewModel.getBankDetails(authToken)
        viewModel.getBankAccountsResponse.observe(this) { response ->
            ((response as? SuccessResult<*>)?.data as? GetBankDetailsResponse)?.let { data ->
                data.response?.let { accounts ->
                    adapter.updateList(accounts)
                }
            }
        }
    }

    /**
     * Unlike the welcome screen, back here ends only this activity and returns to the one below
     * it.
     */
    fun onClickBack(view: View) {
        finish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
