package com.torbevex.utils

/**
 * A result delivered once: an observer that comes back (a recreated screen) gets null from
 * getContentIfNotHandled instead of handling the same result again.
 */
class ResultWrapper<out T>(val value: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? {
        // Only the first call returns [value]. If T is nullable, a null value looks the same as
        // "already handled".
        if (handled) return null
        handled = true
        return value
    }
}
