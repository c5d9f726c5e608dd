/*
 * Empty back handler: while registered and enabled, it takes back presses and does nothing with
 * them.
 */
package app.callbacks;

public final class BackPressCallback extends androidx.activity.OnBackPressedCallback {
    @Override
    public final void handleOnBackPressed() {
    }

    public BackPressCallback(boolean z) {
        super(z);
    }
}
