package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSelecter;
import com.torbevex.ui.PdfActivity;

import java.io.File;

// Opens the downloaded loan letter PDF in PdfActivity.
public final class SelecterLoanLetterPdfLauncher extends J5.j_2 implements R5.n {
    /**
     * Coroutine block that opens the downloaded loan letter in PdfActivity.
     */
    public final ActivityLoanSelecter selecter;
    public final File file;

    public SelecterLoanLetterPdfLauncher(ActivityLoanSelecter selecter, File file, H5.d_2 completion) {
        super(2, completion);
        this.selecter = selecter;
        this.file = file;
    }

    @Override
    public H5.d_2 create(Object value, H5.d_2 completion) {
        return new SelecterLoanLetterPdfLauncher(selecter, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // Builds a fresh instance for this scope and runs it at once. It never suspends, so it
        // returns the unit value.
        SelecterLoanLetterPdfLauncher launcher = (SelecterLoanLetterPdfLauncher) create((b6.v_2) scope, (H5.d_2) completion);
        D5.t_2 unit = D5.t_2.a;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        I5.a_2 coroutineSingletons = I5.a_2.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result carries a failure, so a failed earlier step never opens
        // the viewer.
        S5.a_2.u(result);
        // PdfActivity reads "pdf_path" as the absolute file path and "letter" as its title, here
        // taken from a string resource.
        selecter.startActivity(new Intent(selecter, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", selecter.getResources().getString(2131951940)));
        return D5.t_2.a;
    }
}
