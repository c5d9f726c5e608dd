package stubs.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.location.LocationManagerCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Tasks
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.lang.reflect.Proxy

/**
 * STAND-IN FOR GOOGLE PLAY SERVICES' LOCATION, which only a phone with Google Play services has.
 * Under Robolectric (registered in robolectric.properties) this shadow makes LocationServices hand
 * out [standIn], a fused location client and settings client that answer from the device's
 * LocationManager (Robolectric's ShadowLocationManager): the last location is the one a run set
 * (shadowOf(locationManager).simulateLocation(...), or else the system property torbevex.location
 * as "latitude,longitude"), updates are the LocationManager's GPS updates, and the settings check
 * passes while the device's location is on. Only the calls the app makes are answered.
 */
@Implements(LocationServices::class)
class ShadowLocationServices {
    companion object {
        @JvmStatic
        @Implementation
        fun getFusedLocationProviderClient(activity: Activity): FusedLocationProviderClient =
            standIn(activity) as FusedLocationProviderClient

        @JvmStatic
        @Implementation
        fun getSettingsClient(activity: Activity): SettingsClient = standIn(activity) as SettingsClient

        private val listeners = HashMap<LocationCallback, LocationListener>()

        fun standIn(context: Context): Any {
            val manager = context.getSystemService(LocationManager::class.java)
            return Proxy.newProxyInstance(
                ShadowLocationServices::class.java.classLoader,
                arrayOf(FusedLocationProviderClient::class.java, SettingsClient::class.java)
            ) { proxy, method, args ->
                when (method.name) {
                    "getLastLocation" -> Tasks.forResult(lastLocation(manager))
                    "checkLocationSettings" ->
                        if (LocationManagerCompat.isLocationEnabled(manager)) {
                            Tasks.forResult(LocationSettingsResponse(LocationSettingsResult(Status.RESULT_SUCCESS, null)))
                        } else {
                            // The settings asked for are never looked at; with location off this
                            // fails with SETTINGS_CHANGE_UNAVAILABLE, not the RESOLUTION_REQUIRED
                            // that Google Play services usually gives.
                            Tasks.forException(ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE)))
                        }
                    "requestLocationUpdates" -> {
                        val callback = args[1] as LocationCallback
                        val listener = LocationListener { callback.onLocationResult(LocationResult.create(listOf(it))) }
                        listeners[callback] = listener
                        // The LocationRequest's interval and priority are ignored: updates always
                        // come from GPS with a fixed 1000 ms minimum time.
                        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, args[2] as Looper)
                        Tasks.forResult(null)
                    }
                    "removeLocationUpdates" -> {
                        listeners.remove(args[0])?.let { manager.removeUpdates(it) }
                        Tasks.forResult(null)
                    }
                    "hashCode" -> System.identityHashCode(proxy)
                    "equals" -> proxy === args[0]
                    "toString" -> "location stand-in"
                    else -> throw UnsupportedOperationException("location stand-in: ${method.name} is not answered")
                }
            }
        }

        private fun lastLocation(manager: LocationManager): Location? =
            manager.allProviders.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
                ?: System.getProperty("torbevex.location")?.split(",")?.let { (lat, lng) ->
                    Location(LocationManager.GPS_PROVIDER).apply {
                        latitude = lat.trim().toDouble()
                        longitude = lng.trim().toDouble()
                        time = System.currentTimeMillis()
                    }
                }
    }
}
