package app.callbacks;

import android.view.View;

/**
 * Runs the dialog's retry action (kind 0) or its primary action (any other kind), then dismisses
 * the dialog.
 */
public final class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final RetryDialogFragment host;

    public DialogButtonClickListener(RetryDialogFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                SplashActions retryCallback = host.retryCallback;
                // A missing action is skipped, but the dialog is still dismissed.
                if (retryCallback != null) {
                    retryCallback.invoke();
                }
                // Dismisses the dialog without allowing state loss and without marking it as
                // dismissed from a saved state.
                host.k(false, false);
                return;
            }
            default: {
                SplashActions primaryAction = host.primaryAction;
                if (primaryAction != null) {
                    primaryAction.invoke();
                }
                host.k(false, false);
                return;
            }
        }
    }
}
