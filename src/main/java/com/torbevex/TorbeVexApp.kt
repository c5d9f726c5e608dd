package com.torbevex

import app.di.TorbeVexBaseApplication
import com.torbevex.utils.CrashReportingHandler
import com.torbevex.utils.DiagnosticsUtils

/**
 * The application (the manifest names it); its base holds the DI graph. At start it gives the
 * diagnostics their context and installs the crash reporter over the previous default handler.
 */
class TorbeVexApp : TorbeVexBaseApplication() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so diagnostics already have a context when anything after this runs.
        DiagnosticsUtils.appContext = this
        // A handler set on a single thread still takes precedence over this default.
        Thread.setDefaultUncaughtExceptionHandler(CrashReportingHandler(this))
    }
}
