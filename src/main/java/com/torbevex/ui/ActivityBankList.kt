/*
 * Shows the bank list held in ApiResultHandler.bankList in a vertical RecyclerView and wires two
 * click targets to BankListClickListener. onCreate binds the layout by hand: it checks six child
 * views and throws if any of them is missing. It then reads the auth token and registers
 * BankListResponseHandler observers on three view-model LiveData streams. onResume reads the
 * shared list again, so a list set after the last adapter was built replaces that adapter when the
 * screen returns.
 */
package com.torbevex.ui

import androidx.viewbinding.ViewBindings
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import prefs.AppPreferences
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbevex.R
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.BankListViewModel
import com.google.android.material.button.MaterialButton
import dagger.hilt.android.AndroidEntryPoint
import adapters.BankListAdapter
import app.kyc.flow.ObserverWrapper
import app.callbacks.BankListClickListener
import app.callbacks.BankListResponseHandler
import app.callbacks.BankListViewModelSupplier

@AndroidEntryPoint
class ActivityBankList : Hilt_ActivityBankList() {

    /**
     * Built in onCreate from the root layout, the TextView, the MaterialButton and the
     * RecyclerView; Y, a0 and Z are used cast to RecyclerView, MaterialButton and TextView.
     */
    lateinit var binding: com.google.android.gms.internal.measurement.c_2

    /**
     * Created on the first getViewModel call from BankListViewModelSupplier lambdas with indices
     * 1, 0 and 2, which give the store, factory and creation extras.
     */
    val viewModelLazy = ViewModelLazy(
        BankListViewModel::class,
        { BankListViewModelSupplier(this, 1)() as ViewModelStore },
        { BankListViewModelSupplier(this, 0)() as ViewModelProvider.Factory },
        { BankListViewModelSupplier(this, 2)() as CreationExtras }
    )

    lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2

    /**
     * Read once, when the activity object is constructed; later changes to
     * ApiResultHandler.bankList reach the screen only through onResume.
     */
    val banks = ApiResultHandler.bankList

    /**
     * Stays null when no list was available at creation; the RecyclerView then has no adapter and
     * shows nothing.
     */
    var adapter: BankListAdapter? = null

    var authToken: String? = null

    var delayMillis: Long = 3000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        // Bind the layout's views; a missing required view fails fast
        val view = layoutInflater.inflate(2131558430, null, false)
        // missingId is set to each view's ID just before that view is looked up. When a lookup
        // fails and control falls out of the nested ifs, it names the first absent view: a found
        // TextView with no ImageButton leaves the ImageButton's ID.
        var missingId = 2131361932
        val actionText = ViewBindings.findChildViewById<TextView>(view, 2131361932)
        if (actionText != null) {
            missingId = 2131361935
            // This ImageButton, the plain View and the second TextView are only checked for
            // presence and are not passed to the binding.
            if (ViewBindings.findChildViewById<ImageButton>(view, 2131361935) != null) {
                missingId = 2131362036
                val actionButton = ViewBindings.findChildViewById<MaterialButton>(view, 2131362036)
                if (actionButton != null) {
                    val layout = view as ConstraintLayout
                    missingId = 2131362586
                    val bankRecycler = ViewBindings.findChildViewById<RecyclerView>(view, 2131362586)
                    if (bankRecycler != null) {
                        missingId = 2131362837
                        if (ViewBindings.findChildViewById<View>(view, 2131362837) != null) {
                            missingId = 2131362862
                            if (ViewBindings.findChildViewById<TextView>(view, 2131362862) != null) {
                                binding = com.google.android.gms.internal.measurement.c_2(layout, actionText, actionButton, bankRecycler, 8)
                                setContentView(layout)
                                // Pads main by the system-bar insets so content drawn edge to edge
                                // stays clear of the bars.
                                ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main)) { v, insets ->
                                    val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
                                    insets
                                }
                                loadingDialog = io.sentry.internal.debugmeta.c_2(this)
                                authToken = AppPreferences(this).getString("xcc-auth")
                                AppPreferences(this).getString("google_advertising_id")

                                // Each stream is observed with this activity as lifecycle owner
                                // and gets a BankListResponseHandler with its own index, 0 to 2.
                                getViewModel().getStateResponse.observe(this, ObserverWrapper(
                                    8,
                                    BankListResponseHandler(this, 0)
                                ))
                                getViewModel().updateErrorMessageResponse.observe(this, ObserverWrapper(
                                    8,
                                    BankListResponseHandler(this, 1)
                                ))
                                getViewModel().initiatePannydropResponse.observe(this, ObserverWrapper(
                                    8,
                                    BankListResponseHandler(this, 2)
                                ))

                                adapter = if (banks != null) BankListAdapter(banks) else null

                                (binding.Y as RecyclerView).adapter = adapter

                                (binding.Y as RecyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

                                (binding.a0 as MaterialButton).setOnClickListener(BankListClickListener(this, DEFAULT_STATE))

                                (binding.Z as TextView).setOnClickListener(BankListClickListener(this, 1))
                                // Returning here skips the exception below, which is reached only
                                // when some lookup returned null.
                                return
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into a readable resource name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    fun getViewModel(): BankListViewModel {
        return viewModelLazy.value as BankListViewModel
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
    }

    override fun onResume() {
        super.onResume()
        (binding.Z as TextView).isEnabled = true
        // binding.Z is enabled again on every resume. Because onResume also runs right after
        // onCreate, a list that is non-null at start gets a second adapter at once, while a null
        // list leaves the current adapter in place.
        ApiResultHandler.bankList?.also {
            adapter = BankListAdapter(it)
            (binding.Y as RecyclerView).adapter = adapter
        }
    }

    companion object {
        /**
         * Used as the index for the MaterialButton's BankListClickListener; the TextView's
         * listener uses 1.
         */
        const val DEFAULT_STATE = 0
    }

}
