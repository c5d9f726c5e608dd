/*
 * Reacts to failures in the location flow. It offers the system settings dialog when the error can
 * be resolved and shows a toast otherwise. A failed location request is handed to the helper.
 */
package com.torbevex.utils

import android.content.IntentSender
import android.widget.Toast
import com.torbevex.ui.SecureBaseActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.tasks.OnFailureListener
import com.google.crypto.tink.internal.r_2

// Mode 0 handles unsatisfied location settings; mode 1 handles a failed last-location request.
class LocationSettingsFailureListener(private val locationHelper: r_2, private val mode: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {
        // Any mode other than 0 calls g(), the same path taken for a null last location.
        when (mode) {
            0 -> {
                // Only a ResolvableApiException carries an intent that can ask the user to change
                // settings.
                if (e is ResolvableApiException) {
                    try {
                        val activity = locationHelper.b as SecureBaseActivity
                        // The user's choice returns to the activity's onActivityResult with
                        // request code 1001.
                        e.startResolutionForResult(activity, 1001)
                    } catch (exc: IntentSender.SendIntentException) {
                        // Raised when the resolution intent cannot be sent.
                        Toast.makeText(
                            locationHelper.a as SecureBaseActivity,
                            "Cannot open GPS settings",
                            Toast.LENGTH_SHORT,
                        )
                            .show()
                    }
                } else {
                    Toast.makeText(
                        locationHelper.a as SecureBaseActivity,
                        "Location settings are not satisfied",
                        Toast.LENGTH_SHORT,
                    )
                        .show()
                }
            }
            else -> locationHelper.g()
        }
    }
}
