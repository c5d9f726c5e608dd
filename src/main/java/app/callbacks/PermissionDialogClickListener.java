/*
 * Dialog button handler for PermissionActivity. Kind 0 moves on to the next permission request,
 * kind 1 shows a short toast saying the permission is required, and any other kind leaves for the
 * system settings screen.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.torbevex.ui.PermissionActivity;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final PermissionActivity activity;

    public PermissionDialogClickListener(PermissionActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (kind) {
            case 0: {
                activity.requestNextPermission();
                return;
            }
            case 1: {
                // The 0 passed to makeText is Toast.LENGTH_SHORT.
                Toast.makeText(activity, "Permission is required!", 0).show();
                return;
            }
            // Opens this app's system settings page.
            default: {
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The data URI is "package:" followed by this app's package name, which points the
                // settings action at this app's own details page.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            }
        }
    }
}
