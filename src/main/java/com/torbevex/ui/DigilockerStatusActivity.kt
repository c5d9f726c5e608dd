package com.torbevex.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.callbacks.ActivityViewModelSupplier
import app.callbacks.DigilockerStatusCallback
import com.torbevex.R
import com.torbevex.viewmodel.DigilockerStatusViewmodel
import io.sentry.internal.debugmeta.c_2
import prefs.AppPreferences

/**
 * The customer is back from the DigiLocker page: the return is told to the service, whose answer
 * (the next step, or the consent missing) DigilockerStatusCallback hands to ApiResultHandler;
 * "Check status" asks the state again.
 */
class DigilockerStatusActivity : SecureBaseActivity() {

    /**
     * Built through ActivityViewModelSupplier: kind 1 gives the store, kind 0 the factory, kind 2
     * the creation extras.
     */
    val viewModel: DigilockerStatusViewmodel by ViewModelLazy(
        DigilockerStatusViewmodel::class,
        { ActivityViewModelSupplier(this, 1)() as ViewModelStore },
        { ActivityViewModelSupplier(this, 0)() as ViewModelProvider.Factory },
        { ActivityViewModelSupplier(this, 2)() as CreationExtras }
    )

    /** The session token. */
    var authToken: String? = null
    lateinit var loadingDialog: c_2
    var timeoutMillis = 3000L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digilocker_status)
        authToken = AppPreferences(this).getString("xcc-auth")
        loadingDialog = c_2(this)
        // DigilockerStatusCallback kind 1 takes the confirm answer and kind 0 the state answer.
        viewModel.confirmResponse.observe(this, DigilockerStatusCallback(this, 1)::invoke)
        viewModel.getStateResponse.observe(this, DigilockerStatusCallback(this, 0)::invoke)
        // A missing token is passed on as null.
        findViewById<View>(R.id.check_status).setOnClickListener { viewModel.getState(authToken) }
        // Only on the first creation, so a recreated screen does not report the return twice.
        if (savedInstanceState == null) viewModel.confirmRedirect(authToken, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed here so the dialog does not outlive the activity's window.
        loadingDialog.q()
    }
}
