package com.torbevex.ui

import android.animation.AnimatorInflater
import android.os.Bundle
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.SplashActions
import app.callbacks.SplashAnimatorListener
import app.callbacks.SplashStateHandler
import app.callbacks.SplashStoreProvider
import app.kyc.flow.UpdateAppFragment
import app.network.SharedContinuation
import com.google.android.gms.internal.measurement.c_2
import com.torbevex.R
import com.torbevex.viewmodel.SplashViewModel
import prefs.AppPreferences

/**
 * The launcher screen. Its logo fades in; when that ends (SplashAnimatorListener) the network and
 * developer-settings checks run, then the app-version check, and past it [checkLoginState] loads
 * the dynamic content and the customer state, whose answer (SplashStateHandler, ApiResultHandler)
 * opens the screen the state names.
 */
class SplashActivity : BaseActivity() {
    init {
        // Runs from the constructor, so it comes before onCreate.
        injectOnContextAvailable()
    }

    lateinit var binding: c_2
    lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2
    var authToken: String? = null
    /**
     * In milliseconds: 3000 is three seconds.
     */
    var splashDelayMillis: Long = 3000L
    var appVersion: String? = null
    var downloadNowRedirectionLink: String? = null

    /** The link that the update dialog's "Update now" opens (SplashActions kind 2). */
    @JvmField
    var updateLink: String? = null

    /**
     * The SplashStoreProvider kinds give the store (1), the factory (0) and the extras (2). The
     * view model is made on the first getViewModel call.
     */
    private val viewModel = ViewModelLazy(
        SplashViewModel::class,
        { SplashStoreProvider(this, 1)() as ViewModelStore },
        { SplashStoreProvider(this, 0)() as ViewModelProvider.Factory },
        { SplashStoreProvider(this, 2)() as CreationExtras }
    )

    fun getViewModel(): SplashViewModel = viewModel.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = c_2.splash(layoutInflater)
        setContentView(binding.Z as ConstraintLayout)
        loadingDialog = io.sentry.internal.debugmeta.c_2(this)
        // versionName is null when the package declares none.
        appVersion = packageManager.getPackageInfo(packageName, 0).versionName
        // The lender's name of the last dynamic content stands until fresh content comes.
        AppPreferences(this).getStringSave("SPLASH_SCREEN", "NBFC_NAME")?.let { (binding.Y as TextView).text = it }

        val model = getViewModel()
        // Every observer is set before the logo animation starts, so no answer to the later checks
        // is missed.
        observe(model.getStateResponse, 0)
        observe(model.updateCustomerWorkFlowResponse, 1)
        observe(model.updateErrorMessageResponse, 2)
        observe(model.updateAppResponse, 3)
        observe(model.dynamicContentResponse, 4)
        // The state is asked for once the dynamic content has come (or failed), so that the next
        // screen finds its texts stored.
        model.dynamicContentResponse.observe(this) { if (it !is SharedContinuation) getViewModel().getState(authToken) }

        AnimatorInflater.loadAnimator(this, R.animator.splash_logo).apply {
            setTarget(binding.a0)
            addListener(SplashAnimatorListener(this@SplashActivity))
            start()
        }
    }

    private fun observe(data: LiveData<Any>, branch: Int) {
        // One handler per branch, made once and reused for every value of that LiveData.
        val handler = SplashStateHandler(this, branch)
        data.observe(this) { handler(it) }
    }

    /** Loads the dynamic content, then the customer state of the stored session (none: null). */
    fun checkLoginState() {
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog.x()
        // The state is not asked for here. The dynamicContentResponse observer asks for it once
        // this content has come.
        getViewModel().getDynamicContent()
    }

    /** A forced update offers only "Update now"; otherwise "Later" goes on with [checkLoginState]. */
    fun showUpdateDialog(force: Boolean) {
        // Copied when the dialog shows. A later change to downloadNowRedirectionLink does not
        // reach this dialog.
        updateLink = downloadNowRedirectionLink
        val dialog = UpdateAppFragment()
        dialog.arguments = bundleOf("force" to force)
        dialog.primaryAction = SplashActions(this, 2)
        dialog.retryCallback = SplashActions(this, 3)
        // The tag lets the fragment be found again in supportFragmentManager.
        dialog.show(supportFragmentManager, "UpdateAppFragment")
    }

    companion object {
        /**
         * Compares two dotted versions part by part as numbers ("1.10" is above "1.9"); a missing
         * or unreadable part counts as 0.
         */
        @JvmStatic
        fun compareVersions(first: String, second: String): Int {
            // Example: "1.10" against "1.9" is [1, 10] against [1, 9], so the result is positive.
            // "2" against "2.0.0" gives 0, and so does "1.a" against "1.0".
            val a = first.split('.').map { it.trim().toIntOrNull() ?: 0 }
            val b = second.split('.').map { it.trim().toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                // Only the sign counts: negative when the first version is lower.
                val c = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}
