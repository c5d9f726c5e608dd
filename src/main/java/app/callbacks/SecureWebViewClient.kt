package app.callbacks

import android.app.Activity
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torbevex.ui.VideokycStatusActivity

/**
 * The web views' client (kind 0: WebViewActivity's pages): pages open inside the view, and a page
 * whose certificate fails is not loaded (WebViewClient cancels on an SSL error). Kind 1, the video
 * KYC session (WebViewVkyc): the provider ends the session by sending the page to the app's return
 * address ([VKYC_RETURN] with its status, e.g. torbevex://vkyc?status=success), which opens
 * VideokycStatusActivity with it and closes the session.
 */
class SecureWebViewClient(@JvmField val activity: Activity, @JvmField val kind: Int) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url
        // False lets the view load the page itself, for kind 0 and for every address other than
        // the return one.
        if (kind != 1 || !url.toString().startsWith(VKYC_RETURN)) return false
        // The whole return address, status query included, goes as the intent's data.
        activity.startActivity(Intent(Intent.ACTION_VIEW, url, activity, VideokycStatusActivity::class.java))
        // The session screen closes once the status screen has been started.
        activity.finish()
        // True keeps the view from loading the app's own address.
        return true
    }

    companion object {
        /** The app's return address that the video KYC provider is given. */
        const val VKYC_RETURN = "torbevex://vkyc"
    }
}
