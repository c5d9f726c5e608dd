package com.torbevex.ui

import android.app.Dialog
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import app.callbacks.EdgeToEdgeMode
import app.callbacks.SecureBaseRunnable
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.torbevex.R
import common.Priority

/**
 * Base of the screens that hold the customer's data: they cannot be captured, and while the screen
 * is started a drop of the network shows the no-internet dialog (once per drop) and its return a
 * message.
 */
abstract class SecureBaseActivity : BaseActivity() {

    @JvmField
    var isOnline = true

    private var noInternetDialog: Dialog? = null

    /**
     * ConnectivityManager runs these callbacks off the main thread, so the UI work is posted with
     * runOnUiThread.
     */
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // A network that comes back when no drop was seen shows nothing.
            if (!isOnline) {
                runOnUiThread(SecureBaseRunnable(this@SecureBaseActivity, 0))
            }
        }

        override fun onLost(network: Network) {
            runOnUiThread(SecureBaseRunnable(this@SecureBaseActivity, 1))
        }
    }

    /** How the screen lays itself out under the system bars. */
    open fun getScreenMode(): EdgeToEdgeMode = EdgeToEdgeMode.STANDARD

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set right at creation, so screenshots, recordings and the recents thumbnail of these
        // screens come out blank.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
    }

    override fun onStart() {
        super.onStart()
        // Registered on each start and unregistered on each stop. One callback is thus never
        // registered twice, which throws, and none outlives a stopped screen.
        getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
    }

    override fun onStop() {
        getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        super.onStop()
    }

    /** How the screen ranks itself; a screen that matters less says LOW. */
    open fun getPriority(): Priority = Priority.DEFAULT

    fun showNoInternetDialog() {
        // Not cancelable: only showConnectedMessage takes it away.
        noInternetDialog = MaterialAlertDialogBuilder(this)
            .setMessage(R.string.no_network_error)
            .setCancelable(false)
            .show()
    }

    fun showConnectedMessage() {
        // Reset, so a later onAvailable shows nothing until another drop.
        isOnline = true
        noInternetDialog?.dismiss()
        noInternetDialog = null
        Toast.makeText(this, R.string.internet_connected, Toast.LENGTH_SHORT).show()
    }
}
