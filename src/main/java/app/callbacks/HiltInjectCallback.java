/*
 * Context-available listener that runs one-time injection for one of two activities, picked by
 * kind: 0 for VideokycStatusActivity, anything else for WebViewVkyc. Each branch casts the held
 * activity to its Hilt base, then checks and sets that base's injected flag. It then fetches the
 * base's generated component and casts it to the matching component type.
 */
package app.callbacks;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import com.torbevex.ui.Hilt_VideokycStatusActivity;
import com.torbevex.ui.Hilt_WebViewVkyc;
import com.torbevex.ui.SecureBaseActivity;
import com.torbevex.ui.VideokycStatusActivity;
import com.torbevex.ui.WebViewVkyc;

// Injection hook for the Hilt-generated bases of VideokycStatusActivity and WebViewVkyc.
public final class HiltInjectCallback implements OnContextAvailableListener {
    /**
     * Selects the branch. It must match the activity's real type, because each branch casts
     * without checking and a mismatch throws ClassCastException.
     */
    public final int kind;
    public final SecureBaseActivity activity;

    public HiltInjectCallback(SecureBaseActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onContextAvailable(Context context) {
        switch (kind) {
            case 0: {
                Hilt_VideokycStatusActivity hilt_VideokycStatusActivity = (Hilt_VideokycStatusActivity) this.activity;
                // Setting injected before fetching the component makes later context callbacks
                // skip this block while the flag stays set.
                if (!hilt_VideokycStatusActivity.injected) {
                    hilt_VideokycStatusActivity.injected = true;
                    VideoKycComponent component = (VideoKycComponent) hilt_VideokycStatusActivity.generatedComponent();
                    VideokycStatusActivity videokycStatusActivity = (VideokycStatusActivity) hilt_VideokycStatusActivity;
                    component.getClass();
                }
                return;
            }
            default: {
                Hilt_WebViewVkyc hilt_WebViewVkyc = (Hilt_WebViewVkyc) this.activity;
                if (!hilt_WebViewVkyc.injected) {
                    hilt_WebViewVkyc.injected = true;
                    WebVkycComponent component = (WebVkycComponent) hilt_WebViewVkyc.generatedComponent();
                    WebViewVkyc webViewVkyc = (WebViewVkyc) hilt_WebViewVkyc;
                    component.getClass();
                }
                return;
            }
        }
    }
}
