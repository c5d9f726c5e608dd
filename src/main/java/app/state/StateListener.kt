package app.state

/** Hands a state to an observer (MultiModeCallback: one of the observer's calls by mode). */
interface StateListener {
    /**
     * Implementations choose which StateObserver call receives the state.
     */
    fun dispatch(observer: StateObserver, state: StateValue)
}
