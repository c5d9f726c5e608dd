/*
 * Handles API results for the splash screen, and the branch value sets which response type is
 * expected. Branches 0 to 2 pass the result to ApiResultHandler with the activity's token, loading
 * dialog and splash delay. Branch 0 first sets that delay from a successful customer-state
 * response, and branches 1 and 2 later read the stored value from the activity. Branch 3 handles
 * the app-update check: errors open a retry dialog, a server-down flag shows the server's message,
 * and otherwise the installed version is compared with the force and soft minimums before the
 * login state is checked. Any other branch caches dynamic content in preferences and shows the
 * stored title.
 */
package app.callbacks

import android.widget.TextView
import app.network.ApiResponse
import app.network.ErrorResult
import app.network.SharedContinuation as LoadingResult
import app.network.SuccessResult
import com.torbevex.models.AppUpdate
import com.torbevex.models.CustomerStateResponse
import com.torbevex.models.DynamicContentResponse
import com.torbevex.ui.SplashActivity
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.MessageDialogFragment
import com.google.android.gms.internal.measurement.c_2
import androidx.core.os.bundleOf
import com.google.firebase.crashlytics.internal.concurrency.b_2
import com.google.gson.Gson
import prefs.AppPreferences

class SplashStateHandler(val activity: SplashActivity, val branch:Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when(branch){
            0 -> {
                // Type erasure means this cast is not checked at runtime; only the SuccessResult
                // branch below reads the typed data.
                val result = p1 as ApiResponse<CustomerStateResponse>
                // Splash delay comes from the module timeout, 3000 ms when the response has none
                if (result is SuccessResult) {
                    // A module timeout of 5000 sets a delay of 5000 ms. A null response, data or
                    // module gives 3000 just as a null timeout does.
                    activity.splashDelayMillis = result.data.response?.data?.module?.timeout ?: 3000L
                }
                // The delay is read after the update above, so a successful result passes its own
                // timeout and not the earlier one.
                ApiResultHandler.handleResult(
                    result, activity.authToken, activity.loadingDialog, activity,
                    c_2(activity.getViewModel(), activity, result, 21),
                    activity.splashDelayMillis
                )
            }
            1 -> {
                val result = p1 as ApiResponse<*>
                ApiResultHandler.handleResult(
                    result, activity.authToken, activity.loadingDialog, activity,
                    c_2(activity.getViewModel(), activity, result, 21),
                    activity.splashDelayMillis
                )
            }
            2 -> {
                val result = p1 as ApiResponse<*>
                ApiResultHandler.handleResult(
                    result, activity.authToken, activity.loadingDialog, activity,
                    c_2(activity.getViewModel(), activity, result, 21),
                    activity.splashDelayMillis
                )
            }
            3 -> {
                // A loading result changes nothing; only errors and successes reach the screen.
                when(val result = p1 as ApiResponse<AppUpdate>){
                    is LoadingResult -> Unit
                    is ErrorResult -> {
                        val message = result.message
                        val code = result.code
                        // A 403 shows a fixed resource message with retry action 0. Every other
                        // code shows the server's own message with action 1.
                        if (code == 403) {
                            val errorMessage = activity.resources.getString(2131951690)
                            val title = activity.resources.getString(2131951676)
                            val retryAction = SplashActions(activity, 0)
                            val dialog = MessageDialogFragment()
                            // Each dialog in this handler gets the same arguments shape: 4
                            // attempts left, current attempt 1, a message and a title.
                            val bundle = bundleOf("attemptsLeft" to 4, "message" to errorMessage)
                            bundle.putString("messageTitle", title)
                            bundle.putInt("currentAttempt", 1)
                            dialog.arguments = bundle
                            dialog.callback = retryAction
                            // All three dialogs in this branch use the tag OtpErrorDialog with the
                            // fragment manager.
                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                        } else {
                            val title = activity.resources.getString(2131952181)
                            val retryAction = SplashActions(activity, 1)
                            val dialog = MessageDialogFragment()
                            val bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                            bundle.putString("messageTitle", title)
                            bundle.putInt("currentAttempt", 1)
                            dialog.arguments = bundle
                            dialog.callback = retryAction
                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                        }
                    }
                    is SuccessResult -> {
                        try {
                            // If reading the link throws any exception, the activity gets an empty
                            // link and the rest of the success path still runs.
                            activity.downloadNowRedirectionLink = result.data.downloadNowRedirectionLink
                        } catch (e: Exception) {
                            activity.downloadNowRedirectionLink = ""
                        }
                        // Only an explicit true counts as server down; null or false go on to the
                        // version checks.
                        if (result.data.serverDown == true) {
                            val message = result.data.serverDownMessage!!
                            val title = activity.resources.getString(2131952297)
                            val retryAction = b_2(10)
                            val dialog = MessageDialogFragment()
                            val bundle = bundleOf("attemptsLeft" to 4, "message" to message)
                            bundle.putString("messageTitle", title)
                            bundle.putInt("currentAttempt", 1)
                            dialog.arguments = bundle
                            dialog.callback = retryAction
                            dialog.show(activity.supportFragmentManager, "OtpErrorDialog")
                    } else {
                            // Force update below the minimum version, soft update below the soft minimum
                            if (SplashActivity.compareVersions(activity.appVersion.toString(), result.data.minimumForceUpdateAllowedAndroidAppVersion.toString()) < 0) {
                                activity.showUpdateDialog(true)
                        } else {
                                // This check is reached only after the force check passes, so a
                                // version below both minimums gets only the forced dialog.
                                // checkLoginState runs only when neither comparison is negative.
                                if (SplashActivity.compareVersions(activity.appVersion.toString(), result.data.minimumSoftUpdateAllowedAndroidAppVersion.toString()) < 0)
                                    activity.showUpdateDialog(false)
                            else
                                activity.checkLoginState()
                        }
                    }
                }
                }
            }
            else -> {
                when(val result = p1 as ApiResponse<DynamicContentResponse>){
                    is LoadingResult -> Unit
                    is ErrorResult -> {
                        // An error only calls q() on the loading dialog; nothing is cached and the
                        // title stays as it is.
                        activity.loadingDialog.q()
                    }
                    is SuccessResult -> {
                        // Any exception while caching or setting the title is caught and ignored.
                        try {
                            val pref = AppPreferences(activity)
                            val content = result.data
                            // The whole response is turned into JSON with Gson and stored under
                            // dynamic_content, replacing any earlier value.
                            val json = Gson().toJson(content)
                            val editor = pref.getPreferences().edit()
                            editor.putString("dynamic_content", json)
                            editor.apply()
                            val titleString = AppPreferences(activity).getStringSave("SPLASH_SCREEN","NBFC_NAME")
                            // A null lookup leaves the title view's current text unchanged.
                            if (titleString != null) {
                                (activity.binding.Y as TextView).text = titleString
                        }
                    } catch (e: Exception) {
                    }
                }
                }
            }
        }
    }
}
