/*
 * Registers HiltInjectCallback with index 1, to run once the activity's context is available.
 */
package com.torbevex.ui

import app.callbacks.HiltInjectCallback

abstract class Hilt_WebViewVkyc : SecureBaseActivity() {
    init {
        addOnContextAvailableListener(HiltInjectCallback(this, 1))
    }
}
