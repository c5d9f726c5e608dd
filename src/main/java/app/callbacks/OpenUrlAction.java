/*
 * Action that stores the captured URL in the loan selecter's view model through setOpenUrl.
 */
package app.callbacks;

import com.torbevex.ui.ActivityLoanSelecter;

public final class OpenUrlAction implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int kind;
    public final ActivityLoanSelecter selecter;
    public final String url;

    public OpenUrlAction(ActivityLoanSelecter selecter, String url, int kind) {
        this.kind = kind;
        this.selecter = selecter;
        this.url = url;
    }

    /**
     * Fetches the view model from the selecter each time it runs and returns Unit, so it fits as a
     * no-argument Kotlin callback.
     */
    @Override
    public kotlin.Unit invoke() {
        switch (kind) {
            case 0: {
                selecter.getViewModel().setOpenUrl(url);
                break;
            }
            default: {
                selecter.getViewModel().setOpenUrl(url);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
