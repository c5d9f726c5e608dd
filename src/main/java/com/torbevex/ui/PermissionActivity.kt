/*
 * Walks the user through a fixed list of runtime permissions one at a time, then asks for
 * exemption from battery optimization and starts a location fetch whose coordinates submitLocation
 * sends through PermissionViewModel. requestNextPermission and onRequestPermissionsResult call
 * each other, and permissionIndex advances only when a permission is granted, until the list runs
 * out. isRequestingPermissions marks a fetch in progress: beginLocationFetch sets it and refuses
 * to start a second fetch, stopLocationFetch clears it, and the timeout runnable and onResume
 * restart a fetch by stopping and then beginning. The screen also shows explanation items built
 * from preferences and a terms checkbox with clickable links, and it routes view-model LiveData to
 * PermissionActivityCallback observers.
 */
package com.torbevex.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.CheckBox
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.core.app.ActivityCompat
import adapters.PaymentListAdapter
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import app.callbacks.PermissionActivityCallback
import app.callbacks.PermissionClickListener
import app.callbacks.PermissionDialogClickListener
import com.torbevex.R
import com.torbevex.models.PermissionItem
import com.torbevex.models.UpdateLocationUpdateRequest
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.ClickableSpanItem
import com.torbevex.viewmodel.PermissionViewModel
import com.google.crypto.tink.internal.r_2
import common.ActivityPermissionBinding
import prefs.AppPreferences
import androidx.core.content.ContextCompat
import io.sentry.internal.debugmeta.c_2

class PermissionActivity : Hilt_PermissionActivity() {
    /**
     * Only beginLocationFetch sets this and stopLocationFetch clears it, so it tracks an active
     * location fetch, not a permission dialog; the timeout runnable and onResume act only while it
     * is true.
     */
    var isRequestingPermissions = false
    lateinit var binding: ActivityPermissionBinding
    private lateinit var recyclerView: RecyclerView
    var authToken: String? = null
    private lateinit var adapter: PaymentListAdapter
    /**
     * Both stay null until assigned from outside this class, and submitLocation needs both
     * non-null.
     */
    var latitude: Double? = null
    var longitude: Double? = null
    private lateinit var locationHelper: r_2
    var isDialogShown: Boolean = false
    lateinit var loadingDialog: c_2
    private lateinit var sharedPrefHelper: AppPreferences
    /**
     * Position in requiredPermissions. It only ever increments and is never reset here, so once
     * all four are granted, later calls go straight to the battery and location step.
     */
    private var permissionIndex = 0
    private val viewModel: PermissionViewModel by viewModels()
    /**
     * onRequestPermissionsResult ignores results that carry any other request code.
     */
    val permissionRequestCode = 101
    var locationTimeoutMillis: Long = 3000 // 3 seconds

