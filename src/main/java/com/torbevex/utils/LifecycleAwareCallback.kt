/*
 * Forwards task callbacks to a delegate until the observed lifecycle is destroyed. After that it
 * ignores them, reports not ready, and releases the delegate.
 */
package com.torbevex.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

internal class LifecycleAwareCallback(
    private var delegate: TaskCallback?,
    private val lifecycle: Lifecycle
) : TaskCallback, DefaultLifecycleObserver {
    
    /**
     * Volatile, so callbacks arriving on worker threads see the flag that onDestroy sets on the
     * main thread.
     */
    @Volatile private var disposed = false

    init {
        // Lifecycle.addObserver expects the main thread, so this wrapper must be built there.
        lifecycle.addObserver(this)
    }

    override fun onToken(token: String) {
        if (!disposed) {
            delegate?.onToken(token)
        }
    }

    override fun onStart() {
        if (!disposed) {
            delegate?.onStart()
        }
    }

    override fun onStep(message: String?, stepName: String) {
        if (!disposed) {
            delegate?.onStep(message, stepName)
        }
    }

    override fun onComplete() {
        if (!disposed) {
            delegate?.onComplete()
        }
    }

    override fun onError(error: String?) {
        if (!disposed) {
            delegate?.onError(error)
        }
    }

    override fun onCancel() {
        if (!disposed) {
            delegate?.onCancel()
        }
    }

    /**
     * False once disposed, or when the delegate is null or not ready.
     */
    override fun isReady() = !disposed && (delegate?.isReady() == true)

    override fun onFinish() {
        if (!disposed) {
            delegate?.onFinish()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // The flag is set before the delegate is cleared, so forwarding stops first.
        disposed = true
        lifecycle.removeObserver(this)
        delegate = null
        super.onDestroy(owner)
    }
}
