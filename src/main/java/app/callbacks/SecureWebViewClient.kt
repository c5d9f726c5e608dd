package app.callbacks

import android.app.Activity
import android.webkit.WebViewClient

/**
 * The web views' client (kind 0: WebViewActivity's pages): pages open inside the view, and a page
 * whose certificate fails is not loaded (WebViewClient cancels on an SSL error).
 */
class SecureWebViewClient(@JvmField val activity: Activity, @JvmField val kind: Int) : WebViewClient()
