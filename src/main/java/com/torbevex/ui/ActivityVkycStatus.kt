/*
 * Runs the video KYC status screen and lets the user ask for the status again. onCreate turns on
 * edge-to-edge with light status bar icons, inflates and checks the layout, and reads the auth
 * token from the xcc-auth preference. It also subscribes VkycStatusResultHandler observers to the
 * view model's getStateResponse and updateErrorMessageResponse. onClickStatus requires a validated
 * internet connection, shows a snackbar when offline, and otherwise disables the button and calls
 * getState with the token. loadingDialog is created in onCreate, and q() is called on it in
 * onDestroy.
 */
package com.torbevex.ui

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.viewbinding.ViewBindings
import app.callbacks.EdgeToEdgeMode
import app.callbacks.MultiModeCallback
import app.callbacks.VkycStatusResultHandler
import app.callbacks.VkycStoreProvider
import com.airbnb.lottie.LottieAnimationView
import com.torbevex.viewmodel.VkycStatusViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.snackbar.Snackbar
import com.torbevex.R
import prefs.AppPreferences
import app.dispatch.VkycStatusBinding
import io.sentry.internal.debugmeta.c_2
import app.kyc.flow.ObserverWrapper

class ActivityVkycStatus : Hilt_ActivityVkycStatus() {
    lateinit var binding: VkycStatusBinding
    lateinit var loadingDialog: c_2
    /**
     * The view model is built lazily from the store, factory and extras that VkycStoreProvider
     * supplies, so it comes into being on the first read of value, in onCreate.
     */
    val viewModelDelegate: ViewModelLazy<VkycStatusViewModel> =
        ViewModelLazy<VkycStatusViewModel>(
            VkycStatusViewModel::class,
            { VkycStoreProvider(this, 1)() as ViewModelStore },
            { VkycStoreProvider(this, 0)() as ViewModelProvider.Factory },
            { VkycStoreProvider(this, 2)() as CreationExtras }
        )

    /**
     * Null until onCreate reads the xcc-auth preference; onClickStatus sends it as it is, null
     * included.
     */
    var authToken: String? = null

    var pollIntervalMillis = 3000L

    override fun getScreenMode(): EdgeToEdgeMode {
        return EdgeToEdgeMode.STANDARD
    }

    /**
     * After the default back handling, finishAffinity also closes the activities below this one in
     * the task.
     */
    public override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    fun onClickStatus(view: View) {
        // Check internet connectivity first
        val connectivityManager =
            getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetwork
        val networkCapabilities =
            if (activeNetwork != null) connectivityManager.getNetworkCapabilities(activeNetwork) else null
        // A network only counts as connected when it reports INTERNET and has also passed the
        // system's validation check; with no active network or no capabilities, the result is
        // false.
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
        (binding.button as MaterialButton).isEnabled = false
        // Unlike the retry screen, this path makes no call on loadingDialog before requesting the
        // state.
        viewModelDelegate.value.getState(authToken)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        // Inflate the layout and check that its required views are present
        val view = layoutInflater.inflate(2131558466, null, false)

        // Finds a required child view of the inflated layout or fails with its resource name
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        requireChild<TextView>(2131361807)
        requireChild<MaterialCardView>(2131361808)
        // Each lookup throws with the missing view's resource name; the button is the only child
        // kept, for the binding.
        val button = requireChild<MaterialButton>(2131361947)
        requireChild<ImageView>(2131362239)
        requireChild<LottieAnimationView>(2131362398)
        val layout = view as ConstraintLayout
        requireChild<View>(2131362837)
        requireChild<TextView>(2131362906)
        requireChild<TextView>(2131362907)
        binding = VkycStatusBinding(15, layout, button)

        // Set content view
        setContentView(layout)

        // Initialize preferences
        val prefs = AppPreferences(this)
        // Runs after setContentView but before the observers are attached, so authToken is already
        // set by the time any click can call getState.
        authToken = prefs.getString("xcc-auth")

        // Observe API responses
        viewModelDelegate.value.getStateResponse.observe(
            this,
            ObserverWrapper(19, VkycStatusResultHandler(this, 0))
        )

        // The second stream gets its own handler instance, so getState results and error message
        // updates are handled separately.
        viewModelDelegate.value.updateErrorMessageResponse.observe(
            this,
            ObserverWrapper(19, VkycStatusResultHandler(this, 1))
        )

        // Loading dialog
        loadingDialog = c_2(this)

        // R.id.main can only be found here because setContentView has already run, and the
        // listener then receives the window insets that edge-to-edge mode passes down.
        val callback = MultiModeCallback(7)
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById<View>(R.id.main),
            callback
        )
    }

    /**
     * Calls q() on the dialog assigned near the end of onCreate; reading the lateinit field throws
     * if onCreate never reached that point.
     */
    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.q()
    }
}
