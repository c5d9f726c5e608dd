package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSummary;
import com.torbevex.ui.PdfActivity;

import java.io.File;

/**
 * Coroutine block that opens the downloaded sanction letter from the loan summary in PdfActivity.
 */
public final class SummarySanctionLetterPdfLauncher extends J5.j_2 implements R5.n {
    public final ActivityLoanSummary summary;
    public final File file;

    public SummarySanctionLetterPdfLauncher(ActivityLoanSummary summary, File file, H5.d_2 completion) {
        super(2, completion);
        this.summary = summary;
        this.file = file;
    }

    @Override
    public H5.d_2 create(Object value, H5.d_2 completion) {
        return new SummarySanctionLetterPdfLauncher(summary, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Builds a fresh instance for this scope and runs it at once. It never suspends, so it
        // returns the unit value.
        SummarySanctionLetterPdfLauncher launcher = (SummarySanctionLetterPdfLauncher) create((b6.v_2) scope, (H5.d_2) completion);
        D5.t_2 unit = D5.t_2.a;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        I5.a_2 coroutineSingletons = I5.a_2.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result carries a failure, so the viewer is never started after
        // an error.
        S5.a_2.u(result);
        // Uses a literal title, unlike the selecter's resource-based one.
        summary.startActivity(new Intent(summary, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", "Sanction Letter"));
        return D5.t_2.a;
    }
}
