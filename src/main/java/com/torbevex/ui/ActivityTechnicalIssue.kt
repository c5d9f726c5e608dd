/*
 * Runs the retry screen shown after a technical issue. onCreate inflates and checks the layout,
 * reads the stored auth token, and attaches TechnicalIssueStateHandler observers to three LiveData
 * streams on the view model. onClickTryAgain first requires a validated internet connection.
 * Without one it shows a snackbar and stops; otherwise it disables the button, calls
 * loadingDialog.x() and asks the view model for the state using the token. binding and
 * loadingDialog are lateinit, so onCreate must finish before onClickTryAgain or onDestroy touch
 * them.
 */
package com.torbevex.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewbinding.ViewBindings
import app.callbacks.TechnicalIssueStateHandler
import app.callbacks.TechnicalIssueStoreSupplier
import com.google.android.material.snackbar.Snackbar
import com.torbevex.R
import com.torbevex.viewmodel.TechnicalIssueViewModel
import prefs.AppPreferences
import io.sentry.internal.debugmeta.c_2
import app.kyc.flow.ObserverWrapper

class ActivityTechnicalIssue : Hilt_ActivityTechnicalIssue() {
    lateinit var binding: AppPreferences
    lateinit var loadingDialog: c_2
    /**
     * Builds the view model lazily from a store, a factory and creation extras, each taken from a
     * TechnicalIssueStoreSupplier; nothing is created until value is first read.
     */
    val viewModelDelegate: ViewModelLazy<TechnicalIssueViewModel> =
        ViewModelLazy<TechnicalIssueViewModel>(
            TechnicalIssueViewModel::class,
            { TechnicalIssueStoreSupplier(this, 1)() as ViewModelStore },
            { TechnicalIssueStoreSupplier(this, 0)() as ViewModelProvider.Factory },
            { TechnicalIssueStoreSupplier(this, 2)() as CreationExtras }
        )

    /**
     * Stays null until onCreate reads the xcc-auth preference, and is passed to getState
     * unchanged.
     */
    var authToken: String? = null
    var pollIntervalMillis: Long = 3000L

    fun getViewModel(): TechnicalIssueViewModel {
        return viewModelDelegate.value
    }

    /**
     * Calls finishAffinity after the default back handling, so this activity and the ones below it
     * in the same task all finish, not just this one.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    fun onClickTryAgain(view: View) {
        // Check internet connectivity first
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities =
            if (activeNetwork != null) connectivityManager.getNetworkCapabilities(activeNetwork) else null
        // Both INTERNET and VALIDATED are needed, so a network that claims internet but has not
        // passed the system's validation check still counts as offline.
        val isActuallyConnected =
            (activeNetwork != null && networkCapabilities != null &&
                    networkCapabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_INTERNET
                    ) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))

        if (!isActuallyConnected) {
            val noNetworkMsg = resources.getString(R.string.no_network_error)
            val layout = binding.root as ConstraintLayout
            Snackbar.make(layout, noNetworkMsg, Snackbar.LENGTH_SHORT).show()
            return
        }
        (binding.button as Button).isEnabled = false
        loadingDialog.x()
        getViewModel().getState(this.authToken)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate the layout and check that its required views are present
        val view = layoutInflater.inflate(2131558462, null, false)

        // Finds a required child view of the inflated layout or fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        // Each lookup throws as soon as its view is missing, so a layout without any of these five
        // children fails here and not later; only the button is kept.
        val button = requireChild<Button>(2131361949)
        requireChild<LinearLayout>(2131362042)
        requireChild<ImageView>(2131362220)
        requireChild<TextView>(2131362728)
        requireChild<TextView>(2131362729)
        val layout = view as ConstraintLayout
        binding = AppPreferences(15, layout, button)
        setContentView(layout)

        // Reads the token once at creation, so a token stored later is not seen until the activity
        // is recreated.
        val prefs = AppPreferences(this)
        this.authToken = prefs.getString("xcc-auth")

        // Observe API responses
        getViewModel().getStateResponse.observe(
            this, ObserverWrapper(
                18, TechnicalIssueStateHandler(this, 0)
            )
        )
        // Each of the three streams gets its own handler, and observing with this activity as
        // owner ties delivery to its lifecycle.
        getViewModel().updateErrorMessageResponse.observe(
            this, ObserverWrapper(
                18, TechnicalIssueStateHandler(this, 1)
            )
        )
        getViewModel().updateCustomerWorkFlowResponse.observe(
            this, ObserverWrapper(
                18, TechnicalIssueStateHandler(this, 2)
            )
        )

        // Loading dialog
        loadingDialog = c_2(this)
    }

    /**
     * Calls q() on the dialog created at the end of onCreate; if onCreate threw before that
     * assignment, reading the lateinit field here throws instead.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
    }
}
