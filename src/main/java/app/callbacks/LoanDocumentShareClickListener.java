/*
 * Click handler that picks one entry from the loan's document list. It hands that entry's encoded
 * PDF text to PdfUtils.openEncodedPdf, along with the host activity and a name built from a prefix
 * plus the loan account number.
 */
package app.callbacks;

import android.view.View;

import com.torbevex.models.LoanDetailsContent;
import com.torbevex.models.LoanDocument;
import com.torbevex.ui.LoanStatementDetailsActivity;

import java.util.List;

import com.torbevex.utils.PdfUtils;

// Opens one of the loan's documents: 0 key fact statement, 1 loan agreement, otherwise sanction letter.
public final class LoanDocumentShareClickListener implements View.OnClickListener {
    public final int kind;
    public final LoanDetailsContent content;
    public final LoanStatementDetailsActivity activity;

    public LoanDocumentShareClickListener(LoanDetailsContent content, LoanStatementDetailsActivity activity, int kind) {
        this.kind = kind;
        this.content = content;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LoanDocument loanDocument;
        switch (kind) {
            case 0: {
                // The list must hold an entry at the index read. Kind 0 reads index 0, kind 1
                // reads index 2 and the default reads index 1. A shorter list makes get throw
                // IndexOutOfBoundsException.
                List<LoanDocument> loanDocuments = content.getLoanDocuments();
                // A null list or a null entry makes the value null before String.valueOf converts
                // it. For example, account number 1234 gives the name KFS_1234.
                PdfUtils.openEncodedPdf(activity, String.valueOf((loanDocuments == null || (loanDocument = loanDocuments.get(0)) == null) ? null : loanDocument.getEncodedPdf()), "KFS_" + content.getLoanAccountNumber());
                break;
            }
            case 1: {
                List<LoanDocument> loanDocuments2 = content.getLoanDocuments();
                PdfUtils.openEncodedPdf(activity, String.valueOf((loanDocuments2 == null || (loanDocument = loanDocuments2.get(2)) == null) ? null : loanDocument.getEncodedPdf()), "Loan Agreement_" + content.getLoanAccountNumber());
                break;
            }
            default: {
                List<LoanDocument> loanDocuments3 = content.getLoanDocuments();
                PdfUtils.openEncodedPdf(activity, String.valueOf((loanDocuments3 == null || (loanDocument = loanDocuments3.get(1)) == null) ? null : loanDocument.getEncodedPdf()), "Sanction Letter_" + content.getLoanAccountNumber());
                break;
            }
        }
    }
}
