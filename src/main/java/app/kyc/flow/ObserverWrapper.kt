package app.kyc.flow

import androidx.lifecycle.Observer

/**
 * A LiveData observer that hands each value to [handler]; [kind] names the screen it observes for
 * (18: the technical-issue screen), and each kind hands the value on the same way.
 */
class ObserverWrapper(@JvmField val kind: Int, @JvmField val handler: Function1<Any?, Unit>) : Observer<Any?> {
    /**
     * Every value is passed on as it is, null included, whatever the kind.
     */
    override fun onChanged(value: Any?) {
        handler(value)
    }
}
