package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSelecter;
import com.torbevex.ui.PdfActivity;

import java.io.File;

/**
 * Coroutine block that opens the downloaded sanction letter from the loan selecter in PdfActivity.
 */
public final class SelecterSanctionLetterPdfLauncher extends J5.j_2 implements R5.n {
    public final ActivityLoanSelecter selecter;
    public final File file;

    public SelecterSanctionLetterPdfLauncher(ActivityLoanSelecter selecter, File file, H5.d_2 completion) {
        super(2, completion);
        this.selecter = selecter;
        this.file = file;
    }

    @Override
    public H5.d_2 create(Object value, H5.d_2 completion) {
        return new SelecterSanctionLetterPdfLauncher(selecter, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Builds a fresh instance for this scope and runs it at once. It never suspends, so it
        // returns the unit value.
        SelecterSanctionLetterPdfLauncher launcher = (SelecterSanctionLetterPdfLauncher) create((b6.v_2) scope, (H5.d_2) completion);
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
        // The "letter" extra is the viewer's title, read from a string resource.
        selecter.startActivity(new Intent(selecter, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", selecter.getResources().getString(2131952303)));
        return D5.t_2.a;
    }
}
