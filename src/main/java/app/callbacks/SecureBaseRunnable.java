/*
 * Runnable for SecureBaseActivity's network state. Kind 0 shows the connected message, and any
 * other kind handles going offline.
 */
package app.callbacks;

import com.torbevex.ui.SecureBaseActivity;

public final class SecureBaseRunnable implements Runnable {
    public final int kind;
    public final SecureBaseActivity activity;

    public SecureBaseRunnable(SecureBaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                activity.showConnectedMessage();
                return;
            }
            default: {
                // isOnline is cleared before the dialog shows, so repeated runs while already
                // offline do not show the dialog again.
                if (activity.isOnline) {
                    activity.isOnline = false;
                    activity.showNoInternetDialog();
                    return;
                }
                return;
            }
        }
    }
}
