package com.torbevex.utils

/**
 * Receives the events of a running task: its token, start, each step, the end (complete, error,
 * cancel, finish), and tells whether it is ready for them.
 */
interface TaskCallback {
    fun onToken(token: String)
    fun onStart()
    /**
     * [message] may be null; [stepName] is always given.
     */
    fun onStep(message: String?, stepName: String)
    fun onComplete()
    fun onError(error: String?)
    fun onCancel()
    fun isReady(): Boolean
    fun onFinish()
}
