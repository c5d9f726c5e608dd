package com.torbevex

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method

/**
 * Robolectric's runner, with the app started as a phone starts it: the process's default
 * uncaught-exception handler (which on a phone ends the process; here it keeps the crash in
 * [ProcessEnd]) is set before the app, and the manifest's content providers (Firebase's and
 * Sentry's) are created before Application.onCreate. Robolectric has the second in it but leaves it
 * off unless told.
 */
class PhoneTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {

    /** The process's end: the crash that reached it, last handler of the chain. */
    object ProcessEnd : Thread.UncaughtExceptionHandler {
        /**
         * Volatile because the crash can be recorded on a thread other than the test's.
         */
        @Volatile
        var crash: Throwable? = null

        override fun uncaughtException(thread: Thread, exception: Throwable) {
            // Keeps only the latest crash and never ends the process.
            crash = exception
        }
    }

    // The test sees the same ProcessEnd as the runner, not the sandbox's copy of it.
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass(ProcessEnd::class.java).build()

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        // Cleared for each test, so a crash left by an earlier test is not seen.
        ProcessEnd.crash = null
        // Set before super.beforeTest creates the application, so any handler the app installs
        // chains back to ProcessEnd.
        Thread.setDefaultUncaughtExceptionHandler(ProcessEnd)
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // The setter is found by name through reflection, and the flag has to be set before
        // super.beforeTest creates the providers and the Application.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}
