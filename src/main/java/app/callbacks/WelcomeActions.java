package app.callbacks;

import com.torbevex.ui.ActivityWelcome;

/**
 * Kind 0 asks for permissions. Any other kind updates the workflow using the stored auth token.
 */
public final class WelcomeActions implements R5.a_2 {
    public final int kind;
    public final ActivityWelcome welcome;

    public WelcomeActions(ActivityWelcome welcome, int kind) {
        this.kind = kind;
        this.welcome = welcome;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0: {
                welcome.requestPermissions();
                return D5.t_2.a;
            }
            default: {
                // The auth token is passed as is, even if it is null.
                welcome.getViewModel().updateCustomerWorkFlow(welcome.authToken);
                return D5.t_2.a;
            }
        }
    }
}
