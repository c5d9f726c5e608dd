package app.kyc.flow

/**
 * The retry of a failed step's message dialog: kind 0 asks the state again, any other kind
 * reports the step's error.
 */
class RetryStepAction(
    private val fragment: KycFragment,
    private val step: String,
    private val kind: Int
) : () -> Unit {
    override fun invoke() {
        // step matters only for reporting; kind 0 ignores it.
        if (kind == 0) fragment.refreshState() else fragment.reportError(step)
    }
}
