/*
 * Builds the welcome screen, which shows the stored lender name and loan amount, and then runs a
 * location-permission check, a single location fix and a submission of that fix through the view
 * model. Permissions are checked one entry at a time by requestPermissions and
 * onRequestPermissionsResult. Once every entry is granted, startLocationUpdates begins one
 * location cycle, guarded by locationRequested and a 30-second timeout. The locationHelper
 * callback ends the cycle, stores the coordinates and calls submitLocation, whose result returns
 * through createCustomerStateResponse into requestLocation. LiveData observers set in onCreate
 * restart the permission check or a location cycle as the view model reports back.
 */
package com.torbevex.ui

import androidx.viewbinding.ViewBindings as ViewBindingFinder
import androidx.appcompat.app.AlertDialog
import prefs.AppPreferences
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.torbevex.R
import com.torbevex.models.UpdateLocationUpdateRequest
import com.torbevex.utils.ApiResultHandler
import com.torbevex.viewmodel.WelcomeViewModel
import com.google.crypto.tink.internal.r_2
import dagger.hilt.android.AndroidEntryPoint
import io.sentry.internal.debugmeta.c_2
import app.kyc.flow.UpdateAppFragment
import app.callbacks.WelcomeActions
import app.network.ApiResponse

@AndroidEntryPoint
class ActivityWelcome : Hilt_ActivityWelcome() {

    /**
     * Filled in onCreate from the inflated layout; each use casts one of its members to a concrete
     * view type.
     */
    private lateinit var binding: r_2

    val viewModel by viewModels<WelcomeViewModel>()
    /**
     * True from startLocationUpdates until stopLocationUpdates; it stops a second start while a
     * cycle is active and tells onResume whether a cycle needs restarting.
     */
    private var locationRequested = false
    @JvmField
    var authToken: String? = null
    private  var customerJourneyType:String? = null
    private lateinit var loadingDialog: c_2

    private val timeoutHandler = Handler(Looper.getMainLooper())
    /**
     * Posted by startLocationUpdates and removed by stopLocationUpdates, so a cycle that ends with
     * a fix also cancels its timeout.
     */
    private val timeoutRunnable = Runnable { stopLocationUpdates() }

    private var latitude: Double? = null
    private var longitude: Double? = null
    private  var isEligibleToReapply:Boolean? = null

