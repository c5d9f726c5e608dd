package com.torbevex.utils

import app.core.ServiceWrapper
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.crypto.tink.internal.r_2

/** Location updates of [locationHelper]; each result is handled by [ServiceWrapper.onLocationResult]. */
class LocationUpdateCallback(@JvmField val locationHelper: r_2) : LocationCallback() {

    /**
     * Each result gets a new ServiceWrapper built with it, which is handed this callback and so
     * [locationHelper].
     */
    override fun onLocationResult(result: LocationResult) {
        ServiceWrapper(30, result).onLocationResult(this)
    }
}
