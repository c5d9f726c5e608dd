package com.torbevex.utils

/**
 * What a screen gives ApiResultHandler for a customer state: it is called back with the token when
 * the state is to be asked again ([onTokenReceived]; a busy step, or a retry after an error), and
 * names the screen's own steps (its buttons, the workflow update, an error report, closing).
 */
interface WorkflowCallback : (String?, Long) -> Unit {
    /**
     * Only reached through invoke, with a non-null token while [isActive] is true.
     */
    fun onTokenReceived(token: String)
    fun enableButtons()
    fun disableButtons()
    fun updateWorkflow(workflow: String?)
    fun reportStepError(message: String?, stepName: String)
    fun closeScreen()
    fun isActive(): Boolean
    fun enableActions()

    /** ApiResultHandler's call back: the state is asked again while the screen is still there. */
    override fun invoke(token: String?, timeout: Long) {
        // A null token, or a screen that is no longer active, drops the call, so a closed screen
        // never asks for the state again.
        if (token != null && isActive()) onTokenReceived(token)
    }
}
