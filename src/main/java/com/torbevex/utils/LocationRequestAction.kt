/*
 * Handles the two steps of a last-location lookup as a function value chosen by mode, passing on
 * either the result or the absence of one through the helper.
 */
package com.torbevex.utils

import android.location.Location
import androidx.core.content.ContextCompat
import com.torbevex.ui.SecureBaseActivity
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.crypto.tink.internal.r_2

// Mode 0 requests the last location once settings are satisfied; mode 1 delivers that location.
class LocationRequestAction(private val locationHelper: r_2, private val mode: Int) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when (mode) {
            0 -> {
                // 0 is PackageManager.PERMISSION_GRANTED. Without the permission the call does
                // nothing, and no result or failure is reported.
                if (ContextCompat.checkSelfPermission(
                        locationHelper.a as SecureBaseActivity,
                        "android.permission.ACCESS_COARSE_LOCATION"
                    ) == 0 &&
                    ContextCompat.checkSelfPermission(
                        locationHelper.a as SecureBaseActivity,
                        "android.permission.ACCESS_COARSE_LOCATION"
                    ) == 0
                ) {
                    val task = (locationHelper.d as FusedLocationProviderClient).lastLocation
                    val onLocation = LocationRequestAction(locationHelper, 1)
                    // On success, this class is entered again in mode 1 with the fetched location.
                    task.addOnSuccessListener { location -> onLocation.invoke(location) }
                    // A failed request goes to the listener's mode 1, which calls the helper's
                    // g().
                    task.addOnFailureListener(LocationSettingsFailureListener(locationHelper, 1))
                }
            }
            else -> {
                // lastLocation can be null when no fix is cached; that case also goes to g()
                // instead of the location callback.
                val location = p1 as Location?
                if (location != null) {
                    (locationHelper.c as (Location) -> Unit).invoke(location)
                } else {
                    locationHelper.g()
                }
            }
        }

        // Returns Unit to satisfy the (Any?) -> Any? signature.
        return Unit
    }
}
