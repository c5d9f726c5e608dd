package com.google.crypto.tink.internal

import android.app.Activity
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.torbevex.utils.LocationRequestAction
import com.torbevex.utils.LocationSettingsFailureListener
import com.torbevex.utils.LocationUpdateCallback

/**
 * The app's own helper under this name: the welcome screen's view binding and the location helper.
 * As location helper: [a] and [b] the activity, [c] the (Location) -> Unit that takes a location,
 * [d] the fused location client and [e_2] the location request, both set when updates start, [f]
 * the callback of the running updates. As the welcome screen's binding: [a] the root, [b] the
 * amount, [c] the location button, [d] the content block, [e_2] the profile icon, [f] the lender.
 */
class r_2(@JvmField var a: Any?, @JvmField var b: Any?, @JvmField var c: Any?) {

    @JvmField
    var d: Any? = null

    @JvmField
    var e_2: Any? = null

    @JvmField
    var f: Any? = null

    /**
     * In this form d, e_2 and f hold views, not location objects, so the location methods must not
     * run on an instance built this way.
     */
    constructor(root: ConstraintLayout, amount: Any?, button: Any?, content: Any?, profileIcon: Any?, lender: Any?) :
        this(root, amount, button) {
        d = content
        e_2 = profileIcon
        f = lender
    }

    /**
     * Starts a location fetch: once the device's location settings are satisfied, the last known
     * location goes to [c] ([LocationRequestAction]); failing settings end in
     * [LocationSettingsFailureListener].
     */
    fun d() {
        val activity = a as Activity
        // The client and the request are stored so that g can request updates with the same
        // request later.
        d = LocationServices.getFusedLocationProviderClient(activity)
        // High accuracy with a one-second interval. The interval only matters for updates started
        // by g.
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L).build()
        e_2 = request
        val settings = LocationSettingsRequest.Builder().addLocationRequest(request).build()
        // Both outcomes are handed this helper: success goes through LocationRequestAction,
        // failure through LocationSettingsFailureListener.
        val action = LocationRequestAction(this, 0)
        LocationServices.getSettingsClient(activity).checkLocationSettings(settings)
            .addOnSuccessListener { action.invoke(it) }
            .addOnFailureListener(LocationSettingsFailureListener(this, 0))
    }

    /** True when a fetch can run now: the location permission is granted and the device's location is on. */
    fun f(): Boolean {
        val activity = a as Activity
        // With no location service, it reports not ready instead of failing.
        val manager = activity.getSystemService(LocationManager::class.java) ?: return false
        // Only coarse location is checked; fine location is not required for true.
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            LocationManagerCompat.isLocationEnabled(manager)
    }

    /** No last location is known: asks for updates; the first one goes to [c] (see [LocationUpdateCallback]). */
    fun g() {
        // Does nothing until d has run and set the client.
        val client = d as FusedLocationProviderClient? ?: return
        val callback = LocationUpdateCallback(this)
        // Kept so that i removes exactly this callback.
        f = callback
        // Updates arrive on the main looper.
        client.requestLocationUpdates(e_2 as LocationRequest, callback, Looper.getMainLooper())
    }

    /** Stops the running updates, if any. */
    fun i() {
        // With no updates running it returns at once; f is cleared before the removal.
        val callback = f as? LocationCallback ?: return
        f = null
        (d as FusedLocationProviderClient?)?.removeLocationUpdates(callback)
    }
}