    /**
     * Order matters because permissions are requested singly in this sequence.
     */
    private val requiredPermissions =
        arrayListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
        )

    // The delegated property's private getter already has the JVM name getViewModel.
    @JvmName("permissionViewModel")
    fun getViewModel(): PermissionViewModel = viewModel

    /**
     * Already granted permissions are skipped by recursion. For example, with coarse location and
     * Wi-Fi state granted but camera not, the index moves 0, 1, 2 and CAMERA is requested.
     * Recursion depth is at most four.
     */
    fun requestNextPermission() {
        if (permissionIndex < requiredPermissions.size) {
            val permission = requiredPermissions[permissionIndex]

            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // This returns immediately. The user's answer arrives in
                // onRequestPermissionsResult, which increments the index on a grant and calls back
                // here.
                ActivityCompat.requestPermissions(this, arrayOf(permission), permissionRequestCode)
            } else {
                permissionIndex++
                requestNextPermission() // Recursively request next permission
            }
        } else {
            // ✅ All runtime permissions granted — now handle battery optimization
            val packageName = packageName
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager

            // The settings screen opens only when the app is not already exempt. startActivity
            // does not wait for the user's choice, so the location fetch below starts at once
            // either way.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                val intent =
                    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                        data = Uri.parse("package:$packageName")
                    }
                startActivity(intent)
            }

            // ✅ Everything done, continue with your location-related or other logic
            beginLocationFetch()
        }
    }

    /**
     * Bound to the main looper, so the timeout runs on the UI thread, the same thread that touches
     * the fields and views.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * This stops before beginning because beginLocationFetch returns early while the flag is still
     * true.
     */
    private val timeoutRunnable =
        Runnable {
            if (isRequestingPermissions) {
                // Retry logic or show fallback
                stopLocationFetch()
                beginLocationFetch() // Optional: auto-retry
            }
        }

    /**
     * finishAffinity also closes the activities beneath this one in the task that share its
     * affinity, not just this screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finishAffinity()
    }

    @SuppressLint("SuspiciousIndentation")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val window = window
        val api = WindowInsetsControllerCompat(window, window.decorView)
        // Passing false selects light status-bar icons, which suit a dark background.
        api.setAppearanceLightStatusBars(false)
        binding = ActivityPermissionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The permission root layout is padded by the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cl_permission)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // These lateinit helpers must exist before any begin or stop call, because onDestroy and
        // the timeout both use them.
        loadingDialog = c_2(this)
        sharedPrefHelper = AppPreferences(this)
        // This may be null, and it is passed unchanged to updateCustomerLocation.
        authToken = sharedPrefHelper.getString("xcc-auth")
        AppPreferences(this).getString("google_advertising_id")
        locationHelper =
            r_2(
                this,
                this,
                PermissionActivityCallback(this, 2),
            )

        binding.closeBtn.setOnClickListener {
            onBackPressed()
        }

        recyclerView = findViewById(R.id.rvPermissionTypes)
        val policyCheckbox = findViewById<CheckBox>(R.id.policyCheckbox)
        // A missing preference falls back to an empty string, so the text can be blank and the
        // links below can do nothing.
        val termsConditions = sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "INITIAL_APP_PERMISSION") ?: ""
        val termsConditionsUrl =
            sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "TERMS_CONDITIONS_URL") ?: ""
        val privacyUrl = sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "PRIVACY_POLICY_URL") ?: ""
        val term = getString(R.string.terms_of_use)
        val privacy = getString(R.string.title_privacy_policy)
        val termsCheckBox = binding.policyCheckbox
        val termsLinks =
            listOf(
                ClickableSpanItem(term, getColor(R.color.blue_400)) {
                    // An empty URL makes the link a no-op instead of launching a view intent with
                    // an empty Uri.
                    if (termsConditionsUrl.isNotEmpty()) startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(termsConditionsUrl)))
                },
                ClickableSpanItem(privacy, getColor(R.color.blue_400)) {
                    if (privacyUrl.isNotEmpty()) startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl)),
                    )
                },
            )
        ApiResultHandler.setClickableSpans(termsCheckBox, termsConditions, termsLinks)
        // Setup Recycler View
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        // Six display items take titles from string resources and bodies from preferences, with ""
        // when absent. They do not map one-to-one to the four permissions actually requested.
        val permissionItems =
            listOf(
                PermissionItem(
                    getString(2131951728),
                    sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "CAMERA_PERMISSION_TEXT") ?: "",
                ),
                PermissionItem(
                    getString(2131951661),
                    sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "LOCATION_PERMISSION_TEXT") ?: "",
                ),
                PermissionItem(
                    getString(2131952351),
                    sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "USER_PERSONAL_INFO_TEXT") ?: "",
                ),
                PermissionItem(
                    getString(2131951927),
                    sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "INSTALLED_APPS_TEXT") ?: "",
                ),
                PermissionItem(
                    getString(2131951811),
                    sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "DEVICE_INFO_TEXT") ?: "",
                ),
                PermissionItem(
                    getString(2131952225),
                    sharedPrefHelper.getStringSave("ENABLE_PERMISSIONS", "PHONE_STATE_TEXT") ?: "",
                ),
            )

        adapter = PaymentListAdapter(permissionItems, 1)
        recyclerView.setAdapter(adapter)
        binding.btnAllow.setOnClickListener(PermissionClickListener(this, 1))

        // Null emissions are ignored, and each non-null URL opens in an external viewer.
        viewModel.openUrl.observe(
            this,
        ) { url: String? ->
            url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        // Each answer, a customer state, moves the customer on through ApiResultHandler.
        viewModel.updateCustomerLocationResponse.observe(this, Observer(PermissionActivityCallback(this, 0)))
        viewModel.updateErrorMessageResponse.observe(this, Observer(PermissionActivityCallback(this, 1)))
        viewModel.getStateResponse.observe(this, Observer(PermissionActivityCallback(this, 4)))
    }

    /**
     * The guard keeps a single fetch at a time. Disabling Allow prevents a second start from the
     * button. The 30000 ms timeout repeats: each firing calls stop and then begin, and begin posts
     * a new timeout, until stopLocationFetch runs with no restart.
     */
    private fun beginLocationFetch() {
        if (isRequestingPermissions) return
        isRequestingPermissions = true
        // Each attempt submits the first location it gets, also after a failed one.
        isDialogShown = false
        loadingDialog.x()
        binding.btnAllow.setEnabled(false)
        locationHelper.d()
        handler.postDelayed(timeoutRunnable, 30000)
    }

    /**
     * Nothing here checks the flag, so every step runs even when no fetch is active, as in
     * onDestroy. Removing the callback keeps a stale timeout from restarting a fetch.
     */
    fun stopLocationFetch() {
        isRequestingPermissions = false
        loadingDialog.q()
        binding.btnAllow.setEnabled(true)
        handler.removeCallbacks(timeoutRunnable)
        locationHelper.i()
    }

    /**
     * If either coordinate is missing, the user sees a toast and a new fetch begins. That restart
     * does nothing while a fetch is still flagged as active.
     */
    fun submitLocation() {
        if (latitude != null && longitude != null) {
            val req = UpdateLocationUpdateRequest(latitude!!, longitude!!)
            viewModel.updateCustomerLocation(authToken, req)
        } else {
            Toast.makeText(
                this,
                this.resources.getString(R.string.can_not_submit_location_please_try_again),
                Toast.LENGTH_SHORT,
            ).show()
            beginLocationFetch()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Clears the pending timeout so the runnable cannot fire against a destroyed activity.
        stopLocationFetch()
        loadingDialog.q()
    }

    @SuppressLint("MissingSuperCall")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == permissionRequestCode) {
            // Android delivers empty arrays when the request is interrupted. Returning here leaves
            // the index unchanged and requests nothing further.
            if (permissions.isEmpty() || grantResults.isEmpty()) {
                return
            }
            // Only the first entry is read, because each request carries exactly one permission.
            val permission = permissions[0]
            val result = grantResults[0]

            if (result == PackageManager.PERMISSION_GRANTED) {
                permissionIndex++
                requestNextPermission()
            } else {
                // After a denial, a false result means the system will not show the prompt again,
                // for example after "don't ask again", so the user is sent to Settings instead of
                // being re-asked.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    // Permission was permanently denied — send to Settings
                    val dialog = AlertDialog.Builder(this)
                    dialog.setTitle("Permissions Required")
                    dialog.setMessage("You have denied a permission permanently. Please allow it from settings.")
                    dialog.setPositiveButton("Go to Settings", PermissionDialogClickListener(this, 2))
                    // This Cancel has no listener, so it only dismisses the dialog. The index
                    // stays put and the flow halts until something calls requestNextPermission
                    // again.
                    dialog.setNegativeButton("Cancel", null)
                    // Because the dialog is not cancelable, back or an outside tap cannot dismiss
                    // it, and the user must press one of the buttons.
                    dialog.setCancelable(false)
                    dialog.create().show()
                } else {
                    // Retry permission (maybe not fully denied but user hasn't accepted)
                    val dialog = AlertDialog.Builder(this)
                    val title = this.resources.getString(R.string.permissions_denied)
                    dialog.setTitle(title)
                    dialog.setMessage(this.resources.getString(R.string.permissions_denied_description))
                    // The Retry and Cancel behaviour lives in PermissionDialogClickListener,
                    // selected by modes 0 and 1.
                    dialog.setPositiveButton("Retry", PermissionDialogClickListener(this, 0))
                    val cancelListener = PermissionDialogClickListener(this, 1)
                    dialog.setNegativeButton("Cancel", cancelListener)
                    dialog.setCancelable(false)
                    dialog.create().show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // A restart happens only while a fetch is flagged and locationHelper.f() returns true.
        // Stop comes first because begin ignores calls while the flag is set.
        if (isRequestingPermissions) {
            if (locationHelper.f()) {
                stopLocationFetch()
                beginLocationFetch()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
