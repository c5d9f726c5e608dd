/*
 * Receives the result of a multi-permission request and passes it to the web view's pending
 * prompt. Mode 0 answers a page permission request, and any other mode answers a geolocation
 * prompt.
 */
package app.callbacks

import androidx.activity.result.ActivityResultCallback
import com.torbevex.ui.WebViewVkyc

class WebViewPermissionCallback(
    private val webView: WebViewVkyc,
    private val mode: Int
) : ActivityResultCallback<Map<String, Boolean>> {
    override fun onActivityResult(permissions: Map<String, Boolean>) {

        // An empty result map counts as granted, because all() is true when there are no elements.
        val allGranted = permissions.values.all { it }

        when (mode) {
            0 -> {
                // Answer the pending web page permission request
                if (allGranted) {
                    webView.pendingPermissionRequest?.grant(webView.pendingPermissionRequest?.resources)
                } else {
                    webView.pendingPermissionRequest?.deny()
                }

                // Clears the pending request so a later result cannot answer it a second time.
                webView.pendingPermissionRequest = null
            }
            else -> {
                // Answer the pending geolocation prompt without remembering the choice
                webView.pendingGeolocationCallback?.invoke(webView.pendingGeolocationOrigin, allGranted, false)
                webView.pendingGeolocationOrigin = null
            }
        }
    }
}
