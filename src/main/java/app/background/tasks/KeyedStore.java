package app.background.tasks;

/**
 * The measurement flag store that I1 initializes once (kind 2); nothing reads from it yet.
 */
public final class KeyedStore {
    /**
     * Set once at construction; the store holds nothing else.
     */
    public final int kind;

    public KeyedStore(int kind) {
        this.kind = kind;
    }
}
