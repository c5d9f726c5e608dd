package com.torbevex

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.network.NetworkModule
import com.google.android.material.snackbar.Snackbar
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Backend
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/**
 * The README's start command (mvn -q -Pstart test): starts the backend stand-in (not with
 * -Dstandin=down: then nothing answers at the app's address), then the app as Robolectric starts
 * it from the manifest (its Application and launcher activity) on a device online, runs it until
 * the screen moves on or shows a message, and shows each screen it lands on: its visible texts
 * printed and a PNG under target/start. Not a test (the test run leaves it out).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class StartApp {

    @Test
    fun start() {
        val backend = if (System.getProperty("standin") == "down") null else Backend.start(0)
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend?.baseUrl() ?: "http://127.0.0.1:${freePort()}/")
        println(if (backend != null) "Backend stand-in up at ${backend.baseUrl()}" else "Backend stand-in down")
        try {
            val splash = launch()
            println("Application ${RuntimeEnvironment.getApplication().javaClass.name}, launcher ${splash.javaClass.name}")
            val next = runUntilSettled(splash)
            show(splash)
            if (next != null) {
                println("The splash opened ${next.component?.className} (extras: ${next.extras?.keySet()?.associateWith { next.extras?.get(it) }})")
                val screen = runCatching { Class.forName(next.component!!.className) }.getOrNull()
                if (screen == null) println("That screen is not in the build yet.")
                else {
                    @Suppress("UNCHECKED_CAST")
                    val activity = Robolectric.buildActivity(screen as Class<Activity>, next).setup().get()
                    runUntilSettled(activity)
                    show(activity)
                }
            }
        } finally {
            backend?.stop()
        }
    }

    companion object {
        /** The launcher activity of the manifest, made and started as Robolectric does it. */
        fun launch(): Activity {
            validatedNetwork()
            val app = RuntimeEnvironment.getApplication()
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(launcher, intent).setup().get()
        }

        /** The device's network has validated internet, as SplashAnimatorListener asks. */
        fun validatedNetwork() {
            val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        }

        /**
         * Runs the main looper (the clock and the backend's answers) until [activity] starts
         * another screen (returned) or shows a dialog or message, at most 60 s.
         */
        fun runUntilSettled(activity: Activity): Intent? {
            val looper = shadowOf(Looper.getMainLooper())
            val end = System.currentTimeMillis() + 60_000
            // A message already up (such as the one that said the OTP was sent) is not an answer.
            val before = snackbars(activity.window.decorView)
            while (System.currentTimeMillis() < end) {
                looper.idleFor(Duration.ofMillis(100))
                shadowOf(activity).peekNextStartedActivity()?.let { return shadowOf(activity).nextStartedActivity }
                if (messageDialogs().isNotEmpty() || (snackbars(activity.window.decorView) - before).isNotEmpty()) {
                    looper.idleFor(Duration.ofSeconds(1))
                    return null
                }
                // The looper's clock goes no faster than the real one, so the app's own time limits
                // (such as the 30 s location timeout) hold against the stand-in's real answers.
                Thread.sleep(100)
            }
            return null
        }

        /** Dialogs up other than the loading dialog (a bare progress bar). */
        fun messageDialogs(): List<Dialog> = ShadowDialog.getShownDialogs()
            .filter { it.isShowing && texts(it.window!!.decorView).isNotEmpty() }

        private fun snackbars(view: View): Set<View> = if (view is Snackbar.SnackbarLayout) setOf(view)
            else if (view is ViewGroup) (0 until view.childCount).flatMap { snackbars(view.getChildAt(it)) }.toSet()
            else emptySet()

        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Prints the screen's texts and its dialogs', and draws them into target/start/NAME.png. */
        fun show(activity: Activity) {
            val name = activity.javaClass.simpleName
            val root = activity.window.decorView
            val dialogs = messageDialogs()
            println("== $name: ${texts(root)}")
            dialogs.forEach { println("   dialog: ${texts(it.window!!.decorView)}") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            for (dialog in dialogs) {
                val view = dialog.window!!.decorView
                canvas.drawColor(Color.argb(96, 0, 0, 0))
                canvas.save()
                canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
            val file = File("target/start/$name.png").absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   picture: $file")
        }

        private fun freePort(): Int = ServerSocket(0).use { it.localPort }
    }
}
