package app.background.tasks;

/**
 * A store of values by key; {@code kind} selects which store.
 */
public final class KeyedStore {
    public final int kind;

    public KeyedStore(int kind) {
        this.kind = kind;
    }
}
