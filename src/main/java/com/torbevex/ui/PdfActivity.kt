package com.torbevex.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.updatePadding
import com.torbevex.R
import com.rajat.pdfviewer.PdfRendererView
import java.io.File

class PdfActivity : SecureBaseActivity() {

    lateinit var pdfRender: PdfRendererView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetsController.isAppearanceLightStatusBars = false

        setContentView(R.layout.activity_pdf)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            v.updatePadding(
                left = insets.systemWindowInsetLeft,
                top = insets.systemWindowInsetTop,
                right = insets.systemWindowInsetRight,
                bottom = insets.systemWindowInsetBottom
            )
            insets // return the insets to propagate them further if needed
        }

        // Both extras are required. If either is missing, the screen keeps its layout but loads
        // nothing.
        val filePath = intent.getStringExtra("pdf_path") ?: return
        val letter = intent.getStringExtra("letter") ?: return

        pdfRender = findViewById(R.id.pdfView)
        val tvApprovedLimitLabel = findViewById<TextView>(R.id.letter)
        tvApprovedLimitLabel.text = letter

        // Load the PDF file
        val file = File(filePath)
        // A path that no longer points to a file leaves the viewer empty instead of failing.
        if (file.exists()) {
            // Pdf-Viewer 2.1.1 takes the file alone (it has no cache strategy).
            pdfRender.initWithFile(file)
        }

    }


    override fun onDestroy() {
        super.onDestroy()

        // Delete the PDF file
        val filePath = intent.getStringExtra("pdf_path")
        filePath?.takeIf { !isChangingConfigurations }?.let {
            // The PDF is deleted when this activity is destroyed and not made again for a new
            // configuration, so the file does not stay on disk after viewing.
            File(it).delete()
        }
    }

    companion object {
        const val initialState = 0
    }

    /**
     * Back only closes this screen, unlike the mobile number screen, which closes the whole task.
     */
    fun onClickBack(view: View) {
        finish()
    }


}
