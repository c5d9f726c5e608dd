/*
 * Click handler for the two buttons of an UpdateAppFragment dialog. Kind 0 runs the fragment's
 * retryCallback, and any other kind runs its primaryAction. Both paths then dismiss the fragment.
 */
package app.callbacks;

import android.view.View;

import app.kyc.flow.UpdateAppFragment;

public final class DialogButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final UpdateAppFragment host;

    public DialogButtonClickListener(UpdateAppFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // Callbacks are read from the host at click time, so ones set after this listener
                // was built are used. A null callback is skipped, but the dismiss below still
                // runs.
                kotlin.jvm.functions.Function0<kotlin.Unit> retryCallback = host.retryCallback;
                if (retryCallback != null) {
                    retryCallback.invoke();
                }
                // Dismisses the dialog without allowing state loss.
                host.dismiss();
                return;
            }
            default: {
                SplashActions primaryAction = host.primaryAction;
                if (primaryAction != null) {
                    primaryAction.invoke();
                }
                host.dismiss();
                return;
            }
        }
    }
}
