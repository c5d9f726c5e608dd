package app.task

import androidx.camera.core.impl.DeferrableSurface

/**
 * A camera capture session as its failure path in [app.core.ServiceWrapper] (kind 2) sees it: the
 * surfaces it holds under [lock], its close tracker and the registry of sessions being opened.
 */
class SessionHandle(@JvmField val registry: Registry) {

    /**
     * Guards surfaces; read or write them only while holding it.
     */
    @JvmField
    val lock = Any()

    /** Held surfaces; null once they have been released. */
    @JvmField
    var surfaces: List<DeferrableSurface>? = null

    @JvmField
    val closeTracker = CloseTracker()

    class CloseTracker {
        @Volatile
        @JvmField
        var closed = false

        // Only ever sets true. Volatile lets other threads see the close without taking a lock.
        fun markClosed() {
            closed = true
        }
    }

    /** The sessions being opened, in the order they were registered. */
    class Registry {
        @JvmField
        val lock = Any()

        @JvmField
        val closingSessions = LinkedHashSet<SessionHandle>()

        /**
         * Returns a copy taken under the registry's lock, so callers can iterate while sessions
         * are added or removed.
         */
        fun getSessions(): ArrayList<SessionHandle> {
            synchronized(lock) {
                return ArrayList(closingSessions)
            }
        }
    }
}
