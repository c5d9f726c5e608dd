/*
 * Turns a successful key-fact response into a PDF in the selecter's cache directory, then switches
 * to the main dispatcher to run SelecterKeyFactPdfLauncher with that file.
 */
package app.callbacks

import android.util.Base64
import com.torbevex.models.LoanDocumentResponse
import com.torbevex.ui.ActivityLoanSelecter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.ApiResponse
import app.network.SuccessResult

suspend fun kfaDownloadCoroutine(loanKFARes: ApiResponse<*>, selecter: ActivityLoanSelecter) {
    try {
        // A response that is not a SuccessResult, or data of another type, throws here and lands
        // in the catch below, so no file is written and nothing is launched.
        val base64 = (loanKFARes as SuccessResult<*>).data as LoanDocumentResponse
        val pdfBytes = Base64.decode(base64.content, Base64.DEFAULT)

        val file = File(
            selecter.cacheDir,
            "loan_kfa_${System.currentTimeMillis()}.pdf")

        file.writeBytes(pdfBytes)

        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, SelecterKeyFactPdfLauncher(selecter, file, null) as suspend CoroutineScope.() -> Unit)

    } catch (e: Exception) {
        e.printStackTrace()
    }

}
