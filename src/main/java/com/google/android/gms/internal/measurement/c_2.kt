package com.google.android.gms.internal.measurement

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbevex.R
import com.torbevex.ui.PermissionActivity
import com.torbevex.ui.SplashActivity
import com.torbevex.viewmodel.PermissionViewModel
import com.torbevex.viewmodel.SplashViewModel

/**
 * The app's own class under this name, merged: [kind] picks what it is. Kind 21 is the splash's
 * step after a customer state that ApiResultHandler calls back with the token and the poll
 * interval: it asks for the state again ([a0] the SplashViewModel, [Y] the SplashActivity, [Z] the
 * result handled). Kind 0 is the splash screen's view binding ([splash]): [a0] the logo, [Y] the
 * title, [Z] the root. Kind 1 is the web page screen's view binding ([d0]). Kind 20 is the same
 * step of the permissions screen ([a0] the PermissionViewModel, [Y] the PermissionActivity). Kind 8 is the bank
 * list screen's view binding: [a0] the action button, [Y] the accounts list, [Z] the add-account
 * text (the root is the screen's content). Kind 12 is the bank accounts screen's header binding:
 * [a0], [Y] and [Z] its three text columns (bank name, IFSC and account number); kind 15 is that
 * screen's view binding: [a0] the root, [Y] the header's binding (kind 12), [Z] the accounts list.
 */
class c_2(
    @JvmField val a0: Any?,
    @JvmField val Y: Any?,
    @JvmField val Z: Any?,
    @JvmField val kind: Int
) : (String?, Long) -> Unit {

    /**
     * Only kinds 20 and 21 act on a call; every other kind returns without doing anything.
     */
    override fun invoke(token: String?, timeout: Long) {
        when (kind) {
            20 -> {
                val activity = Y as PermissionActivity
                // A finishing or destroyed screen starts no request, so a late callback does
                // nothing to a screen that is leaving.
                if (!activity.isFinishing && !activity.isDestroyed) (a0 as PermissionViewModel).getState(token)
            }
            21 -> {
                // A screen that is already leaving asks for nothing more.
                val activity = Y as SplashActivity
                if (!activity.isFinishing && !activity.isDestroyed) (a0 as SplashViewModel).getState(token)
            }
        }
    }

    /** Kind 8: made from the root, the add-account text, the action button and the list. */
    constructor(root: Any?, text: Any?, button: Any?, list: Any?, kind: Int) : this(button, list, text, kind)

    companion object {
        /** Inflates the splash layout; fails with the resource name when a bound view is missing. */
        @JvmStatic
        fun splash(inflater: LayoutInflater): c_2 {
            // Inflated with no parent; the caller sets it as the content view.
            val root = inflater.inflate(R.layout.activity_splash, null, false) as ConstraintLayout
            // Resolves each bound view or throws with the resource name, so a layout mismatch
            // fails at inflation rather than on first use.
            fun <T : View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            // Argument order follows kind 0: logo, title, root.
            return c_2(child<ImageView>(R.id.splash_logo), child<TextView>(R.id.splash_title), root, 0)
        }

        /** Kind 1, the web page screen's view binding: [a0] the title, [Y] the WebView, [Z] the root. */
        @JvmStatic
        fun d0(inflater: LayoutInflater): c_2 {
            val root = inflater.inflate(R.layout.activity_web_view, null, false) as ConstraintLayout
            return c_2(root.findViewById<TextView>(R.id.web_title), root.findViewById<WebView>(R.id.web_view), root, 1)
        }
    }
}
