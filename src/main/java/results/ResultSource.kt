package results

import java.io.Serializable

/** What hands out results (ActionRunnable's last kind): its [dispatcher]. */
interface ResultSource {
    /**
     * Typed Any?, so a caller must cast it before dispatching.
     */
    val dispatcher: Any?
}

/** Delivers a result with its code. */
interface ResultDispatcher {
    fun dispatch(code: Int, value: Serializable)
}
