package app.datastore

/**
 * The states of a data store's in-memory value; [version] orders the data states (see
 * [app.core.ServiceWrapper.updateState]).
 */
sealed class StoreState(@JvmField val version: Int)

/** Nothing read yet. */
class UninitializedState private constructor() : StoreState(-1) {
    companion object {
        /**
         * A single shared instance. Its version, -1, is below any non-negative data version, and
         * ClosedState's Int.MAX_VALUE is above all.
         */
        @JvmField
        val INSTANCE = UninitializedState()
    }
}

/** A value read or written at [version]. */
class DataState(@JvmField val value: Any?, version: Int) : StoreState(version)

/** Reading failed; the next read may succeed. */
class ReadErrorState(@JvmField val readException: Throwable, version: Int) : StoreState(version)

/** The store is closed and keeps this state. */
class ClosedState(@JvmField val finalException: Throwable) : StoreState(Int.MAX_VALUE)
