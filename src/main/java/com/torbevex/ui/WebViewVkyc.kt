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
import androidx.fragment.app.V_2
import com.torbevex.R
import com.google.android.gms.internal.measurement.c_2
import app.callbacks.EdgeToEdgeMode
import app.callbacks.MultiModeCallback
import app.callbacks.PermissionWebChromeClient
import app.callbacks.SecureWebViewClient
import app.callbacks.WebViewPermissionCallback
import viewcompat.Api30WindowInsetsController
import viewcompat.Api35WindowInsetsController
import viewcompat.LegacyWindowInsetsController
import viewcompat.ViewCompatUtils
import windowinsets.WindowInsetsControllerHelper

/**
 * WebViewVkyc Activity - Handles VKYC (Video KYC) WebView functionality
 */
class WebViewVkyc : Hilt_WebViewVkyc() {

    private lateinit var binding: c_2
    private lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2
    var pendingPermissionRequest: PermissionRequest? = null
    var pendingGeolocationCallback: GeolocationPermissions.Callback? = null
    var pendingUrl: String? = null

    private val cameraPermissionLauncher = registerForActivityResult(V_2(1), WebViewPermissionCallback(this, 0))

    private val audioPermissionLauncher = registerForActivityResult(V_2(1), WebViewPermissionCallback(this, 1))

    fun onClickBackFromVkyc(view: View) {
        if ((binding.Y as WebView).canGoBack()) (binding.Y as WebView).goBack() else onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable edge-to-edge
        enableEdgeToEdge()

        // Setup Window Insets Controller
        val currentWindow = window
        val insetsHelper = WindowInsetsControllerHelper(window.decorView)
        val sdkInt = Build.VERSION.SDK_INT
        (if (sdkInt >= 35) Api35WindowInsetsController(currentWindow, insetsHelper)
        else if (sdkInt >= 30) Api30WindowInsetsController(currentWindow, insetsHelper)
        else LegacyWindowInsetsController(currentWindow, insetsHelper)).setLightBars(false)

        // Initialize binding
        binding = c_2.d0(layoutInflater)
        setContentView(binding.Z as ConstraintLayout)

        // Setup Inset Management
        val mainView = findViewById<View>(R.id.main)
        ViewCompatUtils.setInsetsListener(mainView, MultiModeCallback(19))

        // Create loading dialog
        loadingDialog = io.sentry.internal.debugmeta.c_2(this)

        // Configure toolbar
        (binding.a0 as TextView).text = intent.getStringExtra("header") ?: "Video KYC"
        // Check if we have a URL to load
        val webUrl = intent.getStringExtra("web_url")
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
                mediaPlaybackRequiresUserGesture = false
                setGeolocationEnabled(true)
            }
            setLayerType(View.LAYER_TYPE_HARDWARE, null)

            webViewClient = SecureWebViewClient(this@WebViewVkyc, 1)
            webChromeClient = PermissionWebChromeClient(this@WebViewVkyc)
            loadUrl(webUrl)
        }
    }

    /**
     * View cleanup to prevent memory leaks
     */
    override fun onDestroy() {
        (binding.Y as WebView).apply {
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

    override val screenMode: EdgeToEdgeMode
        get() = EdgeToEdgeMode.STANDARD

    companion object {
        const val STATE_IDLE = 0
    }

    override fun onResume() {
        super.onResume()
        (binding.Y as WebView).onResume()
    }
}
