package app.core

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * The preferences of [ServiceWrapper] kind 0: one SharedPreferences file, read and written under
 * [lock]; [values] is what was last read from it.
 */
class PreferenceStore private constructor(@JvmField val prefs: SharedPreferences) {

    @JvmField
    val lock: Lock = ReentrantLock()

    @Volatile
    @JvmField
    var values: Map<String, *> = emptyMap<String, Any?>()

    /** Waits until the file has been read from disk. */
    fun prepare() {
        lock.lock()
        try {
            // contains blocks until the file is loaded from disk; its answer is not used.
            prefs.contains("")
        } finally {
            lock.unlock()
        }
    }

    /** Reads the stored values again. */
    fun refresh() {
        lock.lock()
        try {
            // The values are copied so that later writes to the file do not change this map. The
            // volatile write then makes the copy visible to other threads.
            values = HashMap(prefs.all)
        } finally {
            lock.unlock()
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context): PreferenceStore {
            // Private mode: only this app can open the file.
            return PreferenceStore(context.getSharedPreferences("app.core.PreferenceStore", Context.MODE_PRIVATE))
        }
    }
}
