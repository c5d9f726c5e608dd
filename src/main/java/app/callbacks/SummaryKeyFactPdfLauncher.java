/*
 * Kotlin SuspendLambda whose body starts PdfActivity from ActivityLoanSummary with the file's
 * absolute path. invoke rebuilds the lambda through create and immediately runs invokeSuspend with
 * Unit, so the activity is started within that single call.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSummary;
import com.torbevex.ui.PdfActivity;

import java.io.File;

// Opens the downloaded key fact statement PDF in PdfActivity.
public final class SummaryKeyFactPdfLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ActivityLoanSummary summary;
    public final File file;

    public SummaryKeyFactPdfLauncher(ActivityLoanSummary summary, File file, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.summary = summary;
        this.file = file;
    }

    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new SummaryKeyFactPdfLauncher(summary, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        SummaryKeyFactPdfLauncher launcher = (SummaryKeyFactPdfLauncher) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failed result is rethrown here, so PdfActivity is only started on success.
        kotlin.ResultKt.throwOnFailure(result);
        // Unlike the selecter launchers, the title is fixed text rather than a resource.
        summary.startActivity(new Intent(summary, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", "Key Fact Statement"));
        return kotlin.Unit.INSTANCE;
    }
}