    /**
     * Entries are checked in list order; permissionIndex points at the next entry to check and
     * moves past the end once all are granted, which is when requestPermissions moves on to the
     * location step. With the single entry here, 0 means not yet confirmed and 1 means done.
     */
    private val requiredPermissions = arrayListOf( android.Manifest.permission.ACCESS_COARSE_LOCATION)
    private val permissionRequestCode = 101
    private var permissionIndex = 0
    /**
     * Passed only to ApiResultHandler.handleResult in requestLocation; it is separate from the
     * 30-second location timeout.
     */
    private var timeoutMillis = 3000L
    companion object{
        const val DEFAULT_VALUE=0
    }
    private lateinit var locationHelper: r_2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        val windowInsetsController = androidx.core.view.WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false
        // Inflated with no parent; it becomes the content view only after every required child
        // below has been found.
        val view = layoutInflater.inflate(2131558468, null, false)
        // Id of the first required view that is missing from the layout
        var missingId = 2131361881
        // Each step sets missingId before its lookup, so a null lookup makes the run block yield
        // null and the exception names the first id that was not found. Several lookups exist only
        // for this check, and their views are discarded.
        val viewBinding = run {
            val amountText = ViewBindingFinder.findChildViewById(view, 2131361881) as TextView? ?: return@run null
            missingId = 2131361890
            val locationButton = ViewBindingFinder.findChildViewById(view, 2131361890) as TextView? ?: return@run null
            missingId = 2131361921
            val contentLayout = ViewBindingFinder.findChildViewById(view, 2131361921) as LinearLayout? ?: return@run null
            missingId = 2131362054
            ViewBindingFinder.findChildViewById(view, 2131362054) as CardView? ?: return@run null
            missingId = 2131362205
            ViewBindingFinder.findChildViewById(view, 2131362205) as ImageView? ?: return@run null
            missingId = 2131362206
            ViewBindingFinder.findChildViewById(view, 2131362206) as TextView? ?: return@run null
            missingId = 2131362277
            ViewBindingFinder.findChildViewById(view, 2131362277) as ImageView? ?: return@run null
            missingId = 2131362280
            val profileIcon = ViewBindingFinder.findChildViewById(view, 2131362280) as ImageView? ?: return@run null
            missingId = 2131362389
            ViewBindingFinder.findChildViewById(view, 2131362389) as LinearLayout? ?: return@run null
            // If the layout root is not a ConstraintLayout, this cast throws ClassCastException
            // rather than the missing-view exception.
            val rootLayout = view as ConstraintLayout
            missingId = 2131362482
            val lenderNameText = ViewBindingFinder.findChildViewById(view, 2131362482) as TextView? ?: return@run null
            missingId = 2131362837
            ViewBindingFinder.findChildViewById<View>(view, 2131362837) ?: return@run null
            missingId = 2131362873
            ViewBindingFinder.findChildViewById(view, 2131362873) as TextView? ?: return@run null
            missingId = 2131362881
            ViewBindingFinder.findChildViewById(view, 2131362881) as TextView? ?: return@run null
            // Only six of the found views are kept, in this argument order.
            r_2(rootLayout, amountText, locationButton, contentLayout, profileIcon, lenderNameText)
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        binding = viewBinding
        setContentView(view)
        // Pads the view with id main by the system bar insets so edge-to-edge content stays clear
        // of the bars; returning the insets passes them on to children.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        val appPreferences =
            AppPreferences(this)
        val totalLoanAmount =
            appPreferences.getStringSave("APPLY_NOW", "LOAN_AMOUNT")
        val lenderName =
            appPreferences.getStringSave("APPLY_NOW", "NBFC_NAME")
        // The lender name replaces the layout text only when it is present, while the amount is
        // always written with a rupee prefix.
        if (lenderName != null) {
            (binding.f as TextView).text = lenderName
        }
        (binding.b as TextView).text = "₹ $totalLoanAmount"
        authToken = AppPreferences(this).getString("xcc-auth")
        AppPreferences(this).getString("google_advertising_id")
        // A failed read falls back to an empty journey type, which hides the icon below just as
        // any value other than REPEAT_CUSTOMER_JOURNEY does.
        try {
             customerJourneyType = AppPreferences(this).getString("customerJourneyType")
        }catch (exception: Exception){
            customerJourneyType = ""
        }

        // A missing extra gives false, and so does any exception, so the dialog below opens only
        // when the caller passed true.
        try {
            isEligibleToReapply = intent.getBooleanExtra("isEligibleToReapply",false)
        }catch (exception: Exception){
            isEligibleToReapply = false
        }

        if (isEligibleToReapply == true){
            val updateAppDialog = UpdateAppFragment()
            // WelcomeActions with 0 becomes the dialog's retry callback; requestLocation uses the
            // same class with 1.
            updateAppDialog.retryCallback = WelcomeActions(this, 0)
            updateAppDialog.show(supportFragmentManager, "UpdateAppFragment")


        }

        if (customerJourneyType == "REPEAT_CUSTOMER_JOURNEY"){
            (binding.e_2 as ImageView).visibility = View.VISIBLE
        }else{
            (binding.e_2 as ImageView).visibility = View.GONE

        }

        // The callback ends the cycle before saving the coordinates, so the timeout is cancelled
        // and the first fix delivered is the one submitted.
        locationHelper = r_2(this, this) { location: Location ->
            stopLocationUpdates()
            this@ActivityWelcome.latitude = location.latitude
            this@ActivityWelcome.longitude = location.longitude
            submitLocation()
        }
        loadingDialog= c_2(this)
        // State and error responses restart the permission walk, a workflow update starts a new
        // location cycle, and the customer-state response goes to requestLocation.
        viewModel.getStateResponse.observe(this) {
            requestPermissions()
        }

        viewModel.updateCustomerWorkFlowResponse.observe(this) {
            startLocationUpdates()
        }

        viewModel.createCustomerStateResponse.observe(this) { response ->
            requestLocation(response as ApiResponse<*>, authToken, loadingDialog, viewModel)
        }

        viewModel.updateErrorMessageResponse.observe(this) {
            requestPermissions()
        }

        (binding.c as TextView).setOnClickListener {
            // startLocationUpdates disables this view and stopLocationUpdates enables it again, so
            // taps during a cycle are ignored.
            requestPermissions()
        }
        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        (binding.d as LinearLayout).startAnimation(animation)

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only this screen's request code is handled, and only the first result is read, because
        // requestPermissions asks for one permission at a time. Empty arrays, which the platform
        // delivers when a request is interrupted, are ignored.
        if (requestCode == permissionRequestCode) {
            if (permissions.isEmpty() || grantResults.isEmpty()) return

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With one list entry, the index becomes 1, and requestPermissions goes on to the
                // battery and location step.
                permissionIndex++
                requestPermissions()  // check next permission
            } else {
                // If the system will no longer show a rationale after a denial, the dialog can
                // only send the user to this app's settings page.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    AlertDialog.Builder(this).apply {
                        setTitle("Permissions Required")
                        setMessage("You have denied a permission permanently. Please allow it from settings.")
                        setPositiveButton("Go to Settings") { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", this@ActivityWelcome.packageName, null)
                            this@ActivityWelcome.startActivity(intent)
                        }
                        setNegativeButton("Cancel", null)
                        setCancelable(false)
                    }.create().show()
                } else {
                    // Retry resets the index to 0, so every entry is checked again from the start.
                    val onRetry = {
                        permissionIndex = 0
                        requestPermissions()
                    }
                    AlertDialog.Builder(this).apply {
                        setTitle(getString(R.string.permission_required))
                        setMessage(getString(R.string.permission_required_message))
                        setPositiveButton("Retry") { _, _ ->
                            onRetry()
                        }
                        setNegativeButton("Cancel") { _, _ ->
                            finish()
                        }
                        setCancelable(false)

                    }.create().show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // An active cycle is restarted on return when locationHelper.f() returns true; stop must
        // come first because startLocationUpdates returns early while locationRequested is set.
        if (locationRequested) {
            if (locationHelper.f()) {
                stopLocationUpdates()
                startLocationUpdates()
            }
        }
    }

