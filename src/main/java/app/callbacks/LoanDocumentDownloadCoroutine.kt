/*
 * Writes the base64 loan document from a successful response into a timestamped PDF in the
 * agreement activity's cache directory. It then runs LoanAgreementPdfLauncher with that file on
 * the main dispatcher.
 */
package app.callbacks

import android.util.Base64
import com.torbevex.models.LoanDocumentResponse
import com.torbevex.ui.LoanAggrementActivity
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.ApiResponse
import app.network.SuccessResult

suspend fun loanDocumentDownloadCoroutine(loanRes: ApiResponse<*>, activity: LoanAggrementActivity) {
    try {
        val base64 = (loanRes as SuccessResult<*>).data as LoanDocumentResponse

        val pdfBytes = Base64.decode(
            base64.content,
            Base64.DEFAULT
        )

        // The millisecond timestamp gives each download its own file name, so earlier files are
        // kept unless two writes fall in the same millisecond.
        val file = File(
            activity.cacheDir,
            "loan_${System.currentTimeMillis()}.pdf"
        )

        file.writeBytes(pdfBytes)

        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.Main, LoanAgreementPdfLauncher(activity, file, null) as suspend CoroutineScope.() -> Unit)

    } catch (e: Exception) {
        e.printStackTrace()
    }

}
