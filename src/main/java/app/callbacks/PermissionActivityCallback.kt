/*
 * Reacts to results on the permission screen, with the constructor's branch fixing which result an
 * instance handles. Branches 0, 1 and any value above 3 pass customer-state responses to
 * ApiResultHandler with the activity's authToken, loadingDialog and locationTimeoutMillis. Branch
 * 2 takes a location fix and submits it at most once. Branch 3 opens a URL with an ACTION_VIEW
 * intent.
 */
package app.callbacks

import android.content.Intent
import android.location.Location
import android.net.Uri
import android.widget.Toast
import app.network.ApiResponse
import app.network.SuccessResult
import com.torbevex.R
import com.torbevex.models.CustomerStateResponse
import com.torbevex.ui.PermissionActivity
import com.torbevex.utils.ApiResultHandler
import com.torbevex.utils.DiagnosticsUtils
import com.google.android.gms.internal.measurement.c_2

class PermissionActivityCallback(private val activity: PermissionActivity, private val branch: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (branch) {
            0 -> {
                val result = p1 as ApiResponse<*>
                if (result is SuccessResult) {
                        val fetchedTimeout = (result.data as CustomerStateResponse).response?.data?.module?.timeout
                            ?: 3000L
                        // Set before handleResult, so actionTimeoutOverride sees the new value. A
                        // null anywhere along the chain falls back to 3000.
                        activity.locationTimeoutMillis = fetchedTimeout
                }
                val model = activity.getViewModel()
                ApiResultHandler.handleResult(
                    result = result,
                    token = activity.authToken,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = c_2(model, activity, result, 20),
                    actionTimeoutOverride = activity.locationTimeoutMillis
                )
            }

            1 ->  {
                // Does not refresh locationTimeoutMillis, so the handler gets the last stored
                // value.
                val result = p1 as ApiResponse<*>
                val model = activity.getViewModel()
                ApiResultHandler.handleResult(
                    result = result,
                    token = activity.authToken,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = c_2(model, activity, result, 20),
                    actionTimeoutOverride = activity.locationTimeoutMillis
                )
            }

            2 -> {
                val location = p1 as Location
                val lat = location.latitude
                val lng = location.longitude
                // The coordinates are stored on every call, including fixes that arrive after the
                // first one was handled.
                activity.latitude = lat
                activity.longitude = lng

                // isDialogShown is set first, so only the first fix stops location fetching and
                // submits. It is not cleared here, so later fixes only update latitude and
                // longitude.
                if (!activity.isDialogShown) {
                    activity.isDialogShown = true
                    activity.stopLocationFetch()
                    // Without a token the location is not submitted: an event is logged, a short
                    // toast is shown, and isDialogShown stays true.
                    if (activity.authToken.isNullOrEmpty()) {
                        val featureName = activity.getString(R.string.error)
                        val featureDescription = activity.getString(R.string.authentication_token_required)
                        DiagnosticsUtils.logEvent(featureName, featureDescription)
                        Toast.makeText(activity, "Authentication token is missing!", Toast.LENGTH_SHORT).show()
                    } else {
                        activity.submitLocation()
                    }
                }
            }

            3 ->  {
                // A null URL returns before any intent is built, leaving the view model untouched.
                val url = (p1 as String?) ?: return

                val urlString = url.toString()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                activity.startActivity(intent)
                // The view model's URL is reset only after startActivity returns. If no app can
                // handle the intent, startActivity throws and the reset is skipped.
                activity.getViewModel().resetUrl()
            }

            else -> {
                // Same steps as branch 0, used for any branch number above 3.
                val result = p1 as ApiResponse<*>
                if (result is SuccessResult) {
                    val fetchedTimeout = (result.data as CustomerStateResponse).response?.data?.module?.timeout
                        ?: 3000L
                    activity.locationTimeoutMillis = fetchedTimeout
                }

                val model = activity.getViewModel()
                ApiResultHandler.handleResult(
                    result = result,
                    token = activity.authToken,
                    dialog = activity.loadingDialog,
                    context = activity,
                    onSuccessData = c_2(model, activity, result, 20),
                    actionTimeoutOverride = activity.locationTimeoutMillis
                )

            }
        }
    }
}
