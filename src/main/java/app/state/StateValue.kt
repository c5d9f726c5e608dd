package app.state

/** A state that a StateObserver follows. */
interface StateValue
