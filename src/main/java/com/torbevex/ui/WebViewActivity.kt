/*
 * Displays a web page whose URL and title come from the launching intent's "web_url" and "header"
 * extras. Back navigation walks the WebView's own history before leaving the screen. onCreate
 * turns on edge-to-edge drawing with light status bar icons, installs an insets listener on the
 * main view, and configures the WebView before loading the page.
 */
package com.torbevex.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbevex.R
import com.google.android.gms.internal.measurement.c_2
import app.callbacks.MultiModeCallback
import app.callbacks.SecureWebViewClient
import prefs.AppPreferences
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat

class WebViewActivity : SecureBaseActivity() {
    private lateinit var binding: c_2
    private lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val currentWindow = window
        // Setting this to false draws light status bar icons, which suit a dark background behind
        // the edge-to-edge content.
        WindowInsetsControllerCompat(currentWindow, window.decorView).isAppearanceLightStatusBars = false
        binding = c_2.d0(layoutInflater)
        setContentView(binding.Z as ConstraintLayout)

        // Setup Inset Management
        val mainView = findViewById<View>(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(mainView, MultiModeCallback(18))

        AppPreferences(this).getString("google_advertising_id")
        loadingDialog = io.sentry.internal.debugmeta.c_2(this)


        (binding.Y as WebView).webViewClient = WebViewClient()
        (binding.Y as WebView).settings.javaScriptEnabled = false
        (binding.Y as WebView).settings.allowFileAccess = false
        (binding.Y as WebView).settings.allowContentAccess = false
        (binding.Y as WebView).settings.domStorageEnabled = true
        (binding.Y as WebView).settings.useWideViewPort = true

        (binding.Y as WebView).webViewClient = SecureWebViewClient(this, 0)

        // Later assignments replace earlier ones, so the settings in force at load time are:
        // JavaScript on, file and content access off, DOM storage and wide viewport on, and
        // SecureWebViewClient in mode 0 as the client.
        val webUrl = intent.getStringExtra("web_url")
        (binding.Y as WebView).settings.javaScriptEnabled = true

        // If the extra is missing, nothing is loaded and the WebView stays blank.
        webUrl?.let {
            (binding.Y as WebView).loadUrl(it)
        }

        // Without a "header" extra, the title keeps the layout's text.
        intent.getStringExtra("header")?.let {
            (binding.a0 as TextView).text = it
        }


    }

    /**
     * Follows the same rule as onBackPressed. It calls super directly so the history check is not
     * repeated.
     */
    fun onClickBack(view: View) {
        if ((binding.Y as WebView).canGoBack()) {
            (binding.Y as WebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onBackPressed() {
        if ((binding.Y as WebView).canGoBack()) {
            (binding.Y as WebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // loadingDialog is lateinit, so this depends on onCreate having completed its assignment.
        loadingDialog.q()
    }

    companion object {
        const val STATE_IDLE = 0

        /** Opens [url] in this screen. */
        fun start(context: Context, url: String) {
            // Only "web_url" is set here; callers that need a title must add "header" themselves.
            context.startActivity(Intent(context, WebViewActivity::class.java).putExtra("web_url", url))
        }
    }

}
