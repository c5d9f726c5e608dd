package com.torbevex.utils

import android.content.Context
import android.content.Intent
import android.util.Base64
import androidx.core.content.FileProvider
import java.io.File

/** The loan's documents, which come as Base64 PDFs. */
object PdfUtils {

    /**
     * Writes the PDF [encoded] (Base64) to the app's shared documents as [name].pdf and offers it
     * to the apps that take a PDF (save, send); false when it is no Base64.
     */
    @JvmStatic
    fun openEncodedPdf(context: Context, encoded: String, name: String): Boolean {
        // Base64.DEFAULT accepts line breaks in [encoded].
        val bytes = try {
            Base64.decode(encoded, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            // The decoder throws IllegalArgumentException on bad Base64. Nothing is written then.
            return false
        }
        // The same [name] overwrites the earlier file. mkdirs does nothing when the folder already
        // exists.
        val file = File(File(context.cacheDir, "documents").apply { mkdirs() }, "$name.pdf")
        file.writeBytes(bytes)
        // The authority must match the FileProvider declared for this folder; otherwise
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".documents", file)
        val send = Intent(Intent.ACTION_SEND).setType("application/pdf")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(send, name))
        return true
    }
}
