package app.callbacks

import android.Manifest
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import com.torbevex.ui.WebViewVkyc

/**
 * The video KYC session's permission requests: the page's camera and microphone request is kept
 * and the app's permissions asked (cameraPermissionLauncher; WebViewPermissionCallback kind 0
 * grants or denies it), and its location prompt likewise (locationPermissionLauncher, kind 1).
 */
class PermissionWebChromeClient(private val activity: WebViewVkyc) : WebChromeClient() {

    override fun onPermissionRequest(request: PermissionRequest) {
        // The request is kept so that the permission result can grant or deny it later. A newer
        // request replaces it.
        activity.pendingPermissionRequest = request
        // Resources other than camera and microphone map to no permission and are dropped.
        val permissions = request.resources.mapNotNull {
            when (it) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }
        activity.cameraPermissionLauncher.launch(permissions.toTypedArray())
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        // Origin and callback are kept so the permission result can answer the prompt; a newer
        // prompt replaces both.
        activity.pendingGeolocationCallback = callback
        activity.pendingGeolocationOrigin = origin
        // Only coarse location is asked.
        activity.locationPermissionLauncher.launch(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))
    }
}
