package app.callbacks;

/**
 * Back-press callback whose handler does nothing. While it is enabled, it absorbs back presses.
 */
public final class BackPressCallback extends androidx.activity.x_2 {
    @Override
    public final void a() {
    }

    public BackPressCallback(boolean z) {
        // The flag is the callback's initial enabled state.
        super(z);
    }
}
