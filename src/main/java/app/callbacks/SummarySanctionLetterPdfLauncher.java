/*
 * Kotlin SuspendLambda that starts PdfActivity from ActivityLoanSummary with the file's absolute
 * path and the fixed "Sanction Letter" title. invoke constructs a new copy via create and calls
 * invokeSuspend with Unit directly, so the start happens during invoke.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSummary;
import com.torbevex.ui.PdfActivity;

import java.io.File;

public final class SummarySanctionLetterPdfLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ActivityLoanSummary summary;
    public final File file;

    public SummarySanctionLetterPdfLauncher(ActivityLoanSummary summary, File file, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.summary = summary;
        this.file = file;
    }

    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new SummarySanctionLetterPdfLauncher(summary, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        // The fresh copy carries the same summary and file, bound to the completion passed in.
        SummarySanctionLetterPdfLauncher launcher = (SummarySanctionLetterPdfLauncher) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed result is rethrown here, before the intent is built.
        kotlin.ResultKt.throwOnFailure(result);
        summary.startActivity(new Intent(summary, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", "Sanction Letter"));
        return kotlin.Unit.INSTANCE;
    }
}
