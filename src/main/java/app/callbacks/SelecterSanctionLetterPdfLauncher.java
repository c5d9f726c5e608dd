/*
 * Kotlin SuspendLambda that opens PdfActivity from ActivityLoanSelecter for the given file. invoke
 * creates a fresh instance through create and runs invokeSuspend at once with Unit, so nothing
 * suspends and the activity starts during invoke.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.ActivityLoanSelecter;
import com.torbevex.ui.PdfActivity;

import java.io.File;

public final class SelecterSanctionLetterPdfLauncher extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final ActivityLoanSelecter selecter;
    public final File file;

    public SelecterSanctionLetterPdfLauncher(ActivityLoanSelecter selecter, File file, kotlin.coroutines.Continuation completion) {
        super(2, completion);
        this.selecter = selecter;
        this.file = file;
    }

    @Override
    public kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        return new SelecterSanctionLetterPdfLauncher(selecter, file, completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        SelecterSanctionLetterPdfLauncher launcher = (SelecterSanctionLetterPdfLauncher) create(scope, (kotlin.coroutines.Continuation) completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        launcher.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Object invokeSuspend(Object result) {
        // A failure result is rethrown before the PdfActivity intent is built.
        kotlin.ResultKt.throwOnFailure(result);
        // The letter title comes from a string resource resolved against the selecter; pdf_path
        // carries the file's absolute path.
        selecter.startActivity(new Intent(selecter, PdfActivity.class).putExtra("pdf_path", file.getAbsolutePath()).putExtra("letter", selecter.getResources().getString(2131952303)));
        return kotlin.Unit.INSTANCE;
    }
}
