/*
 * Hosts a web page in a WebView that can request device permissions and the user's location.
 * PermissionWebChromeClient and WebViewPermissionCallback are both given this activity. The
 * pending request fields and the two permission launchers are public members they can reach, so a
 * web request can be held while the user answers a system prompt. The WebView is paused, resumed
 * and destroyed along with the activity's lifecycle.
 */
package com.torbevex.ui

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.torbevex.R
import com.google.android.gms.internal.measurement.c_2
import app.callbacks.EdgeToEdgeMode
import app.callbacks.MultiModeCallback
import app.callbacks.PermissionWebChromeClient
import app.callbacks.SecureWebViewClient
import app.callbacks.WebViewPermissionCallback

/**
 * WebViewVkyc Activity - Handles VKYC (Video KYC) WebView functionality
 */
class WebViewVkyc : Hilt_WebViewVkyc() {

    private lateinit var binding: c_2
    private lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2
    var pendingPermissionRequest: PermissionRequest? = null
    var pendingGeolocationCallback: GeolocationPermissions.Callback? = null
    var pendingGeolocationOrigin: String? = null

    /**
     * registerForActivityResult must be called before the activity is started, which is why both
     * launchers are created as property initializers.
     */
    val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), WebViewPermissionCallback(this, 0))

    /**
     * Uses the same callback class as the camera launcher; only the selector value 1 distinguishes
     * the location result.
     */
    val locationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), WebViewPermissionCallback(this, 1))

    /**
     * When there is no page history, this falls back to onBackPressed, which this class does not
     * override, so the default back behaviour applies.
     */
    fun onClickBackFromVkyc(view: View) {
        if ((binding.Y as WebView).canGoBack()) (binding.Y as WebView).goBack() else onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        enableEdgeToEdge()

        // Setup Window Insets Controller
        // The library picks the insets controller by SDK level
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        // Initialize binding
        binding = c_2.d0(layoutInflater)
        setContentView(binding.Z as ConstraintLayout)

        // Setup Inset Management
        val mainView = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(mainView, MultiModeCallback(19))
        // The shared web page layout names WebViewActivity's back handler; this screen has its own
        findViewById<View>(R.id.back_button).setOnClickListener(::onClickBackFromVkyc)

        // Create loading dialog
        loadingDialog = io.sentry.internal.debugmeta.c_2(this)

        // Configure toolbar
        (binding.a0 as TextView).text = intent.getStringExtra("header") ?: "Video KYC"
        // Check if we have a URL to load
        val webUrl = intent.getStringExtra("web_url")
        // Without the extra, setupWebView never runs, so the WebView keeps its default settings
        // and has no clients attached.
        if (webUrl != null) {
            setupWebView(webUrl)
        }
    }

    /**
     * Configures the WebView for the video session and loads the given URL
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webUrl: String) {
        (binding.Y as WebView).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                // Lets page media start without a user tap.
                mediaPlaybackRequiresUserGesture = false
                // This only allows the page to ask for location; the prompt itself goes to the
                // WebChromeClient set below.
                setGeolocationEnabled(true)
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            webViewClient = SecureWebViewClient(this@WebViewVkyc, 1)
            // The WebChromeClient is where a WebView delivers page permission requests and
            // geolocation prompts.
            webChromeClient = PermissionWebChromeClient(this@WebViewVkyc)
            loadUrl(webUrl)
        }
    }

    /**
     * View cleanup to prevent memory leaks
     */
    override fun onDestroy() {
        (binding.Y as WebView).apply {
            // destroy must be the last call, because the WebView cannot be used after it.
            clearCache(true)
            clearHistory()
            stopLoading()
            destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        (binding.Y as WebView).onPause()
        super.onPause()
    }

    override fun getScreenMode(): EdgeToEdgeMode = EdgeToEdgeMode.STANDARD

    companion object {
        const val STATE_IDLE = 0
    }

    override fun onResume() {
        super.onResume()
        (binding.Y as WebView).onResume()
    }
}
