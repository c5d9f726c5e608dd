/*
 * Action on PermissionActivity that starts WebViewActivity with the captured URL as web_url. The
 * kind value chooses the header string resource: 0 takes the first, and any other kind takes the
 * second.
 */
package app.callbacks;

import android.content.Intent;

import com.torbevex.ui.PermissionActivity;
import com.torbevex.ui.WebViewActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionWebViewOpener implements Function0<Unit> {
    public final int kind;
    public final PermissionActivity activity;
    /**
     * Sent as given in the web_url extra, with no null check before it is put into the intent.
     */
    public final String url;

    public PermissionWebViewOpener(PermissionActivity activity, String url, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 0: {
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("header", activity.getResources().getString(2131952324)).putExtra("web_url", url));
                break;
            }
            default: {
                activity.startActivity(new Intent(activity, WebViewActivity.class).putExtra("header", activity.getResources().getString(2131952234)).putExtra("web_url", url));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
