package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.LoanAggrementActivity;
import com.torbevex.ui.PdfActivity;

import java.io.File;

// Opens the downloaded loan agreement PDF in PdfActivity.
public final class LoanAgreementPdfLauncher extends J5.j_2 implements R5.n {
    /**
     * Coroutine block that opens the downloaded loan agreement in PdfActivity.
     */
    public final LoanAggrementActivity activity;
    public final File file;

    public LoanAgreementPdfLauncher(LoanAggrementActivity activity, File file, H5.d_2 completion) {
        super(2, completion);
        this.activity = activity;
        this.file = file;
    }

    @Override
    public H5.d_2 create(Object value, H5.d_2 completion) {
        return new LoanAgreementPdfLauncher(activity, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Builds a fresh instance for this scope and runs it at once. It never suspends, so it
        // returns the unit value.
        LoanAgreementPdfLauncher launcher = (LoanAgreementPdfLauncher) create((b6.v_2) scope, (H5.d_2) completion);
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
        // The title is a fixed literal here, not a string resource as in the selecter launchers.
        activity.startActivity(new Intent(activity, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", "Loan Agreement"));
        return D5.t_2.a;
    }
}
