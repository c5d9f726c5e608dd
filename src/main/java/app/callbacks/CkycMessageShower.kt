/*
 * Shows a toast on the CKYC activity, reading its text from one of three string resources chosen
 * by kind: 0, 1, or any other value.
 */
package app.callbacks

import com.torbevex.ui.ActivityCKYC

internal class CkycMessageShower(
  private val activity: ActivityCKYC,
  private val kind: Int
) : Function0<Unit> {

  override fun invoke(){
    when (kind) {
      0 -> {
        activity.showToast(activity.getString(2131951686))
      }

      1 -> {
        activity.showToast(activity.getString(2131951685))
      }

      else -> {
        activity.showToast(activity.getString(2131951752))
      }
    }
  }

}
