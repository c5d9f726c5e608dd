/*
 * Kotlin SuspendLambda that launches PdfActivity from ActivityLoanSelecter with the file's
 * absolute path. invoke makes a new copy through create and calls invokeSuspend with Unit right
 * away, so the start happens inside the invoke call.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSelecter;
import com.torbevex.ui.PdfActivity;

import java.io.File;

// Opens the downloaded key fact statement PDF in PdfActivity.
public final class SelecterKeyFactPdfLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ActivityLoanSelecter selecter;
    public final File file;

    public SelecterKeyFactPdfLauncher(ActivityLoanSelecter selecter, File file, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.selecter = selecter;
        this.file = file;
    }

    /**
     * Keeps the same selecter and file and binds the new completion.
     */
    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new SelecterKeyFactPdfLauncher(selecter, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        SelecterKeyFactPdfLauncher launcher = (SelecterKeyFactPdfLauncher) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        // The letter title is a string resource looked up when the activity starts, not a fixed
        // string as in the summary launchers.
        selecter.startActivity(new Intent(selecter, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", selecter.getResources().getString(2131951940)));
        return kotlin.Unit.INSTANCE;
    }
}