    fun requestPermissions() {

        // Passes over entries that are already granted and stops at the first missing one; its
        // answer resumes the walk in onRequestPermissionsResult.
        if (permissionIndex < requiredPermissions.size) {
            val permission = requiredPermissions[permissionIndex]
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(permission), permissionRequestCode)
            } else {
                permissionIndex++
                requestPermissions() // check next permission
            }
        } else {
            // All permissions granted
            val powerManager = getSystemService(POWER_SERVICE) as PowerManager
            val packageName = packageName

            // Opens the battery-optimization exemption screen when the app is not already exempt;
            // the location cycle starts right after, without waiting for the user's choice.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
                intent.data = Uri.parse("package:$packageName")
                startActivity(intent)
            }

            startLocationUpdates()
        }
    }

    private fun startLocationUpdates() {
        // The early return keeps repeated triggers (button, observers, onResume) from starting a
        // second loading dialog or a second timeout.
        if (locationRequested) return

        locationRequested = true
        loadingDialog.x()
        (binding.c as TextView).setEnabled(false)

        locationHelper.d()

        // After 30 seconds (1000 * 30 ms) without a fix, the timeout calls stopLocationUpdates,
        // which re-enables the button and submits nothing.
        timeoutHandler.postDelayed(timeoutRunnable, 1000 * 30)
    }

    /**
     * Runs when a fix arrives, on timeout, on a restart from onResume and in onDestroy, so it can
     * run when no cycle is active.
     */
    private fun stopLocationUpdates() {
        locationRequested = false
        loadingDialog.q()
        (binding.c as TextView).setEnabled(true)

        timeoutHandler.removeCallbacks(timeoutRunnable)
        locationHelper.i()
    }

    private fun submitLocation(){
        if (latitude != null && longitude != null) {
            // The request takes both coordinates as non-null doubles, so both must be set first.
            val updateLocationUpdateRequest = UpdateLocationUpdateRequest(latitude!!, longitude!!)
            viewModel.createCustomerState(authToken, updateLocationUpdateRequest)
        } else {
            Toast.makeText(this, resources.getString(R.string.unable_to_get_the_location), Toast.LENGTH_SHORT).show()
            startLocationUpdates()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes any pending timeout, so it cannot run after the activity is gone.
        stopLocationUpdates()
        loadingDialog.q()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finishAffinity closes this activity and the ones below it in the task, so back leaves
        // the flow instead of returning to an earlier screen.
        finishAffinity()
    }


    fun onClickBack(view: View) {
        finishAffinity()
    }

    fun onClickProfileIcon(view: View) {
        val intent = Intent(this, ActivityProfile::class.java)
        startActivity(intent)
    }

    /**
     * Passes the customer-state response to ApiResultHandler with the token, loading dialog and
     * timeoutMillis. The lambda posts WelcomeActions(this, 1) to the main looper, so it runs after
     * the current callback returns rather than inside it.
     */
    fun requestLocation(response: ApiResponse<*>, token: String?, loadingDialog: c_2, viewModel: WelcomeViewModel) {
        ApiResultHandler.handleResult(
            response,
            token,
            loadingDialog,
            this,
            { _, _ ->
                // Asked again (a step still processing, or a retry): the workflow is updated and
                // a new location cycle follows.
                Handler(Looper.getMainLooper()).post { WelcomeActions(this, 1).invoke() }
            },
            timeoutMillis
        )
    }
}
