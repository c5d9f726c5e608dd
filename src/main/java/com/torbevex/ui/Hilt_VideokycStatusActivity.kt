/*
 * Registers HiltInjectCallback with index 0, to run once the activity's context is available.
 */
package com.torbevex.ui

import app.callbacks.HiltInjectCallback

abstract class Hilt_VideokycStatusActivity : SecureBaseActivity() {
    init {
        addOnContextAvailableListener(HiltInjectCallback(this, 0))
    }
}
