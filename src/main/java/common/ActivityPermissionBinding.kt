/*
 * Inflates the activity_permission layout and holds typed references to its root and four child
 * views. inflate looks up each view by ID once, so callers can read the fields instead of
 * searching the layout again.
 */
package common

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.torbevex.R

/** View binding of activity_permission: the views that PermissionActivity and its listeners use. */
class ActivityPermissionBinding(
    private val rootView: ConstraintLayout,
    @JvmField val btnAllow: MaterialButton,
    @JvmField val closeBtn: ImageView,
    @JvmField val policyCheckbox: CheckBox,
    @JvmField val rvPermissionTypes: RecyclerView
) : ViewBinding {

    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityPermissionBinding {
            // The layout is inflated with no parent and attachToRoot false, so nothing is attached
            // here; the caller places getRoot() itself.
            val root = inflater.inflate(R.layout.activity_permission, null, false) as ConstraintLayout
            // A missing ID fails at once, with the view's resource name in the message, instead of
            // leaving a null field to fail later.
            fun <T : android.view.View> child(id: Int): T = root.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
            return ActivityPermissionBinding(
                root, child(R.id.btnAllow), child(R.id.closeBtn), child(R.id.policyCheckbox), child(R.id.rvPermissionTypes)
            )
        }
    }
}
