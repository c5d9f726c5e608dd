package app.task

/**
 * A step posted for after a screen has gone (a merged class: [kind] picks it). Kind 7: the
 * repayment summary's, after its destruction; nothing is left to do by then.
 */
class DelayedTask(@JvmField val kind: Int) : Runnable {
    override fun run() {
        // Kinds other than 7 fall through and do nothing.
        when (kind) {
            7 -> Unit
        }
    }
}
