/*
 * Kotlin SuspendLambda that starts PdfActivity for a given file, passing its absolute path and the
 * fixed title "Loan Agreement". invoke builds a fresh instance through create and calls
 * invokeSuspend directly with Unit, so the activity starts during the invoke call itself.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.LoanAggrementActivity;
import com.torbevex.ui.PdfActivity;

import java.io.File;

// Opens the downloaded loan agreement PDF in PdfActivity.
public final class LoanAgreementPdfLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final LoanAggrementActivity activity;
    public final File file;

    public LoanAgreementPdfLauncher(LoanAggrementActivity activity, File file, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.activity = activity;
        this.file = file;
    }

    /**
     * Copies the captured activity and file into a new instance bound to the given completion; the
     * value argument is not stored.
     */
    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new LoanAgreementPdfLauncher(activity, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        LoanAgreementPdfLauncher launcher = (LoanAgreementPdfLauncher) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed result is rethrown here, before any activity is started.
        kotlin.ResultKt.throwOnFailure(result);
        activity.startActivity(new Intent(activity, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", "Loan Agreement"));
        return kotlin.Unit.INSTANCE;
    }
}
