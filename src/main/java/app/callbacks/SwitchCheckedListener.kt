/*
 * Reacts to checked-state changes by kind. Kinds 0 and 1 recolor the email or SMS switch of the
 * communication-preferences activity. Any other kind forwards the event to the listener held in a
 * Chip's private field.
 */
package app.callbacks

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.KeyEvent
import android.widget.CompoundButton
import android.widget.Switch
import com.torbevex.ui.ActivityCommunicationPreferences
import com.google.android.material.chip.Chip

internal class SwitchCheckedListener(
  private val target: KeyEvent.Callback,
  private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
  override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
    when (kind) {

      0 -> {
        val isEmail = isChecked
        // target is cast per kind, so it must be ActivityCommunicationPreferences for kinds 0 and
        // 1 and a Chip otherwise, or a ClassCastException follows.
        val a = target as ActivityCommunicationPreferences
        // Checked and unchecked states use different color resources for the track, while the
        // thumb stays white in both.
        val newColor = if (isEmail) {
          a.getColor(2131099778)
        } else {
          a.getColor(2131099682)
        }

        (a.binding.emailSwitch as Switch).trackTintList = ColorStateList.valueOf(newColor)
        (a.binding.emailSwitch as Switch).thumbTintList = ColorStateList.valueOf(Color.WHITE)
      }

      1 -> {
        val isSms = isChecked
        val a = target as ActivityCommunicationPreferences
        val newColor = if (isSms) {
          a.getColor(2131099778)
        } else {
          a.getColor(2131099682)
        }

        (a.binding.smsSwitch as Switch).trackTintList = ColorStateList.valueOf(newColor)
        (a.binding.smsSwitch as Switch).thumbTintList = ColorStateList.valueOf(Color.WHITE)

      }

      else -> {
        val isChecked = isChecked
        // Reflection reads Chip's declared onCheckedChangeListener field. A null listener means
        // nothing is called, and a missing field throws NoSuchFieldException.
        val a = target as Chip

        (Chip::class.java.getDeclaredField("onCheckedChangeListener").apply { isAccessible = true }.get(a)
            as CompoundButton.OnCheckedChangeListener?)?.onCheckedChanged(buttonView, isChecked)
      }
    }
  }
}
