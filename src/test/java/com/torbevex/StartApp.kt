package com.torbevex

import ai.digitap.faceclient.ui.DTFaceActivity
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.network.NetworkModule
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonParser
import com.torbevex.ui.*
import com.torbevex.utils.ApiResultHandler
import io.sentry.android.core.SentryAndroid
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.Backend
import stubs.camera.StandInCamera
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.net.ServerSocket
import java.time.Duration

/**
 * The README's start command (mvn -q -Pstart test): starts the backend stand-in (not with
 * -Dstandin=down: then nothing answers at the app's address; else the app's error reports go to
 * it too), then the app as a phone starts it from the manifest (PhoneTestRunner: its content
 * providers, Application and launcher activity) on a device online, runs it until
 * the screen moves on or shows a message, and shows each screen it lands on: its visible texts
 * printed and a PNG under target/start. Not a test (the test run leaves it out).
 */
@RunWith(PhoneTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class StartApp {

    @Test
    fun start() {
        // With -Dstandin=down there is no backend. The base URL then points at a free port where
        // nothing listens.
        val backend = if (System.getProperty("standin") == "down") null else Backend.start(0)
        System.setProperty(NetworkModule.BASE_URL_PROPERTY, backend?.baseUrl() ?: "http://127.0.0.1:${freePort()}/")
        println(if (backend != null) "Backend stand-in up at ${backend.baseUrl()}" else "Backend stand-in down")
        backend?.let(::reportErrorsTo)
        // Where the phone is, for the location stand-in (unless the run names a place)
        if (System.getProperty("torbevex.location") == null) System.setProperty("torbevex.location", "12.97,77.59")
        // Clears the earlier run's pictures, so target/start holds only this run's screens.
        File("target/start").deleteRecursively()
        try {
            val splash = launch()
            println("Application ${RuntimeEnvironment.getApplication().javaClass.name}, launcher ${splash.javaClass.name}")
            // The splash is pictured after it settles, as it looks when it hands over.
            var next = runUntilSettled(splash)
            show(splash)
            var screen: Activity = splash
            while (next != null) {
                // The next intent can name a class this build lacks. The run then stops instead of
                // failing.
                val screenClass = runCatching { Class.forName(next.component!!.className) }.getOrNull()
                if (screenClass == null) { println("The app opened ${next.component?.className ?: next}, not in the build; stopped."); return }
                @Suppress("UNCHECKED_CAST")
                screen = Robolectric.buildActivity(screenClass as Class<Activity>, next).setup().get()
                if (screen is HomeCardActivity) {
                    // One second of looper time lets the home screen's first loading happen before
                    // it is drawn.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                    show(screen)
                    println("The home screen is reached: the new customer's journey is done.")
                    return
                }
                next = act(screen, next)
                // Pictured after the action and the backend's answer, so each picture shows where
                // the step ended.
                show(screen, stepName(screen))
            }
            // Reached when the last step showed a message or opened no screen.
            println("Stopped on ${screen.javaClass.simpleName}: it opened no next screen that StartApp goes on to.")
        } finally {
            // The backend stops even when a step throws.
            backend?.stop()
        }
    }

    private val mobile = "9876543210"
    private val app get() = RuntimeEnvironment.getApplication()

    /** The stand-in's answer to GET [path], as a user reads an SMS or a page. */
    private fun get(path: String) = URL(System.getProperty(NetworkModule.BASE_URL_PROPERTY) + path).readText()

    /** A code the stand-in sent (an OTP, the captcha, the agent's code), e.g. code("sign:") for the signed-in customer. */
    private fun code(key: String) = JsonParser.parseString(get("stub/otps")).asJsonObject[key + (if (key.endsWith(":"))
        app.getSharedPreferences("AppPrefs", 0).getString("userId", "") else "")]!!.asString

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tick(id: Int) { findViewById<CheckBox>(id).isChecked = true }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Grants each permission the screen asks for, one at a time, as the user allows it. */
    private fun allowPermissions(screen: Activity) {
        var last: Any? = null
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // The shadow keeps only the last request. The same object (compared by identity) means
            // nothing new was asked since the last grant, so the loop ends.
            val request = shadowOf(screen).lastRequestedPermission?.takeIf { it !== last } ?: return
            last = request
            // Granted in the shadow application first, so permission checks made while handling
            // the result see the permission as granted.
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
    }

    /** The screen's name; on the loan steps' screen with its step and the step's part (fragment). */
    private fun stepName(screen: Activity) = screen.javaClass.simpleName + ((screen as? LoanStepsActivity)?.let { "-" +
        it.intent.getStringExtra(ApiResultHandler.REDIRECTION) + "-" + it.supportFragmentManager.findFragmentById(R.id.fragment_container_view)?.javaClass?.simpleName } ?: "")

    /** Does on [screen] what a new customer does there; the next screen it opens (null: none). */
    private fun act(screen: Activity, intent: Intent): Intent? {
        when (screen) {
            is MobileNumberActivity -> {
                screen.binding.mobileNumberInput.setText(mobile)
                screen.binding.checkboxConfirm.isChecked = true
                screen.binding.nextButton.performClick()
            }
            is OTPActivity -> {
                val otp = code("login:$mobile")
                // One digit per field, in order. An OTP shorter than four digits throws here.
                listOf(screen.binding.otp1, screen.binding.otp2, screen.binding.otp3, screen.binding.otp4)
                    .forEachIndexed { i, field -> field.setText(otp.substring(i, i + 1)) }
                screen.binding.actionButton.performClick()
            }
            is PermissionActivity -> {
                // The user exempts the app from battery optimisation too
                shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
                screen.tick(R.id.policyCheckbox)
                screen.click(R.id.btnAllow)
                allowPermissions(screen)
            }
            is ActivityWelcome -> {
                screen.click(R.id.welcome_location_button)
                allowPermissions(screen)
            }
            is LoanStepsActivity -> when (intent.getStringExtra(ApiResultHandler.REDIRECTION)) {
                "personal-details" -> {
                    // Waits until the gender spinner has its three entries before filling the
                    // form.
                    runUntil { screen.findViewById<Spinner>(R.id.gender_input).adapter?.count == 3 }
                    screen.type(R.id.name_input, "Asha Rao")
                    screen.type(R.id.email_input, "asha@example.com")
                    screen.click(R.id.verify_email_button)
                    // Saving waits until the email shows as verified.
                    runUntil { screen.findViewById<TextView>(R.id.status_text).text == screen.getString(R.string.kyc_email_verified) }
                    screen.click(R.id.save_button)
                }
                "fetch-pan" -> {
                    screen.type(R.id.input_text, "ABCPE1234F")
                    screen.tick(R.id.consent_check_box)
                    screen.click(R.id.action_button)
                }
                "confirm-pan" -> screen.click(R.id.action_button)
                "init-okyc" -> {
                    screen.type(R.id.aadhaar_input, "123412341234")
                    screen.type(R.id.captcha_input, code("captcha:"))
                    // This step has several states, so each is pictured before moving on.
                    show(screen, stepName(screen))
                    screen.click(R.id.submit_button)
                    // The Aadhaar OTP fields exist only after the submit's answer arrives.
                    runUntil { screen.findViewById<ViewGroup?>(R.id.otp_fields) != null }
                    val fields = screen.findViewById<ViewGroup>(R.id.otp_fields)
                    code("aadhaar:").forEachIndexed { i, digit -> (fields.getChildAt(i) as EditText).setText(digit.toString()) }
                    show(screen, stepName(screen))
                    screen.click(R.id.verify_button)
                    runUntil { screen.findViewById<View?>(R.id.btn_next) != null }
                    screen.click(R.id.btn_next)
                }
                "selfie" -> {
                    // The face SDK's camera sees the customer (the stand-in's KYC photo of them)
                    StandInCamera.supply(Base64.getDecoder().decode(get("stub/photo?mobile=$mobile").trim()))
                    screen.click(R.id.action_button)
                    val request = shadowOf(screen).nextStartedActivityForResult
                    // Also takes the SDK's screen off the started-activity list, so
                    // runUntilSettled does not return it as the next screen.
                    shadowOf(screen).nextStartedActivity
                    val face = shadowOf(Robolectric.buildActivity(DTFaceActivity::class.java, request.intent).setup().get())
                    shadowOf(screen).receiveResult(request.intent, face.resultCode, face.resultIntent)
                }
                else -> return null.also { println("StartApp can't act on the step ${intent.getStringExtra(ApiResultHandler.REDIRECTION)}; stopped.") }
            }
            is ActivityCKYC -> {
                screen.click(R.id.btn_submit)
                // Verify is enabled only once the submit's answer has come back.
                runUntil { screen.findViewById<View>(R.id.btn_verify_otp).isEnabled }
                screen.type(R.id.et_otp, code("ckyc:"))
                screen.tick(R.id.cb_terms)
                screen.click(R.id.btn_verify_otp)
            }
            // A new customer has no account yet: add one
            is ActivityBankList -> screen.click(R.id.add_account_text)
            is ActivityVerifyBank -> {
                screen.click(R.id.radio_bank_details)
                screen.click(R.id.verify_bank_button)
            }
            is ActivityBankAccountDetails -> {
                // The bank list must be loaded before a bank name is typed.
                runUntil { screen.bankNames.isNotEmpty() }
                screen.findViewById<AutoCompleteTextView>(R.id.bank_name_input).setText("HDFC Bank")
                screen.type(R.id.account_number_input, "123456789012")
                // The confirmation must equal the account number.
                screen.type(R.id.confirm_account_number_input, "123456789012")
                screen.type(R.id.ifsc_code_input, "HDFC0001234")
                screen.tick(R.id.confirmation_check_box)
                screen.click(R.id.submit_button)
            }
            is ActivityVideoKyc -> {
                screen.tick(R.id.vkyc_consent_check)
                screen.click(R.id.vkyc_start_button)
            }
            is WebViewVkyc -> {
                // The session page as the web view shows it: the agent asks for a code, the customer says it
                val webView = screen.findViewById<WebView>(R.id.web_view)
                val page = shadowOf(webView).lastLoadedUrl
                // Loads the page as the web view would. Its text is not used.
                URL(page).readText()
                // The session ends at the redirect's target, which is handed to the web view's
                // client as a main-frame redirect so the app's own navigation handling runs.
                val end = endSession(page, "code=${code("vkyc:")}")
                shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect(Uri.parse(end)))
            }
            is VideokycStatusActivity -> screen.binding.button.performClick()
            is ActivityLoanSelecter -> screen.binding.continueButton.performClick()
            is ActivityLoanSummary -> screen.click(R.id.accept_button)
            is LoanAggrementActivity -> {
                screen.binding.actionButton.performClick()
                // The OTP field shows only after the action's answer arrives.
                runUntil { screen.binding.otpLayout.visibility == View.VISIBLE }
                screen.binding.otpInput.setText(code("sign:"))
                screen.binding.verifyButton.performClick()
            }
            is ActivityAccountDisbursal -> {
                // Waits until the account details have loaded before confirming.
                runUntil { screen.binding.accountNumberText.text.isNotBlank() }
                screen.binding.btConfirm.performClick()
            }
            is ActivityFinalDisbursal -> screen.click(R.id.bt_continue)
            else -> return null.also { println("StartApp can't act on ${screen.javaClass.simpleName}; stopped.") }
        }
        // Every branch that acted ends here and waits for the next screen or a message.
        return runUntilSettled(screen)
    }

    companion object {
        /** The launcher activity of the manifest, made and started as Robolectric does it. */
        fun launch(): Activity {
            // Set before launch, because the splash checks for a validated network before going
            // on.
            validatedNetwork()
            val app = RuntimeEnvironment.getApplication()
            // The manifest must declare a launcher activity, or the !! fails.
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(launcher, intent).setup().get()
        }

        /**
         * Runs the main looper until [done], at most [seconds]; whether it is done. The looper's
         * clock goes no faster than the real one, as the stand-in answers in real time.
         */
        fun runUntil(seconds: Long = 30, done: () -> Boolean): Boolean {
            val end = System.currentTimeMillis() + seconds * 1000
            // Each round advances the looper's clock 50 ms and then sleeps 50 ms, so the looper's
            // clock never runs ahead of the real one. 20 s is about 200 rounds.
            while (!done() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(50)
            }
            // Checked once more, so a condition met right at the deadline still counts.
            return done()
        }

        /** The app's repository as NetworkModule builds it, at the base URL the run has set (the stand-in's). */
        fun repository() = NetworkModule.retrofit(RuntimeEnvironment.getApplication(), NetworkModule.okHttpClient()).let {
            NetworkModule.loanRepository(NetworkModule.customerApi(it), NetworkModule.appVersionApi(it))
        }

        /**
         * Points the app's error reports at [backend]'s stand-in of Sentry's server, as the run
         * points the base URL at its backend: Sentry, which the manifest's provider started with
         * the manifest's DSN, is started again with the same settings and the stand-in's DSN. Its
         * crash handler stays the one the provider put behind the app's, so it adds none.
         */
        fun reportErrorsTo(backend: Backend) = SentryAndroid.init(RuntimeEnvironment.getApplication()) {
            it.dsn = backend.baseUrl().replace("//", "//torbevex@") + "1"
            it.isEnableUncaughtExceptionHandler = false
        }

        /** Sends the video KYC session page's [form] as the page does; where its redirect ends the session. */
        fun endSession(page: String, form: String): String {
            val call = URL(page).openConnection() as HttpURLConnection
            // Redirects are not followed, so the 302's Location header can be read.
            call.instanceFollowRedirects = false
            call.requestMethod = "POST"
            call.doOutput = true
            call.outputStream.use { it.write(form.toByteArray()) }
            // Any status other than 302 fails the run.
            assertEquals(302, call.responseCode)
            return call.getHeaderField("Location")
        }

        /** The web view's request for [url] when a page redirects its main frame there. */
        fun redirect(url: Uri) = object : WebResourceRequest {
            override fun getUrl() = url
            // A main-frame redirect, so the client treats it as a page navigation.
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }

        /** The device's network has validated internet, as SplashAnimatorListener asks. */
        fun validatedNetwork() {
            val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // Applied to the active network, which is the one the app asks about.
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
                // The system's own screens (a permission dialog, a settings page) are no screens of the app
                shadowOf(activity).nextStartedActivity?.let { if (it.component != null) return it }
                // The set difference keeps only snackbars that appeared after the wait began.
                val messages = messageDialogs().map { texts(it.window!!.decorView) } + (snackbars(activity.window.decorView) - before).map { texts(it) }
                if (messages.isNotEmpty()) {
                    println("${activity.javaClass.simpleName} shows a message: $messages")
                    // One more second lets the message finish appearing before it is pictured.
                    looper.idleFor(Duration.ofSeconds(1))
                    return null
                }
                // The looper's clock goes no faster than the real one, so the app's own time limits
                // (such as the 30 s location timeout) hold against the stand-in's real answers.
                Thread.sleep(100)
            }
            println("${activity.javaClass.simpleName} opened no screen and showed no message in 60 s")
            // null: the caller stops at this screen.
            return null
        }

        /** Dialogs up other than the loading dialog (a bare progress bar). */
        fun messageDialogs(): List<Dialog> = ShadowDialog.getShownDialogs()
            .filter { it.isShowing && texts(it.window!!.decorView).isNotEmpty() }

        /**
         * Searches the whole view tree but stops at a snackbar, so its own children are not
         * searched.
         */
        private fun snackbars(view: View): Set<View> = if (view is Snackbar.SnackbarLayout) setOf(view)
            else if (view is ViewGroup) (0 until view.childCount).flatMap { snackbars(view.getChildAt(it)) }.toSet()
            else emptySet()

        fun texts(view: View): List<String> = when {
            // A hidden view adds nothing, and neither do its children.
            !view.isShown -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Prints the screen's texts and its dialogs', and draws them into target/start/NAME.png. */
        fun show(activity: Activity, name: String = activity.javaClass.simpleName) {
            val root = activity.window.decorView
            val dialogs = messageDialogs()
            println("== $name: ${texts(root)}")
            dialogs.forEach { println("   dialog: ${texts(it.window!!.decorView)}") }
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            for (dialog in dialogs) {
                val view = dialog.window!!.decorView
                // Dims the screen under each dialog with black at alpha 96 of 255, about 38 %.
                canvas.drawColor(Color.argb(96, 0, 0, 0))
                canvas.save()
                // Centres the dialog: a 480 px dialog on a 540 px screen is drawn 30 px in from
                // each side.
                canvas.translate((root.width - view.width) / 2f, (root.height - view.height) / 2f)
                view.draw(canvas)
                canvas.restore()
            }
            // The name becomes the file name, so a later picture with the same name overwrites an
            // earlier one.
            val file = File("target/start/$name.png").absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("   picture: $file")
        }

        /**
         * The port was free when the socket closed. Nothing listens on it afterwards.
         */
        private fun freePort(): Int = ServerSocket(0).use { it.localPort }
    }
}
