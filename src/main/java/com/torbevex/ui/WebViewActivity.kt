package com.torbevex.ui

import android.annotation.SuppressLint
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
import viewcompat.Api30WindowInsetsController
import viewcompat.Api35WindowInsetsController
import viewcompat.LegacyWindowInsetsController
import viewcompat.ViewCompatUtils
import windowinsets.WindowInsetsControllerHelper

class WebViewActivity : SecureBaseActivity() {
    private lateinit var binding: c_2
    private lateinit var loadingDialog: io.sentry.internal.debugmeta.c_2

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val currentWindow = window
        val insetsHelper = WindowInsetsControllerHelper(window.decorView)
        val sdkInt = Build.VERSION.SDK_INT
        (if (sdkInt >= 35) Api35WindowInsetsController(currentWindow, insetsHelper)
        else if (sdkInt >= 30) Api30WindowInsetsController(currentWindow, insetsHelper)
        else LegacyWindowInsetsController(currentWindow, insetsHelper)).setLightBars(false)
        binding = c_2.d0(layoutInflater)
        setContentView(binding.Z as ConstraintLayout)

        // Setup Inset Management
        val mainView = findViewById<View>(R.id.main)
        ViewCompatUtils.setInsetsListener(mainView, MultiModeCallback(18))

        AppPreferences(this).getString("google_advertising_id")
        loadingDialog = io.sentry.internal.debugmeta.c_2(this)


        (binding.Y as WebView).webViewClient = WebViewClient()
        (binding.Y as WebView).settings.javaScriptEnabled = false
        (binding.Y as WebView).settings.allowFileAccess = false
        (binding.Y as WebView).settings.allowContentAccess = false
        (binding.Y as WebView).settings.domStorageEnabled = true
        (binding.Y as WebView).settings.useWideViewPort = true

        (binding.Y as WebView).webViewClient = SecureWebViewClient(this, 0)

        val webUrl = intent.getStringExtra("web_url")
        (binding.Y as WebView).settings.javaScriptEnabled = true

        webUrl?.let {
            (binding.Y as WebView).loadUrl(it)
        }

        intent.getStringExtra("header")?.let {
            (binding.a0 as TextView).text = it
        }


    }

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
        loadingDialog.q()
    }

    companion object {
        const val STATE_IDLE = 0
    }

}
