package com.google.crypto.tink.internal

/**
 * The app's own helper under this name: the welcome screen's view binding and the location helper.
 * As location helper: [a] and [b] the activity, [c] the (Location) -> Unit that takes a location,
 * [d] the fused location client and [e_2] the location request, both set when updates start.
 */
class r_2(@JvmField var a: Any?, @JvmField var b: Any?, @JvmField var c: Any?) {

    @JvmField
    var d: Any? = null

    @JvmField
    var e_2: Any? = null
}
