package app.state

/** Follows a state: attached to it, told of updates and replacements, detached or cleared. */
interface StateObserver {
    fun attach(state: StateValue)
    fun update(state: StateValue)
    fun replace(state: StateValue)
    /**
     * detach and clear take no state; they act on whatever is attached.
     */
    fun detach()
    fun clear()
}
