/*
 * Action on ActivityWelcome. Kind 0 asks for permissions, and any other kind updates the customer
 * workflow through the view model using the screen's authToken.
 */
package app.callbacks;

import com.torbevex.ui.ActivityWelcome;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WelcomeActions implements Function0<Unit> {
    public final int kind;
    public final ActivityWelcome welcome;

    public WelcomeActions(ActivityWelcome welcome, int kind) {
        this.kind = kind;
        this.welcome = welcome;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 0: {
                welcome.requestPermissions();
                return Unit.INSTANCE;
            }
            default: {
                // authToken is read when the action runs, not when it is built.
                welcome.getViewModel().updateCustomerWorkFlow(welcome.authToken);
                return Unit.INSTANCE;
            }
        }
    }
}
