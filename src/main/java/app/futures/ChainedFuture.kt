package app.futures

import androidx.concurrent.futures.CallbackToFutureAdapter

/** A future chain whose result is set once through [completer]. */
class ChainedFuture {
    /**
     * A plain Java field, so Java callers read and set it directly.
     */
    @JvmField
    var completer: CallbackToFutureAdapter.Completer<Any?>? = null
}
