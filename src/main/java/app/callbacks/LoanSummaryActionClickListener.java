/*
 * Click handler on ActivityLoanSummary that starts a document request through the screen's
 * LoanSummaryViewModel. Kind 0 calls initiateKFA, and any other kind calls initiateSansionLetter.
 */
package app.callbacks;

import android.view.View;

import com.torbevex.models.LoanSummaryRequest;
import com.torbevex.ui.ActivityLoanSummary;
import com.torbevex.viewmodel.LoanSummaryViewModel;

public final class LoanSummaryActionClickListener implements View.OnClickListener {
    public final int kind;
    public final ActivityLoanSummary summary;

    public LoanSummaryActionClickListener(ActivityLoanSummary summary, int kind) {
        this.kind = kind;
        this.summary = summary;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // Both the loan summary request and authToken must be non-null. If either is
                // missing, the click returns with no call and no feedback.
                LoanSummaryRequest request = summary.getLoanSummaryRequest();
                if (request != null) {
                    // The token is read from the activity at click time, so it has to be set
                    // before the tap for the request to go out.
                    String token = summary.authToken;
                    if (token != null) {
                        ((LoanSummaryViewModel) summary.viewModelDelegate.getValue()).initiateKFA(token, request);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                LoanSummaryRequest request2 = summary.getLoanSummaryRequest();
                if (request2 != null) {
                    String token2 = summary.authToken;
                    if (token2 != null) {
                        ((LoanSummaryViewModel) summary.viewModelDelegate.getValue()).initiateSansionLetter(token2, request2);
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
